package com.amazon.atvtransitiontimecodeservice.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** Category of mature content for this content segment */
public enum MatureContentCategory implements NamedEnum {
    /** The segment involves a certain level of violent action */
    VIOLENCE("VIOLENCE"),
    /** The segment involves profanity by one or more characters */
    PROFANITY("PROFANITY"),
    /** The segment includes nudity */
    NUDITY("NUDITY"),
    /** Characters in the segment are using substances */
    SUBSTANCE_USE("SUBSTANCE_USE"),
    /** The segment includes suggestive material */
    SEXUALITY("SEXUALITY");

    /**
     * The wire string equals the constant name, including the underscore in SUBSTANCE_USE.
     */
    private final String strValue;
    private MatureContentCategory(final String strValue) {
        this.strValue = strValue;
    }

    /**
     * @return the String value of the enum
     */
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * @param value A String representation of the enum
     * @return the corresponding MatureContentCategory or null if there is no match
     */
    public static MatureContentCategory forValue(final String value) {
        // A null argument throws NullPointerException rather than returning null.
        Preconditions.checkNotNull(value);
        for (final MatureContentCategory enumValue : MatureContentCategory.values()) {
            // Exact, case-sensitive match, so "SUBSTANCE USE" or "violence" returns null instead
            // of a category.
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }
}
