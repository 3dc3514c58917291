package com.amazon.avtitleactionaggregationservice.model.detailpage;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * enumerates capabilities of client - these can be used to enable or suppress certain features
 *
 */
public enum ClientCapability implements NamedEnum {

    /**
     * Signifies that client can process event level offers
     */
    SUPPORTS_EVENT_LEVEL_OFFERS("SUPPORTS_EVENT_LEVEL_OFFERS"),

    /**
     * Signifies that client can process dynamic pricing
     */
    SUPPORTS_DYNAMIC_PRICING("SUPPORTS_DYNAMIC_PRICING"),

    /**
     * Signifies that the client supports dynamic ad insertion
     */
    SUPPORTS_DYNAMIC_AD_INSERTION("SUPPORTS_DYNAMIC_AD_INSERTION"),

    /**
     * Signifies that the client supports anonymous AVOD playback
     */
    SUPPORTS_ANONYMOUS_AVOD_PLAYBACK("SUPPORTS_ANONYMOUS_AVOD_PLAYBACK"),

    /**
     * Signifies that the client supports playback envelope
     */
    SUPPORTS_PLAYBACK_ENVELOPE("SUPPORTS_PLAYBACK_ENVELOPE"),

    /**
     * Signifies that the client supports linear data
     */
    SUPPORTS_LINEAR_DATA("SUPPORTS_LINEAR_DATA"),

    /**
     * Signifies that the client supports credits in the response
     */
    INCLUDE_CREDITS("INCLUDE_CREDITS"),

    /**
     * Signifies that the client supports downloaded content
     */
    SUPPORTS_DOWNLOAD_CONSUMPTION("SUPPORTS_DOWNLOAD_CONSUMPTION");

    /**
     * Wire name of the capability. Each matches its constant name, and forValue matches against
     * it.
     */
    private final String strValue;

    ClientCapability(final String val) {
        this.strValue = val;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * for a given enum value string, returns its matching ClientCapability value
     * @param val String we want to convert to matching enum value
     * @return Matching ClientCapability of strValue, or
     * null if a matching ClientCapability could not be found
     * caller is responsible to handle null properly
     */
    public static ClientCapability forValue(final String val) {
        // A null argument throws NullPointerException instead of returning null.
        Preconditions.checkNotNull(val);
        for (final ClientCapability e : ClientCapability.values()) {
            // Exact, case-sensitive match, so "supports_linear_data" finds nothing.
            if (e.strValue.equals(val)) {
                return e;
            }
        }
        // Unknown names return null rather than throwing.
        return null;
    }
}
