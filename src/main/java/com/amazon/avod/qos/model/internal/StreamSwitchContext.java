package com.amazon.avod.qos.model.internal;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Information about an audio track switch.
 */
public class StreamSwitchContext {
    /**
     * Immutable. All four values are null-checked in the constructor, so the getters never return
     * null.
     */
    @Nonnull
    private final String mLanguage;
    @Nonnull
    private final String mNewLanguage;
    @Nonnull
    private final String mOldAudioTrackId;
    @Nonnull
    private final String mNewAudioTrackId;

    /**
     * All parameters must be non-null.
     * @param language the current language
     * @param newLanguage the language the audio is switching to
     * @param oldAudioTrackId the ID of the currently playing audio track
     * @param newAudioTrackId the ID of the audio track being switched to
     */
    public StreamSwitchContext(@Nonnull final String language, @Nonnull final String newLanguage,
            @Nonnull final String oldAudioTrackId, @Nonnull final String newAudioTrackId) {
        mLanguage = Preconditions.checkNotNull(language, "currentLanguage");
        mNewLanguage = Preconditions.checkNotNull(newLanguage, "newLanguage");
        mOldAudioTrackId = Preconditions.checkNotNull(oldAudioTrackId, "oldAudioTrackId");
        mNewAudioTrackId = Preconditions.checkNotNull(newAudioTrackId, "newAudioTrackId");
    }

    @Nonnull
    public String getLanguage() {
        return mLanguage;
    }

    @Nonnull
    public String getNewLanguage() {
        return mNewLanguage;
    }

    @Nonnull
    public String getOldAudioTrackId() {
        return mOldAudioTrackId;
    }

    @Nonnull
    public String getNewAudioTrackId() {
        return mNewAudioTrackId;
    }

    @Override
    public String toString() {
        // Locale.US keeps the text the same whatever the device locale is.
        return String.format(Locale.US,
                "ChangeAudioTrack from: %s to %s; Currently playing audio track id: %s, switching to track id: %s",
                mLanguage, mNewLanguage, mOldAudioTrackId, mNewAudioTrackId);
    }
}
