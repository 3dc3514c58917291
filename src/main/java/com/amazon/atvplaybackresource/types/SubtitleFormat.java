/*
 * One subtitle format constant whose wire string "TTMLv2" is set by the Lombok all-args
 * constructor and read back through getValue.
 */
package com.amazon.atvplaybackresource.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum SubtitleFormat implements NamedEnum {
    TTMLv2("TTMLv2");

    private final String strValue;

    public String getValue() {
        return strValue;
    }

    /**
     * Only the exact string "TTMLv2" resolves; any other value returns null, and null fails the
     * checkNotNull precondition.
     */
    public static SubtitleFormat forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final SubtitleFormat enumValue : values()) {
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }
}
