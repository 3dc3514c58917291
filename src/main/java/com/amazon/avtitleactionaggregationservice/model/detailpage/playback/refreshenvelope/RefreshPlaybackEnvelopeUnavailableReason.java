package com.amazon.avtitleactionaggregationservice.model.detailpage.playback.refreshenvelope;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The reasons a refreshed playback envelope is unavailable
 */

public enum RefreshPlaybackEnvelopeUnavailableReason implements NamedEnum {
    
    UNKNOWN_REASON("UNKNOWN_REASON"),
    
    CUSTOMER_ENTITLEMENT_CHANGED("CUSTOMER_ENTITLEMENT_CHANGED"),
    
    CUSTOMER_NOT_ENTITLED("CUSTOMER_NOT_ENTITLED");
    
    private final String strValue;
    
    private RefreshPlaybackEnvelopeUnavailableReason(@Nonnull String strValue) {
        this.strValue = strValue;
    }
    
    @Nonnull
    @Override
    public String getValue() {
        return strValue;
    }
    
    /**
     * Method to return an enum instance for a string value. 
     *
     * This COULD return null if an enum instance is not found for the given value.
     * Users are expected to handle a null response
     * in cases where the value does not map to any enum instance.
     *
     * @param value String value for an instance of enum
     * @return an enum instance for the given string value
     */
    @Nullable
    public static RefreshPlaybackEnvelopeUnavailableReason forValue(@Nonnull String value) {
        // A null value fails here with a NullPointerException, so the loop only ever sees real
        // strings. A string that matches no constant returns null, not UNKNOWN_REASON.
        Preconditions.checkNotNull(value);
        for (RefreshPlaybackEnvelopeUnavailableReason refreshPlaybackEnvelopeUnavailableReason : values()) {
            // Matching uses strValue rather than name() and is exact and case-sensitive, so
            // "customer_not_entitled" gives null.
            if (refreshPlaybackEnvelopeUnavailableReason.strValue.equals(value)) {
                return refreshPlaybackEnvelopeUnavailableReason;
            }
        }
        return null;
    }
    

}
