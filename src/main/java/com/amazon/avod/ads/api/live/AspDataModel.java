/*
 * Jackson binds this type to a JSON object with a "metadata" object and an optional "tracker"
 * string, and ignores any other properties. The same property names on the getters make
 * serialization mirror deserialization. Metadata is required, and the tracker may be null. equals
 * and hashCode combine both parts.
 */
package com.amazon.avod.ads.api.live;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Wrapper model class encapsulating the individual pieces of the payload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AspDataModel {

    private final AspMetadataModel mAspMetadataModel;
    private final String mTracker;

    @JsonCreator
    public AspDataModel(@JsonProperty("metadata") @Nonnull final AspMetadataModel adMetadataModel,
                        @JsonProperty("tracker") @Nullable final String aspTracker) {
        // A missing or null "metadata" value throws NullPointerException here, which stops
        // construction, so getMetadataPayload never returns null.
        this.mAspMetadataModel = Preconditions.checkNotNull(adMetadataModel, "adMetadataModel");
        this.mTracker = aspTracker;
    }

    @JsonProperty("metadata")
    public AspMetadataModel getMetadataPayload() {
        return mAspMetadataModel;
    }

    @JsonProperty("tracker")
    public String getTracker() {
        return mTracker;
    }

    /**
     * Uses instanceof, so a subclass can equal this type; Objects.equals treats two null trackers
     * as equal.
     */
    @Override
    public boolean equals(@Nullable final Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AspDataModel)) {
            return false;
        }

        final AspDataModel otherAspDataModel = (AspDataModel) other;
        return Objects.equals(this.getMetadataPayload(), otherAspDataModel.getMetadataPayload())
                && Objects.equals(this.getTracker(), otherAspDataModel.getTracker());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getMetadataPayload(), getTracker());
    }
}
