/*
 * Immutable value describing one piece of content: a title ID, trailer and rapid-recap flags, an
 * optional audio track ID and an optional player identifier. The constructor fixes every field and
 * precomputes both the hash code and a unique identifier string, so hashCode and
 * getUniqueIdentifier are plain field reads. equals and hashCode cover all five fields, but the
 * unique identifier uses only the title ID and the two flags. Two instances that differ only in
 * audio track or player identifier therefore share an identifier yet are not equal.
 */
package com.amazon.avod.content;

import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines the content being accessed by SmoothStreaming.
 */
public class PlayableContent {

    @Nonnull
    private final String mTitleId;

    private final boolean mIsTrailer;

    private final boolean mIsRapidRecap;

    @Nullable
    private final String mAudioTrackId;

    /**
     * Built from the title ID and the two flags only; audio track and player identifier play no
     * part in it.
     */
    private final String mUniqueIdentifier;

    /**
     * Cached at construction and valid for the object's whole life, because every field it covers
     * is final.
     */
    private final int mHashCode;

    @Nullable
    private final String mPlayerIdentifier;

    /**
     * Constructs a simple immutable object.
     */
    public PlayableContent(@Nonnull final String titleId,
            final boolean isTrailer,
            final boolean isRapidRecap) {
        // Delegates with both the audio track ID and the player identifier set to null.
        this(titleId, isTrailer, isRapidRecap, null, null);
    }

    public PlayableContent(
            @Nonnull final String titleId,
            final boolean isTrailer,
            final boolean isRapidRecap,
            @Nullable final String audioTrackId,
            @Nullable final String playerIdentifier) {
        // A null title ID throws NullPointerException here, before any other field is assigned.
        mTitleId = Preconditions.checkNotNull(titleId, "titleId");
        mIsTrailer = isTrailer;
        mIsRapidRecap = isRapidRecap;
        mAudioTrackId = audioTrackId;
        // Example: title "abc" as a trailer but not a rapid recap gives "abc-T"; with both flags
        // set it gives "abc-T-RR"; with neither it is just "abc".
        mUniqueIdentifier = String.format(Locale.US, "%s%s%s", mTitleId, isTrailer ? "-T" : "",
                                          isRapidRecap ? "-RR" : "");

        mPlayerIdentifier = playerIdentifier;
        // Hashes the same five values that equals compares, so equal objects always get equal hash
        // codes.
        mHashCode = Objects.hashCode(isTrailer, mTitleId, isRapidRecap, audioTrackId,
                playerIdentifier);
    }

    /**
     * @return The title ID of the content.
     */
    @Nonnull
    public String getTitleId() {
        return mTitleId;
    }

    public boolean isTrailer() {
        return mIsTrailer;
    }

    public boolean isRapidRecap() {
        return mIsRapidRecap;
    }

    /**
     * @return The audio track id of the content.
     */
    @Nullable
    public String getAudioTrackId() {
        return mAudioTrackId;
    }

    @Nonnull
    public static PlayableContent newPlayableContent(@Nonnull final VideoSpecification videoSpec, @Nullable final String playerIdentifier) {
        final String audioTrackId;
        // Prefers the first entry of the spec's audio track ID list; only when that list is empty
        // is the audio language used as the track ID.
        if (videoSpec.getAudioTrackIds().isEmpty()) {
            audioTrackId = videoSpec.getAudioLanguage();
        } else {
            audioTrackId = videoSpec.getAudioTrackIds().get(0);
        }
        return new PlayableContent(videoSpec.getTitleId(), videoSpec.isTrailer(), videoSpec.isRapidRecapRequest(),
                audioTrackId, playerIdentifier);
    }

    @Nonnull
    public static PlayableContent newPlayableContent(@Nonnull final VideoSpecification videoSpec) {
        return newPlayableContent(videoSpec, null);
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PlayableContent)) {
            return false;
        }
        final PlayableContent that = (PlayableContent) other;
        if (this.mIsTrailer != that.mIsTrailer) {
            return false;
        }
        if (this.mIsRapidRecap != that.mIsRapidRecap) {
            return false;
        }
        // mTitleId cannot be null after construction, so it is dereferenced directly; the two
        // nullable fields below go through Objects.equal, which treats two nulls as equal.
        if (!this.mTitleId.equals(that.mTitleId)) {
            return false;
        }

        if (!Objects.equal(this.mAudioTrackId, that.getAudioTrackId())) {
            return false;
        }

        if (!Objects.equal(this.mPlayerIdentifier, that.mPlayerIdentifier)) {
            return false;
        }

        return true;
    }

    /**
     * Returns a composed string value ordered to correctly identify this content
     * @return unique identifier for this {@link PlayableContent}
     */
    @Nonnull
    public String getUniqueIdentifier() {
        return mUniqueIdentifier;
    }

    /**
     * extra field to identify a particular playback.
     * @return playback identifier
     */
    @Nullable
    public String getPlayerIdentifier() {
        return mPlayerIdentifier;
    }

    @Override
    @Nonnull
    public String toString() {
        // A null player identifier prints as "null", e.g. "abc-T, playerIdentifier: null".
        return String.format("%s, playerIdentifier: %s", this.getUniqueIdentifier(), this.mPlayerIdentifier);
    }
}
