/*
 * Immutable record of a restart as it begins: old and new video specifications, the previous
 * language, the audio adaptation set, stream selection parameters and the PlaybackRestartEvent
 * that caused it. getNewLanguage derives the new language from either the new specification or the
 * cause, depending on whether the stream is live.
 */
package com.amazon.avod.playback.session;

import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Represents details about a Restart that has begun.
 */
public class RestartBeginEvent {
    /**
     * The Player's current {@link VideoSpecification}.
     */
    public final VideoSpecification mOldSpec;

    /**
     * The Player's next {@link VideoSpecification}.
     */
    public final VideoSpecification mNewSpec;

    /**
     * The Player's old language code.
     */
    public final String mOldLanguage;

    /**
     * The remaining fields are private and reached only through getters, unlike the three public
     * fields above.
     */
    private final String mAudioAdaptationSetName;
    private final int mAudioAdaptationSetBitrate;
    private final String mStreamSelectionParams;
    private final PlaybackRestartEvent mCause;

    /**
     * Every reference argument must be non-null or checkNotNull throws NullPointerException; the
     * bitrate is not validated and accepts any int.
     */
    public RestartBeginEvent(@Nonnull final VideoSpecification oldSpec,
                             @Nonnull final VideoSpecification newSpec,
                             @Nonnull final String oldLanguage,
                             @Nonnull final String audioAdaptationSetName,
                             final int audioAdaptationSetBitrate,
                             @Nonnull final String streamSelectionParams,
                             @Nonnull final PlaybackRestartEvent cause) {
        this.mOldSpec = Preconditions.checkNotNull(oldSpec, "oldSpec");
        this.mNewSpec = Preconditions.checkNotNull(newSpec, "newSpec");
        // The failure message says "language", not "oldLanguage".
        this.mOldLanguage = Preconditions.checkNotNull(oldLanguage, "language");
        this.mAudioAdaptationSetName = Preconditions.checkNotNull(audioAdaptationSetName, "audioAdaptationSetName");
        this.mAudioAdaptationSetBitrate = audioAdaptationSetBitrate;
        this.mStreamSelectionParams = Preconditions.checkNotNull(streamSelectionParams, "streamSelectionParams");
        this.mCause = Preconditions.checkNotNull(cause, "cause");
    }

    @Nonnull
    public final VideoSpecification getOldSpec() {
        return mOldSpec;
    }

    @Nonnull
    public final VideoSpecification getNewSpec() {
        return mNewSpec;
    }

    @Nonnull
    public final String getOldLanguage() {
        return mOldLanguage;
    }

    @Nonnull
    public final String getNewLanguage() {
        // For live streams the new language comes from the new spec's audio language, otherwise
        // from the restart cause; either way a null falls back to "unknown". For example, a
        // non-live restart whose cause has a null language code yields "unknown".
        if (mNewSpec.isLiveStream()) {
            return MoreObjects.firstNonNull(mNewSpec.getAudioLanguage(), "unknown");
        } else {
            return MoreObjects.firstNonNull(mCause.getLanguageCode(), "unknown");
        }
    }

    @Nonnull
    public PlaybackRestartEvent getCause() {
        return mCause;
    }

    @Nonnull
    public final String getAudioAdaptationSetName() {
        return mAudioAdaptationSetName;
    }

    public final int getAudioAdaptationSetBitrate() {
        return mAudioAdaptationSetBitrate;
    }

    @Nonnull
    public String getStreamSelectionParams() {
        return mStreamSelectionParams;
    }
}
