package com.amazon.atvtransitiontimecodeservice.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** Action that can be performed when the embedded metadata is encountered in the manifest */
public enum ActionToPerform implements NamedEnum {
    /** Mutes the audio */
    MUTE("MUTE"),
    /** Indicates that the video player should seek to the specified
     * playlistPosition in the triggerEvent parameters
     */
    SEEK("SEEK"),
    /** Indicates that the video player should draw a mask overlay the video
     * to obscure the triggered content
     */
    MASK("MASK");

    private final String strValue;
    private ActionToPerform(final String strValue) {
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
     * @return the corresponding ActionToPerform or null if there is no match
     */
    public static ActionToPerform forValue(final String value) {
        // A null argument throws NullPointerException here, so a null return only ever means a
        // non-null string that matched no constant.
        Preconditions.checkNotNull(value);
        for (final ActionToPerform enumValue : ActionToPerform.values()) {
            // Matching is exact and case-sensitive against the wire string, so "mute" or " MUTE"
            // returns null.
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }
}
