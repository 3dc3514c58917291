package com.amazon.avod.playback;

import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Listener interface to be notified about the availability of Subtitles and Forced-Narratives.
 */
public interface SubtitleLanguagesAvailabilityListener {

    /**
     * Callback indicating Subtitles and Forced-Narratives are available for the active playback.
     */
    void onSubtitleLanguagesAvailable(
            @Nonnull final ImmutableSet<SubtitleLanguage> availableSubtitleLanguages,
            @Nonnull final ImmutableSet<SubtitleLanguage> availableForcedNarrativeLanguages);

}
