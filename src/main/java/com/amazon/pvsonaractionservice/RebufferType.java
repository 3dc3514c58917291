/*
 * Maps four rebuffer kinds to lowercase camel-case strings, and maps a string back to its constant
 * by exact match.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum RebufferType implements NamedEnum {
    RENDERER_UNDERRUN("rendererUnderrun"),
    AUDIO_CONTENT_UNDERRUN("audioContentUnderrun"),
    VIDEO_CONTENT_UNDERRUN("videoContentUnderrun"),
    UNKNOWN("unknown")
    ;

    private final String strValue;

    private RebufferType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Scans values() for a case-sensitive match, so "audioContentUnderrun" gives
     * AUDIO_CONTENT_UNDERRUN. Any unmatched string returns null rather than UNKNOWN, and a null
     * argument throws NullPointerException.
     */
    @Nullable
    public static RebufferType forValue(final String value) {
        Preconditions.checkNotNull(value);

        for (final RebufferType enumVal : values()) {
            if (enumVal.strValue.equals(value)) {
                return enumVal;
            }
        }
        return null;
    }
}
