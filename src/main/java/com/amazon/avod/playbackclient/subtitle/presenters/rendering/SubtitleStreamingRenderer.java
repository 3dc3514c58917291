/*
 * Wraps another renderer for streaming playback: most calls pass straight through, while language
 * changes and rendering stops also start or stop the player's subtitle download. The constructor
 * puts the delegate into streaming mode, so spoken-language changes clear its stored collections.
 * render reports one in-band rendering metric per instance, tagged live or VOD from the player's
 * video config, before delegating. The wrapper keeps its own spoken language and language-change
 * listener, separate from the delegate's.
 */
package com.amazon.avod.playbackclient.subtitle.presenters.rendering;

import com.amazon.avod.playback.IllegalPlayerStateException;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playbackclient.audiotrack.LiveLanguageTransformer;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitlePmetMetrics;
import com.amazon.avod.playbackclient.subtitle.presenters.SubtitleRenderer;
import com.amazon.avod.pmet.ContentTypePivot;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * An implementation of {@link SubtitleRenderer} that is intended to be used during streaming playback.
 * Every method call is delegated to a {@link SubtitleRenderer} instance passed to the constructor.
 *
 * Changing the subtitle language also calls
 * {@link PlaybackExperienceController#startSubtitleDownload(String, String)}, and stopping the rendering calls
 * {@link PlaybackExperienceController#stopSubtitleDownload()}.
 * Forced narrative downloads are started through
 * {@link PlaybackExperienceController#startForcedNarrativeDownload(String, String)} while subtitles are not rendered.
 */
public class SubtitleStreamingRenderer implements SubtitleRenderer {
    private final PlaybackExperienceController mPlaybackExperienceController;
    private final SubtitleRenderer mDelegateRenderer;
    private final LiveLanguageTransformer mLiveLanguageTransformer;
    private final PlaybackPmetMetricReporter mPmetMetricReporter;
    /**
     * Sent as the second argument of the forced narrative download request, alongside the spoken
     * language.
     */
    private static final String FORCED_NARRATIVE = "forced";

    private String mSpokenLanguage;
    private OnSubtitleLanguageChangeListener mLanguageChangeListener;

    /**
     * Makes render report the metric only once per instance; nothing resets it, including clear.
     */
    private boolean mReportedSubtitleRenderingEvent = false;

    /**
     * @param delegateRenderer The subtitle renderer to which method calls are delegated.
     */
    SubtitleStreamingRenderer(@Nonnull final SubtitleRenderer delegateRenderer,
         @Nonnull final PlaybackExperienceController playbackExperienceController,
         @Nonnull final LiveLanguageTransformer liveLanguageTransformer,
         @Nonnull final PlaybackPmetMetricReporter pmetMetricReporter) {
        mDelegateRenderer = checkNotNull(delegateRenderer, "DelegateRenderer");
        // Puts the delegate in streaming mode so its updateSpokenLanguage empties stored
        // collections.
        mDelegateRenderer.setStreamingSubtitle(true);
        mPlaybackExperienceController = checkNotNull(playbackExperienceController, "PlaybackExperienceController");
        mLiveLanguageTransformer = checkNotNull(liveLanguageTransformer, "liveLanguageTransformer");
        mPmetMetricReporter = checkNotNull(pmetMetricReporter, "pmetMetricReporter");
    }

    /**
     * @param delegateRenderer The subtitle renderer to which method calls are delegated.
     */
    public SubtitleStreamingRenderer(@Nonnull final SubtitleRenderer delegateRenderer,
                                     @Nonnull final PlaybackExperienceController playbackExperienceController) {
        // Uses a new transformer and the shared metric reporter instance.
        this(delegateRenderer, playbackExperienceController, new LiveLanguageTransformer(), PlaybackPmetMetricReporter.getInstance());
    }

    @Override
    public void addLanguage(@Nonnull final SubtitleLanguage language, @Nonnull final SubtitleCollection subtitleCollection,
                            @Nonnull final Optional<Long> startTime, final Optional<Long> endTime) {
        checkNotNull(language, "language");
        checkNotNull(subtitleCollection, "subtitleCollection");
        checkNotNull(startTime, "startTime");
        checkNotNull(endTime, "endTime");
        mDelegateRenderer.addLanguage(language, subtitleCollection, startTime, endTime);
    }

    @Override
    public void updateCurrentSubtitleLanguage(@Nonnull final SubtitleLanguage language) {
        checkNotNull(language, "language");

        // The delegate updates first and may notify its own listener; the download then starts and
        // the wrapper's listener fires, so a listener registered on both is told twice.
        mDelegateRenderer.updateCurrentSubtitleLanguage(language);

        mPlaybackExperienceController.startSubtitleDownload(language.getLanguageCode(), language.getDisplayName());

        if (mLanguageChangeListener != null) {
            mLanguageChangeListener.onSubtitleLanguageChanged();
        }
    }

    @Override
    public void updateSpokenLanguage(@Nullable final String spokenLanguage) {
        // Kept here because startForcedNarrativeDownload needs it for the download request; it may
        // be null.
        mSpokenLanguage = spokenLanguage;
        mDelegateRenderer.updateSpokenLanguage(spokenLanguage);
    }

    @Override
    public void startForcedNarrativeDownload() {
        // With subtitles off, forced narratives are requested in the spoken language; with them
        // on, this call instead stops rendering and the subtitle download, and requests nothing.
        if (!mDelegateRenderer.shouldRenderSubtitles()) {
            mPlaybackExperienceController.startForcedNarrativeDownload(mSpokenLanguage, FORCED_NARRATIVE);
        } else {
            stopRenderingSubtitles();
        }
    }

    @Override
    public SubtitleLanguage getCurrentSubtitleLanguage() {
        return mDelegateRenderer.getCurrentSubtitleLanguage();
    }

    @Override
    public void render() {
        // Only the first render reports; the content type is decided once, at that moment.
        if (!mReportedSubtitleRenderingEvent) {
            mPmetMetricReporter.reportSubtitleMetrics(SubtitlePmetMetrics
                            .toReportableString(SubtitlePmetMetrics.RENDERED_IN_BAND_SUBTITLES),
                    isLiveSession() ? ContentTypePivot.LIVE : ContentTypePivot.VOD);
            mReportedSubtitleRenderingEvent = true;
        }
        mDelegateRenderer.render();
    }

    @Override
    public void startRenderingSubtitles() {
        mDelegateRenderer.startRenderingSubtitles();
    }

    @Override
    public void stopRenderingSubtitles() {
        // The delegate hides the views and falls back to forced narratives before the player's
        // subtitle download is stopped.
        mDelegateRenderer.stopRenderingSubtitles();
        mPlaybackExperienceController.stopSubtitleDownload();
    }

    @Override
    public boolean shouldRenderSubtitles() {
        return mDelegateRenderer.shouldRenderSubtitles();
    }

    @Override
    public void clear() {
        // Only the delegate is cleared: the wrapper's listener, spoken language and reported flag
        // stay. With a SubtitleFileRendererBase delegate, this also turns its streaming flag off
        // until setStreamingSubtitle(true) is called.
        mDelegateRenderer.clear();
    }

    @Override
    public boolean isStreamingSubtitle() {
        return mDelegateRenderer.isStreamingSubtitle();
    }

    @Override
    public void setStreamingSubtitle(final boolean streamingSubtitle) {
        mDelegateRenderer.setStreamingSubtitle(streamingSubtitle);
    }

    /**
     * Set the {@link OnSubtitleLanguageChangeListener}.
     * If the subtitle language is changed before calling this method, the listener is not notified
     * unless the {@link SubtitleStreamingRenderer#updateCurrentSubtitleLanguage(SubtitleLanguage)}
     * is called again.
     */
    @Override
    public void setOnSubtitleLanguageChangeListener(final OnSubtitleLanguageChangeListener languageChangeListener) {
        mLanguageChangeListener = languageChangeListener;
    }

   @Override
    public void removeOnSubtitleLanguageChangeListener() {
        mLanguageChangeListener = null;
    }

    /**
     * Returns true if current playback session is a live session.
     */
    private boolean isLiveSession() {
        try {
            // A dynamic video config counts as a live session.
            return mPlaybackExperienceController.getVideoConfig().isDynamic();
        } catch (final IllegalPlayerStateException e) {
            PlayerDLog.errorf("SubtitleRenderer: Ran into an error while fetching session type: %s", e);
            // When the player state cannot be read, the session is reported as VOD.
            return false;
        }
    }
}
