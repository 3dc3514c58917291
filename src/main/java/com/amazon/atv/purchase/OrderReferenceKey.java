package com.amazon.atv.purchase;

import com.google.common.base.Preconditions;

/**
 * An enumeration of all valid keys for the OrderReference's commerce_specific_attributes field.
 * 
 */
public enum OrderReferenceKey implements com.amazon.avod.util.json.NamedEnum {

    /**
     * Identifier for the application.
     */
    APP_ID("ExternalCommerce.AppId"),

    /**
     * Request ID assigned by Moria.
     */
    MORIA_REQUEST_ID("Moria.RequestId"),

    /**
     * Transaction token from the Google purchase flow.
     */
    GOOGLE_TRANSACTION_TOKEN("ExternalCommerce.GoogleTransactionToken");

    /**
     * The wire string. forValue matches against this string, not against the constant name.
     */
    private final String strValue;

    private OrderReferenceKey(String str) {
        strValue = str;
    }

    /**
     * Retrieves the string value of this enum.
     *
     * @return The string value of this enum,
     */
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Retrieves a enum instance given a string value.
     *
     * @param str The string value of this enum,
     * @return The enum instance.
     */
    public static OrderReferenceKey forValue(final String str) {
        // A null argument throws NullPointerException rather than returning null.
        Preconditions.checkNotNull(str);
        for (OrderReferenceKey p : OrderReferenceKey.values()) {
            if (p.strValue.equals(str)) return p;
        }
        // Unknown strings, or strings that differ only in case, return null, so callers must check
        // the result.
        return null;
    }
}
