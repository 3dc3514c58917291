package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Enum enumerating states associated with the XRay header.
 * <p>
 * Each state carries its json value as an attribute.
 */
public enum XrayGameHeaderState implements NamedEnum {
                                                      /**
                                                       * Each constant carries its exact JSON string;
                                                       * forValue matches it case-sensitively.
                                                       */
                                                      ACTIVE("active"), INACTIVE("inactive");

    private final String strValue;

    private XrayGameHeaderState(final String json) {
        this.strValue = json;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Returns the constant whose JSON value equals value exactly, or null if none matches. A null
     * argument throws NullPointerException.
     */
    public static XrayGameHeaderState forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final XrayGameHeaderState st : XrayGameHeaderState.values()) {
            if (st.strValue.equals(value)) {
                return st;
            }
        }
        return null;
    }
}
