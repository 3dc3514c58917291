package com.amazon.avod.xray;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Each constant carries the exact string used in JSON.
 */
public enum LiveFragmentMapKeyType implements NamedEnum {
    ENCODER("Encoder"),
    PACKAGER("Packager"),
    SYE("Sye");

    private final String strValue;

    private LiveFragmentMapKeyType(final String strValue) {
        this.strValue = strValue;
    }

    /**
     * @return The string representation of LiveFragmentMapKeyType.
     */
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * @param strValue The string representation used to parse into {@code LiveFragmentMapKeyType}. Must not be null.
     * @return The {@code LiveFragmentMapKeyType} representation of the {@code strValue} given. Returns null if the {@code strValue} is not recognized.
     * @throws NullPointerException if the {@code strValue} is null.
     */
    public static LiveFragmentMapKeyType forValue(String strValue) {
        // A null input throws NullPointerException rather than returning null.
        Preconditions.checkNotNull(strValue);

        // Exact, case-sensitive match. Any unrecognised string returns null, which callers must
        // handle.
        for (LiveFragmentMapKeyType value : values()) {
            if (value.strValue.equals(strValue)) {
                return value;
            }
        }

        return null;
    }
}
