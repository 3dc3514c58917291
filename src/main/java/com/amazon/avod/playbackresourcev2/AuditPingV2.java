/*
 * Holds one audit ping read from a JSON response. Jackson calls the constructor with the
 * "adReportingAgency" and "url" properties. Each value is wrapped so that a missing or null JSON
 * value becomes an absent Optional instead of null. The getters return these Optionals unchanged,
 * and toString prints both for logging.
 */
package com.amazon.avod.playbackresourcev2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AuditPingV2  {

    private final Optional<String> mAdReportingAgency;
    private final Optional<String> mUrl;

    @JsonCreator
    public AuditPingV2(final @Nullable @JsonProperty("adReportingAgency") String adReportingAgency,
                       final @Nullable @JsonProperty("url") String url) {
        // Both getters can be @Nonnull because fromNullable turns a null argument into
        // Optional.absent().
        mAdReportingAgency = Optional.fromNullable(adReportingAgency);
        mUrl = Optional.fromNullable(url);
    }

    /**
     * @return Indicates the ad reporting agent for the linked ad.
     */
    @Nonnull
    public Optional<String> getAdReportingAgency() {
        return mAdReportingAgency;
    }

    /**
     * @return Indicates the ping to be fired.
     */
    @Nonnull
    public Optional<String> getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("adReportingAgency", mAdReportingAgency)
            .add("url", mUrl)
            .toString();
    }
}
