package com.amazon.avtitleactionaggregationservice.model.download;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * NonDownloadable is used to provide information into why a customer cannot download an asset.
 */

public enum NonDownloadableReasonEnum implements NamedEnum {
    
    UNKNOWN_REASON("UNKNOWN_REASON"),
    
    FEATURE_NOT_SUPPORTED_BY_CLIENT("FEATURE_NOT_SUPPORTED_BY_CLIENT"),
    
    NOT_STREAMABLE("NOT_STREAMABLE"),
    
    TITLE_NOT_DOWNLOADABLE("TITLE_NOT_DOWNLOADABLE"),
    
    DEVICE_NOT_AUTHORIZED_FOR_LOWER_TIER_PRIME("DEVICE_NOT_AUTHORIZED_FOR_LOWER_TIER_PRIME"),
    
    NO_ENTITLEMENT("NO_ENTITLEMENT"),
    
    GEO_POLICY_REJECTION("GEO_POLICY_REJECTION"),
    
    TERMS_AND_CONDITIONS_NOT_ACCEPTED("TERMS_AND_CONDITIONS_NOT_ACCEPTED"),
    
    VIDEO_DEFINITION_NOT_ALLOWED("VIDEO_DEFINITION_NOT_ALLOWED"),
    
    DOWNLOAD_LIMIT_EXCEEDED("DOWNLOAD_LIMIT_EXCEEDED"),
    
    IDENTIFIER_NOT_FOUND("IDENTIFIER_NOT_FOUND"),
    
    /**
     * The string value of every constant equals its name. forValue matches on the string, so
     * renaming a constant without its string leaves the wire value unchanged.
     */
    DEVICE_LIMIT_REACHED("DEVICE_LIMIT_REACHED");
    
    private final String strValue;
    
    private NonDownloadableReasonEnum(@Nonnull String strValue) {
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
    public static NonDownloadableReasonEnum forValue(@Nonnull String value) {
        // Null input throws NullPointerException. An unmatched string returns null, not
        // UNKNOWN_REASON, so callers must handle null themselves.
        Preconditions.checkNotNull(value);
        for (NonDownloadableReasonEnum nonDownloadableReasonEnum : values()) {
            // The match is exact and case-sensitive, with a linear scan over all twelve constants.
            if (nonDownloadableReasonEnum.strValue.equals(value)) {
                return nonDownloadableReasonEnum;
            }
        }
        return null;
    }
    

}
