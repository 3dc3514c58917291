package com.amazon.avod.playbackclient.subtitle.presenters;

import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A renderer holds any number of languages, each with its own cue collection, and one of them is
 * current. Rendering is switched by startRenderingSubtitles and stopRenderingSubtitles, and
 * shouldRenderSubtitles reports the state. Only one language-change listener is held at a time:
 * setting one replaces the role of any earlier one, and removeOnSubtitleLanguageChangeListener
 * takes no argument. Streaming mode is a separate flag, set by the caller through
 * setStreamingSubtitle.
 */
public interface SubtitleRenderer {
    /**
     * Adds a language to the renderer.
     * @param subtitleLanguage The new subtitle language to add to the renderer
     * @param subtitleCollection The collection of cues used to render the language
     * @param position the optional position
     */
    void addLanguage(@Nonnull SubtitleLanguage subtitleLanguage, @Nonnull SubtitleCollection subtitleCollection, @Nonnull Optional<Long> position,
            final Optional<Long> livePlaybackOffset);

    /**
     * Sets the current subtitle language
     */
    void updateCurrentSubtitleLanguage(@Nonnull SubtitleLanguage subtitleLanguage);

    /**
     * Updates {@link SubtitleRenderer} with the current spoken language
     *
     * @param forcedNarrativeLanguage spoken language representing current subtitle.
     */
    void updateSpokenLanguage(@Nullable String forcedNarrativeLanguage);

    /**
     * Clears all the languages from the renderer
     */
    void clear();

    /**
     * Shows the subtitles of the current language at the current playback position.
     */
    void render();

    /**
     * Starts rendering subtitles
     */
    void startRenderingSubtitles();

    /**
     * Stops rendering subtitles
     */
    void stopRenderingSubtitles();

    /**
     * @return true if subtitles should currently be rendered
     */
    boolean shouldRenderSubtitles();

    /**
     * @return the current selected subtitle language
     */
    SubtitleLanguage getCurrentSubtitleLanguage();

    /**
     *
     * @return true if we are currently rendering subtitles from streaming
     */
    boolean isStreamingSubtitle();

    /**
     * Set if subtitles are currently rendering from streaming
     *
     * @param streamingSubtitle true if streaming subtitles
     */
    void setStreamingSubtitle(final boolean streamingSubtitle);

    /**
     * Interface definition for a callback to be invoked when the subtitle language changes
     */
    interface OnSubtitleLanguageChangeListener {
        /**
         * Invoked when the subtitle language has changed
         */
        void onSubtitleLanguageChanged();
    }

    /**
     * Register a callback to be invoked when the subtitle language changes
     */
    void setOnSubtitleLanguageChangeListener( final OnSubtitleLanguageChangeListener listener);

    /**
     * Remove any set OnSubtitleLanguageChangeListener
     */
    void removeOnSubtitleLanguageChangeListener();

    /**
     * Starts downloading the forced-narrative subtitles.
     */
    void startForcedNarrativeDownload();

}
