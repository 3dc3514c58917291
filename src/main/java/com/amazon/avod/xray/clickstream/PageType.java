/*
 * Lists the clickstream page types, each tied to the string that represents it in events, and
 * offers a reverse lookup from that string.
 */
package com.amazon.avod.xray.clickstream;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Data structure for PageType enum to be used in clickstream events
 */
public enum PageType implements NamedEnum {

    ACTOR_DETAIL("ActorDetail"),
    XRAY("ATVXray");

    private final String strValue;

    private PageType(final String value) {
        strValue = value;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Linear, case-sensitive scan of the stored strings; for example "ATVXray" gives XRAY, an
     * unknown string gives null, and a null argument throws NullPointerException.
     */
    @Nullable
    public static PageType forValue(@Nonnull final String value) {
        Preconditions.checkNotNull(value);
        for (final PageType pageType : PageType.values()) {
            if (pageType.strValue.equals(value)) {
                return pageType;
            }
        }
        return null;
    }
}
