package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Strings here equal the constant names, but getValue(), not name(), is the serialized form;
 * renaming a constant without its string leaves lookups unchanged.
 */
public enum SubtitleUrlKey implements NamedEnum {
    LanguageCode("LanguageCode"),
    Type("Type"),
    LanguageDisplay("LanguageDisplay"),
    Format("Format"),
    TimedTextTrackId("TimedTextTrackId"),
    Index("Index"),
    Subtype("Subtype"),
    Url("Url"),
    TrackGroupId("TrackGroupId"),
    ;

    private final String strValue;

    SubtitleUrlKey(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Finds the enum corresponding to the given string value.
     *
     * @param strValue  A non-null string value enumerated above
     * @return The enum corresponding to the given string value, or null if none could be found
     */
    public static SubtitleUrlKey forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        for (final SubtitleUrlKey enumValue : SubtitleUrlKey.values()) {
            // Key matching is case-sensitive; "url" returns null, not Url.
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        return null;
    }
}
