package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Enum enumerating keys of the X-Ray game property map.
 * <p>
 * Each key carries its json value as an attribute.
 */
public enum XrayGamePropertyKeys implements NamedEnum {
                                                       /**
                                                        * The constant carries the exact JSON key string;
                                                        * forValue matches it case-sensitively.
                                                        */
                                                       XRAY_GAME_HEADER_STATE("gameHeaderState");

    private final String strValue;

    private XrayGamePropertyKeys(final String json) {
        this.strValue = json;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Returns the key whose JSON value equals value exactly, or null if none matches. A null
     * argument throws NullPointerException.
     */
    public static XrayGamePropertyKeys forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final XrayGamePropertyKeys key : XrayGamePropertyKeys.values()) {
            if (key.strValue.equals(value)) {
                return key;
            }
        }
        return null;
    }
}
