package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Supported exception codes
 */
public enum ErrorCode implements NamedEnum {
    // Exception: No Interstitial found to match id
    NoInterstitialIdMatch("NoInterstitialIdMatch"),

    // Exception: No assets found
    NoAssetsFound("NoAssetsFound"),

    ;

    /**
     * Serialized form of each code; forValue matches against this string, not the constant name.
     */
    private final String strValue;

    ErrorCode(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Finds the enum corresponding to the given string value.
     *
     * @param strValue  A non-null string value enumerated above
     * @return The enum corresponding to the given string value, or null if none could be found
     */
    public static ErrorCode forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        for (final ErrorCode enumValue : ErrorCode.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        // Unknown codes yield null rather than an exception, so callers must check the result
        // before use.
        return null;
    }
}
