package com.amazon.avod.content.urlvending;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import javax.annotation.Nullable;

/**
 * This enum represents the media file representation/layout of the fragments for a given presentation of the content we're playing back.
 */
public enum FragmentRepresentation {
    // @formatter:off
    ByteOffsetRange("ByteOffsetRange"),
    SeparateFile("SeparateFile"),
    Mixed("Mixed"),
    // @formatter:on
    Unknown("Unknown");

    private final String strValue;

    private FragmentRepresentation(final String str) {
        this.strValue = str;
    }

    /**
     * Serialized form; each string is spelled the same as its constant name.
     */
    @JsonValue
    public String getValue() {
        return strValue;
    }

    /**
     * Case-insensitive but not trimmed, so " Mixed" matches nothing. Unlike FailoverType.forValue,
     * null and unknown input return null, not a default.
     */
    @JsonCreator
    @Nullable
    public static FragmentRepresentation forValue(final String str) {
        if (str == null) {
            return null;
        }

        for (final FragmentRepresentation fragmentRepresentation : FragmentRepresentation.values()) {
            if (str.equalsIgnoreCase(fragmentRepresentation.getValue())) {
                return fragmentRepresentation;
            }
        }
        return null;
    }
}
