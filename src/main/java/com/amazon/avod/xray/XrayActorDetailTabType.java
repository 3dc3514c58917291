/*
 * Maps actor detail tabs to their wire strings and back, matching on the string rather than the
 * constant name.
 */
package com.amazon.avod.xray;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum XrayActorDetailTabType implements NamedEnum {
    OTHER_TITLES("actorOtherTitlesTab"),
    OVERVIEW("actorOverviewTab"),
    PHOTOS("actorPhotosTab"),
    TRIVIA("actorTriviaTab");

    private final String mStrValue;

    XrayActorDetailTabType(final String strValue) {
        this.mStrValue = strValue;
    }

    @Override
    @Nonnull
    public String getValue() {
        return mStrValue;
    }

    /**
     * Scans values() for an exact, case-sensitive match: "actorPhotosTab" gives PHOTOS, while
     * "PHOTOS" gives null. A null argument throws NullPointerException.
     */
    @Nullable
    public static XrayActorDetailTabType forValue(@Nonnull String strValue) {
        Preconditions.checkNotNull(strValue);
        for (XrayActorDetailTabType tab : XrayActorDetailTabType.values()) {
            if (tab.mStrValue.equals(strValue)) {
                return tab;
            }
        }
        return null;
    }
}
