/*
 * Keeps a renderer's subtitle state and, on each render call, looks up the cues for the current
 * video position and passes them to a text controller. addLanguage stores each collection in the
 * collection manager and makes the first non-forced language current when no language is current
 * yet. render then reads either that language's subtitles or the spoken language's forced
 * narratives, depending on whether rendering was started. Subclasses supply the player position
 * through getCurrentVideoPosition. clear resets both flags, hides the views, empties the manager
 * and drops the listener.
 */
package com.amazon.avod.playbackclient.subtitle.presenters.rendering;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playbackclient.subtitle.internal.CompositeSubtitleElement;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollectionManager;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.amazon.avod.playbackclient.subtitle.presenters.SubtitleRenderer;
import com.amazon.avod.playbackclient.subtitle.views.SubtitleTextController;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Base abstract class implementations of {@link SubtitleRenderer} that is intended to handle rendering of downloaded
 * subtitle files.
 * This should be extended if the new SubtitleRenderer implementation extends the use of {@link SubtitleCollectionManager}.
 */
public abstract class SubtitleFileRendererBase implements SubtitleRenderer {
    @Nonnull
    private final SubtitleTextController mSubtitleTextController;

    @Nonnull
    private final SubtitleCollectionManager mSubtitleCollectionManager;

    /**
     * Null until addLanguage sees a non-forced collection or updateCurrentSubtitleLanguage is
     * called; render passes it unchanged, so the manager can get null if rendering starts before
     * any language is set.
     */
    private SubtitleLanguage mCurrentSubtitleLanguage;
    private OnSubtitleLanguageChangeListener mLanguageChangeListener;

    /**
     * Switched through setStreamingSubtitle; while true, a spoken-language change empties the
     * collection manager, and clear turns it back off.
     */
    private boolean mIsStreamingSubtitle = false;
    /**
     * Selects the lookup in render: true means full subtitles for the current language, false (the
     * default) means forced narratives only.
     */
    private boolean mShouldRenderSubtitles;
    private String mSpokenLanguage;

    public SubtitleFileRendererBase(@Nonnull final SubtitleTextController subtitleTextController,
                                           @Nonnull final SubtitleCollectionManager subtitleCollectionManager,
                                           @Nullable final String spokenLanguage) {
        mSubtitleTextController = checkNotNull(subtitleTextController, "subtitleTextController");
        mSubtitleCollectionManager = checkNotNull(subtitleCollectionManager, "subtitleCollectionManager");
        mSpokenLanguage = spokenLanguage;
    }

    @Override
    public void addLanguage(@Nonnull final SubtitleLanguage language,
                            @Nonnull final SubtitleCollection subtitleCollection,
                            @Nonnull final Optional<Long> startTime,
                            @Nonnull final Optional<Long> endTime) {
        checkNotNull(language, "language");
        checkNotNull(subtitleCollection, "subtitleCollection");
        checkNotNull(startTime, "startTime");
        checkNotNull(endTime, "endTime");
        mSubtitleCollectionManager.updateSubtitles(language, subtitleCollection, startTime, endTime);
        // Forced collections never become current automatically, and an existing choice is never
        // replaced; e.g. adding forced "en" and then regular "fr" and "de" leaves "fr" current.
        if (mCurrentSubtitleLanguage == null && !subtitleCollection.isForced()) {
            updateCurrentSubtitleLanguage(language);
        }
    }

    @Override
    public void updateCurrentSubtitleLanguage(@Nonnull final SubtitleLanguage language) {
        // The listener fires on every call, even when the same language is set again.
        mCurrentSubtitleLanguage = checkNotNull(language, "languageCode");
        if (mLanguageChangeListener != null) {
            mLanguageChangeListener.onSubtitleLanguageChanged();
        }
    }

    @Override
    public SubtitleLanguage getCurrentSubtitleLanguage() {
        return mCurrentSubtitleLanguage;
    }

    @Override
    public void updateSpokenLanguage(@Nullable final String spokenLanguage) {
        mSpokenLanguage = spokenLanguage;
        // Only streaming mode drops stored collections here; outside it, collections stay across
        // spoken-language changes.
        if (mIsStreamingSubtitle) {
            mSubtitleCollectionManager.clear();
        }
    }

    @Override
    public void render() {
        final TraceKey updateTrace = Profiler.beginTrace(Profiler.TraceLevel.VERBOSE, "SUBTITLE_UPDATE");

        final long currentVideoPosition = getCurrentVideoPosition();
        // E.g. with rendering stopped, the cue shown is the forced narrative for mSpokenLanguage
        // at the current position, not the chosen subtitle language.
        final CompositeSubtitleElement compositeSubtitle = mShouldRenderSubtitles
                ? mSubtitleCollectionManager.getSubtitles(mCurrentSubtitleLanguage,
                currentVideoPosition)
                : mSubtitleCollectionManager.getForcedNarratives(mSpokenLanguage, currentVideoPosition);

        // The controller is updated and shown on every call, including while rendering is stopped,
        // so forced narratives still appear.
        mSubtitleTextController.setSubtitle(compositeSubtitle);
        mSubtitleTextController.showSubtitle();

        Profiler.endTrace(updateTrace);
    }

    @Override
    public void startRenderingSubtitles() {
        mShouldRenderSubtitles = true;
    }

    @Override
    public void stopRenderingSubtitles() {
        mShouldRenderSubtitles = false;
        // Hides both the subtitle line and any sample text; render keeps showing forced narratives
        // afterwards.
        mSubtitleTextController.hideSubtitle();
        mSubtitleTextController.hideSample();
    }

    @Override
    public boolean shouldRenderSubtitles() {
        return mShouldRenderSubtitles;
    }

    @Override
    public void clear() {
        mShouldRenderSubtitles = false;
        mIsStreamingSubtitle = false;
        mSubtitleTextController.hideSubtitle();
        mSubtitleTextController.hideSample();
        // The listener is dropped as well, so callers must register it again after clear.
        mSubtitleCollectionManager.clear();
        mLanguageChangeListener = null;
    }

    @Override
    public boolean isStreamingSubtitle() {
        return mIsStreamingSubtitle;
    }

    @Override
    public void setStreamingSubtitle(final boolean streamingSubtitle) {
        mIsStreamingSubtitle = streamingSubtitle;
    }

    @Override
    public void startForcedNarrativeDownload() {
        // Does nothing by default; subclasses may override it.
    }

    /**
     * Sets the {@link OnSubtitleLanguageChangeListener}.
     */
    @Override
    public void setOnSubtitleLanguageChangeListener(final OnSubtitleLanguageChangeListener languageChangeListener) {
        mLanguageChangeListener = languageChangeListener;
    }

    /**
     * Removes the {@link OnSubtitleLanguageChangeListener}.
     */
    @Override
    public void removeOnSubtitleLanguageChangeListener() {
        mLanguageChangeListener = null;
    }

    /**
     * Get the current media player position.
     *
     * @return the current player position.
     */
    protected abstract long getCurrentVideoPosition();
}
