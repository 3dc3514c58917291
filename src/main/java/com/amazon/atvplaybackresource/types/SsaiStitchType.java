/*
 * Two SSAI stitch kinds whose wire strings equal their constant names, readable through getValue
 * and reversible through forValue.
 */
package com.amazon.atvplaybackresource.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum SsaiStitchType implements NamedEnum {
    Native("Native"), MultiPeriod("MultiPeriod");

    private final String strValue;

    public String getValue() {
        return strValue;
    }

    /**
     * Exact, case-sensitive match over the two constants; unknown strings return null, so callers
     * must check for it. Null input throws.
     */
    public static SsaiStitchType forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final SsaiStitchType enumValue : values()) {
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }
}
