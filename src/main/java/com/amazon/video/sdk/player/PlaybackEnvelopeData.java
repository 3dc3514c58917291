package com.amazon.video.sdk.player;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implementation of the PlaybackEnvelope interface that can be created by the Jackson object mapper.
 */
public class PlaybackEnvelopeData implements PlaybackEnvelope {
    public static final String TITLE_ID_ERROR = "titleId must be non-null and non-empty.";
    public static final String ENVELOPE_ERROR = "envelope must be non-null and non-empty.";
    public static final String CORRELATION_ID_ERROR = "correlationId error.";
    public static final String EXPIRY_TIME_ERROR = "expiryTime must be non-null and positive.";

    /**
     * Jackson fills these fields directly after the no-argument constructor, bypassing the checks
     * below. A missing property leaves its field null, titleId and envelope included.
     */
    @JsonProperty("titleId")
    private String mTitleId;
    @JsonProperty("envelope")
    private String mEnvelope;
    @JsonProperty("correlationId")
    private String mCorrelationId;
    @JsonProperty("expiryTimeMs")
    private Long mExpiryTimeMs;

    /**
     * Lets the Jackson object mapper create an instance of this class.
     */
    public PlaybackEnvelopeData() {
    }

    /**
     * Constructor for this class.
     *
     * @param titleId         (required, must not be null or empty)
     * @param envelope        (required, must not be null or empty)
     * @param correlationId   (optional, can be null) uniquely identifies this envelope with a correlation identifier.
     * @param expiryTimeMs    (optional, can be null) represents the epoch-based time of expiry.
     * @throws IllegalArgumentException when titleId or envelope are null or empty.
     */
    public PlaybackEnvelopeData(@Nonnull final String titleId, @Nonnull final String envelope,
            @Nullable final Long expiryTimeMs, @Nullable final String correlationId) {

        // Only titleId and envelope are validated. expiryTimeMs comes before correlationId in the
        // argument list, and both are stored as given, null included.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(titleId), TITLE_ID_ERROR);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(envelope), ENVELOPE_ERROR);

        mTitleId = titleId;
        mEnvelope = envelope;
        mCorrelationId = correlationId;
        mExpiryTimeMs = expiryTimeMs;
    }

    @Nonnull
    @Override
    public String getTitleId() {
        return mTitleId;
    }

    @Nonnull
    @Override
    public String getEnvelope() {
        return mEnvelope;
    }

    @Nullable
    @Override
    public String getCorrelationId() {
        return mCorrelationId;
    }

    @Nullable
    @Override
    public Long getExpiryTimeMs() {
        return mExpiryTimeMs;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof rather than a class match, so a subclass with the same four field values
        // compares equal.
        if (!(o instanceof PlaybackEnvelopeData)) {
            return false;
        }
        final PlaybackEnvelopeData that = (PlaybackEnvelopeData) o;
        return Objects.equal(mTitleId, that.mTitleId)
                && Objects.equal(mExpiryTimeMs, that.mExpiryTimeMs)
                && Objects.equal(mCorrelationId, that.mCorrelationId)
                && Objects.equal(mEnvelope, that.mEnvelope);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects hash alike.
        return Objects.hashCode(mTitleId, mEnvelope, mExpiryTimeMs, mCorrelationId);
    }
}
