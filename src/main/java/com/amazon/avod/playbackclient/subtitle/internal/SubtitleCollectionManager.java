package com.amazon.avod.playbackclient.subtitle.internal;

import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Stores one subtitle collection per language and answers which text applies at a playback time.
 */
public interface SubtitleCollectionManager {
    /**
     * Updates the caption data for the given language with the data specified.
     *
     * @param language           the language of the captions to update.
     * @param subtitleCollection the subtitles to set.
     * @param startTime          the time in the playback stream when the subtitle file will become valid
     * @param endTime            the time in the playback stream when the subtitle file will be invalid
     */
    void updateSubtitles(@Nonnull final SubtitleLanguage language,
                         @Nonnull SubtitleCollection subtitleCollection,
                         @Nonnull Optional<Long> startTime,
                         @Nonnull Optional<Long> endTime);

    /**
     * Gets subtitles for the current timestamp
     * @param language The language in which the subtitles will be returned
     * @param currentTime The current time stamp in the video
     * @return {@link CompositeSubtitleElement} object containing the relevant information for rendering traditional subtitles.
     * @see CompositeSubtitleElement
     */
    @Nonnull
    CompositeSubtitleElement getSubtitles(@Nullable SubtitleLanguage language, long currentTime);

    /**
     * Gets the forced narratives associated with the given language code.
     *
     * @param languageCode the language to retrieve.
     * @param currentTime  the current timestamp in the video.
     * @return a {@link CompositeSubtitleElement} containing the specified caption information.
     */
    @Nonnull
    CompositeSubtitleElement getForcedNarratives(@Nullable String languageCode, long currentTime);

    /**
     * Gets the forced narratives associated with the given language.
     *
     * @param language    the language to retrieve.
     * @param currentTime the current timestamp in the video.
     * @return a {@link CompositeSubtitleElement} containing the specified caption information.
     */
    @Nonnull
    CompositeSubtitleElement getForcedNarratives(@Nullable SubtitleLanguage language, long currentTime);

    /**
     * In SingleSubtitleCollectionManager this drops every stored collection, so lookups return
     * NO_CAPTION until updateSubtitles stores new data.
     */
    void clear();
}
