/*
 * Two SSAI segment info kinds, List and Base, each mapped to a wire string spelled exactly like
 * its constant.
 */
package com.amazon.atvplaybackresource.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum SsaiSegmentInfoType implements NamedEnum {
    List("List"), Base("Base");

    private final String strValue;

    public String getValue() {
        return strValue;
    }

    /**
     * forValue("Base") returns Base; an unmatched string returns null, and a null argument throws
     * NullPointerException.
     */
    public static SsaiSegmentInfoType forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final SsaiSegmentInfoType enumValue : values()) {
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }
}
