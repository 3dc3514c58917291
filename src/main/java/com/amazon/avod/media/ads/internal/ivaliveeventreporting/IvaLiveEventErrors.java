/*
 * Lists the categories of live-event IVA errors, each paired with a readable description. The
 * reported value is the constant name from toReportableString, never the description. The
 * IVA_ERROR metric in IvaLiveEventMetrics takes these constants as its value parameter.
 */
package com.amazon.avod.media.ads.internal.ivaliveeventreporting;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * The description is intended for anyone else who sees these errors that does not
 * have internal knowledge of what each enumeration means.
 */
public enum IvaLiveEventErrors implements MetricParameter {
    SYE_NOTIFICATION_NOT_SUPPORTED("Sye notification sends an unknown action type we cannot handle."),
    SYE_NOTIFICATION_INVALID("Notification data body is invalid, cannot be parsed, has invalid format, or does not follow the contract."),
    CTA_NOT_DISPLAYED("CTA UI is not displayed correctly."),
    /**
     * SFX_CTA_MISSING_AD_FIELDS, SFX_CTA_NOT_DISPLAYED and CTA_NOT_DISPLAYED share one description
     * text, so only the constant name tells them apart.
     */
    SFX_CTA_MISSING_AD_FIELDS("CTA UI is not displayed correctly."),
    SFX_CTA_NOT_DISPLAYED("CTA UI is not displayed correctly."),
    METADATA_PARSE_ERROR("Issues related to parsing live ad metadata."),
    /**
     * Also the default that IvaReportUtil returns for any tracking code it has no mapping for.
     */
    VAST_PARSE_ERROR("Issues related to IVA extensions parsing in the VAST."),
    CTA_HANDLER_NETWORK_ERROR("General error for all CTAHandler network errors. All retryable and non-retryable errors will be reported."),
    CTA_HANDLER_BUILD_ERROR("Error for issues related to the request builder for the CTA Handler."),
    NO_TRACKING_URL_PRESENT("Error for issues related to an empty or lack of tracking URLs from the metadata."),
    MALFORMED_TRACKING_URL("Error for issues related to an invalid tracking URL."),
    TOO_MANY_IVA_V3_EXTENSIONS("Error when we receive more than one IVA v3 extension for one request."),
    TOO_MANY_IVA_V4_EXTENSIONS("Error when we receive more than one IVA v4 extension for one request."),
    CREATIVE_INVALID_TIMING("Error when can not show CTA due to timing."),
    CREATIVE_NOT_FOUND("Error when can not show CTA because iva metadata is not received or has been flushed."),
    TEVS_TERS_NETWORK_ERROR("Error for issues related to network errors when sending populated tracking URLs to TEVS and TERS."),
    INVALID_ACTION_TYPE("Error for invalid call-to-action (CTA) action type. Valid action type example: Send to Phone."),
    INVALID_IVA_LIVE_AD_METADATA("Error for invalid ivaLiveAdsMetaData"),
    UNKNOWN_ERROR("Error for unknown issues.");

    private final String mDescription;

    IvaLiveEventErrors(@Nonnull final String description) {
        this.mDescription = description;
    }

    /**
     * Reports the enum name, so renaming a constant changes the emitted metric value.
     */
    @Nonnull
    @Override
    public String toReportableString() { return this.name(); }

    @Nonnull
    public String getDescription() { return mDescription; }
}
