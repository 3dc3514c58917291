/*
 * Holds one ad metadata notification as an immutable id, payload and optional sequence number,
 * built from JSON by Jackson with unknown fields ignored and null fields left out when written;
 * equality and hashing use all three values.
 */
package com.amazon.avod.playback.sye.notifications;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Java object representation of an Ad Metadata Notification.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SyeAdMetadataModel {
    private final String mId;
    private final String mPayload;
    /**
     * Null when the notification carried no adMetadataSeq, so it is boxed rather than a primitive.
     */
    private final Long mAdMetadataSeq;

    public SyeAdMetadataModel(@JsonProperty("id") @Nonnull final String id,
                              @JsonProperty("payload") @Nonnull final String payload) {
        this(id, payload, null);
    }

    /**
     * Jackson builds instances through this constructor; a missing id or payload makes
     * checkNotNull throw a NullPointerException, while a missing sequence stays null.
     */
    @JsonCreator
    public SyeAdMetadataModel(@JsonProperty("id") @Nonnull final String id,
                              @JsonProperty("payload") @Nonnull final String payload,
                              @JsonProperty("adMetadataSeq") @Nullable final Long adMetadataSeq) {
        mId = Preconditions.checkNotNull(id, "id");
        mPayload = Preconditions.checkNotNull(payload, "payload");
        mAdMetadataSeq = adMetadataSeq;
    }

    public String getId() {
        return mId;
    }

    public String getPayload() {
        return mPayload;
    }

    public Long getAdMetadataSeq() {
        return mAdMetadataSeq;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof SyeAdMetadataModel)) {
            return false;
        }

        final SyeAdMetadataModel that = (SyeAdMetadataModel) o;
        // Objects.equals handles a null sequence on either side, so two models without sequences
        // compare equal when id and payload match.
        return this.getId().equals(that.getId()) &&
                this.getPayload().equals(that.getPayload()) &&
                Objects.equals(this.getAdMetadataSeq(), that.getAdMetadataSeq());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getId(), this.getPayload(), this.getAdMetadataSeq());
    }

}
