/*
 * An immutable value that identifies a stream by five fields: type, language, fourCC, label and
 * track ID. Equality and hashing compare all five fields, with null values counting as equal, so
 * instances can serve as map keys. Type and fourCC are required; the public constructors fill the
 * remaining fields with null, or with fixed values in the subtitle case.
 */
package com.amazon.avod.content.smoothstream.manifest;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Identity of a stream, made up of stream type, language, fourCC, label and track ID.
 */
public class StreamIndexIdentity {

    private final StreamType mStreamType;
    private final String mLanguage;
    private final String mFourCC;
    private final String mLabel;
    private final String mTrackId;

    /**
     * Package-private full constructor; the other constructors delegate to it, so the null checks
     * on type and fourCC apply to every instance.
     */
    StreamIndexIdentity(@Nonnull final StreamType streamType,
            @Nullable final String language,
            @Nonnull final String fourCC,
            @Nullable final String label,
            @Nullable final String trackId) {
        this.mStreamType = Preconditions.checkNotNull(streamType, "streamType");
        this.mLanguage = language;
        this.mFourCC = Preconditions.checkNotNull(fourCC, "fourCC");
        this.mLabel = label;
        this.mTrackId = trackId;
    }

    public StreamIndexIdentity(@Nonnull final StreamType streamType, @Nullable final String language, @Nonnull final String fourCC) {
        this(streamType, language, fourCC, null, null);
    }

    /**
     * Subtitle shortcut that always sets the type to SUBTITLES and the fourCC to "stpp", leaving
     * the track ID null.
     */
    public StreamIndexIdentity(@Nullable final String language, @Nullable final String label) {
        this(StreamType.SUBTITLES, language, "stpp", label, null);
    }

    public StreamIndexIdentity(
            @Nonnull final StreamType streamType,
            @Nullable final String language,
            @Nonnull final String fourCC,
            @Nullable final String trackId) {
        this(streamType, language, fourCC, null, trackId);
    }

    @Nonnull
    public StreamType getStreamType() {
        return mStreamType;
    }

    @Nullable
    public String getLanguage() {
        return mLanguage;
    }

    @Nonnull
    public String getFourCC() {
        return mFourCC;
    }

    @Nullable
    public String getLabel() {
        return mLabel;
    }

    @Nullable
    public String getTrackId() {
        return mTrackId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing with getClass means an instance never equals an instance of a subclass, even
        // when all five fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final StreamIndexIdentity that = (StreamIndexIdentity) o;
        return mStreamType == that.mStreamType &&
                Objects.equal(mLanguage, that.mLanguage) &&
                Objects.equal(mFourCC, that.mFourCC) &&
                Objects.equal(mLabel, that.mLabel) &&
                Objects.equal(mTrackId, that.mTrackId);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal identities always produce
        // equal hashes.
        return Objects.hashCode(mStreamType, mLanguage, mFourCC, mLabel, mTrackId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mStreamType", mStreamType)
                .add("mLanguage", mLanguage)
                .add("mFourCC", mFourCC)
                .add("mLabel", mLabel)
                .add("mTrackId", mTrackId)
                .toString();
    }
}
