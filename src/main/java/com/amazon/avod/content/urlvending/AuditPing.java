package com.amazon.avod.content.urlvending;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class containing the Url and adReportingAgency columns of the AuditPing entity. 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuditPing {
    /**
     * Never null: unknown JSON properties are ignored, and a missing or null value is stored as an
     * empty string.
     */
    private final String mAdReportingAgency;
    private final String mUrl;
    
    /**
     * Creates an AuditPing object.
     * 
     * @param adReportingAgency the agency to report to
     * @param url the url to send the report to
     */
    @JsonCreator
    public AuditPing(@JsonProperty("adReportingAgency") final @Nullable String adReportingAgency,
                     @JsonProperty("url") final @Nullable String url) {
        // Because of this, a null agency and an empty agency produce equal objects with the same
        // hash.
        mAdReportingAgency = Strings.nullToEmpty(adReportingAgency);
        mUrl = Strings.nullToEmpty(url);
    }
    
    /**
     * Gets the ad reporting agency.
     * 
     * @return the ad reporting agency
     */
    public @Nonnull String getAdReportingAgency() {
        return mAdReportingAgency;
    }

    /**
     * Gets the url.
     * 
     * @return the url
     */
    public @Nonnull String getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("adReportingAgency", mAdReportingAgency)
                .add("url", mUrl)
                .toString();
    }
    
    @Override
    public boolean equals(final Object rObj) {
        // Equality and hash both use exactly the two fields, so they stay consistent.
        if (rObj == this) {
            return true;
        } else if (!(rObj instanceof AuditPing)) {
            return false;
        } else {
            final AuditPing rhs = (AuditPing) rObj;
            return Objects.equal(rhs.mAdReportingAgency, this.mAdReportingAgency) 
                    && Objects.equal(rhs.mUrl, this.mUrl);
        }
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(mAdReportingAgency, mUrl);
    }
}
