/*
 * Tears down a playback session in three fixed phases, timed by an injectable ticker: a subclass
 * pre-phase, the content-session termination, and a subclass post-phase. The default middle phase
 * shuts down the content event adapter, closes the playback engine, ends the content session,
 * releases event reporters, resumes any downloads the session paused and lifts the
 * background-download restriction. Two flags steer it: one tells the engine whether to keep
 * reusable components, and the other says whether the session is ending for a restart.
 */
package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.player.VideoPlaybackEngine;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.userdownload.PauseToken;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Ticker;
import com.google.common.eventbus.EventBus;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Will terminate any active playback session.
 */
public abstract class BasicTeardownTask extends SimpleTask {

    /**
     * If set to true the implementation of executeContentSessionTerminationTasks() is expected to retain all reusable objects in a way they can be
     * reused.
     */
    private final boolean mShouldRetainReusableComponents;

    /**
     * Indicates that playback session is being restarted.
     */
    private final boolean mIsRestarting;

    protected final PlaybackSessionResources mPlaybackSessionResources;

    protected final PlaybackSessionContext mPlaybackSessionContext;

    protected final MediaException mTerminationCause;

    /**
     * Only used to time execute for the closing log line.
     */
    private final Ticker mTicker;

    /**
     * Delegates with the Android ticker as the clock.
     */
    public BasicTeardownTask(@Nonnull final EventBus eventBus,
                             @Nonnull final ExceptionCallback exceptionCallback,
                             @Nonnull final PlaybackSessionResources playbackSessionResources,
                             @Nonnull final PlaybackSessionContext playbackSessionContext,
                             final boolean shouldRetainReusableComponents,
                             @Nullable final MediaException terminationCause,
                             final boolean isRestarting) {
        this(eventBus, exceptionCallback,
                playbackSessionResources, playbackSessionContext,
                shouldRetainReusableComponents, Tickers.androidTicker(),
                terminationCause, isRestarting);
    }

    BasicTeardownTask(@Nonnull final EventBus eventBus,
                      @Nonnull final ExceptionCallback exceptionCallback,
                      @Nonnull final PlaybackSessionResources playbackSessionResources,
                      @Nonnull final PlaybackSessionContext playbackSessionContext,
                      final boolean shouldRetainReusableComponents,
                      @Nonnull final Ticker ticker,
                      @Nullable final MediaException terminationCause, final boolean isRestarting) {
        super(eventBus, exceptionCallback, null);
        mPlaybackSessionResources = Preconditions.checkNotNull(playbackSessionResources, "playbackSessionResources");
        mPlaybackSessionContext = Preconditions.checkNotNull(playbackSessionContext, "playbackSessionContext");
        mShouldRetainReusableComponents = shouldRetainReusableComponents;
        mTicker = Preconditions.checkNotNull(ticker, "ticker");
        // May be null; it is stored unchecked for subclasses to read.
        mTerminationCause = terminationCause;
        mIsRestarting = isRestarting;
    }

    /**
     * Final so the phase order cannot change. A MediaException from any phase skips the later
     * phases and the closing log line, and propagates to the caller.
     */
    @Override
    protected final void execute() throws MediaException {
        PlayerDLog.logf("Closing playback session.");
        // The stopwatch reads mTicker, so a supplied ticker controls the reported duration.
        final Stopwatch stopwatch = Stopwatch.createStarted(mTicker);
        executePreContentSessionTerminationTasks();
        executeContentSessionTerminationTasks();
        executePostContentSessionTerminationTasks();
        PlayerDLog.logf("Closed playback session in %s.", new TimeSpan(stopwatch.stop()));
    }

    /**
     * A subclass that overrides this replaces every step below unless it calls super.
     */
    protected void executeContentSessionTerminationTasks() throws MediaException {
        mPlaybackSessionResources.getContentEventAdapter().shutdown();

        final VideoPlaybackEngine videoPlaybackEngine = mPlaybackSessionContext.getPlaybackEngine();
        // The engine and the session may each be absent, and each is closed only if present.
        if (videoPlaybackEngine != null) {
            final VideoSpecification videoSpecification = mPlaybackSessionContext.getVideoSpec();
            // Only a live stream keeps its content cached; a missing spec counts as not live.
            final boolean shouldKeepContentInCache = videoSpecification != null && videoSpecification.isLiveStream();
            videoPlaybackEngine.close(mShouldRetainReusableComponents, shouldKeepContentInCache);
        }

        final ContentSession session = mPlaybackSessionContext.getContentSession();
        if (session != null) {
            // The argument is the inverse of the restart flag: a restart calls end(false), and a
            // final teardown calls end(true).
            session.end(!mIsRestarting);
        }

        mPlaybackSessionResources.getEventReporter().releaseAll();

        // If there's a paused downloads token, that means our playback session had paused
        // downloads.  It's now appropriate to resume the downloads.
        final PauseToken downloadsPausedToken = mPlaybackSessionContext.getDownloadsPausedToken();
        // A null token means this session paused no downloads, so nothing is resumed.
        if (downloadsPausedToken != null) {
            mPlaybackSessionResources.getDownloadManager().resume(downloadsPausedToken);
        }

        // Runs whether or not a token was present.
        mPlaybackSessionResources.getDownloadService().restrictBackgroundDownloads(false);
    }

    protected abstract void executePreContentSessionTerminationTasks()
        throws MediaException;

    protected abstract void executePostContentSessionTerminationTasks()
        throws MediaException;
}
