/*
 * Launches playback through the ad-enabled playback manager and finishes once a
 * PrerollCompleteEvent arrives on the playback event transport. execute registers this object as a
 * handler, launches playback and returns; prerollCompleteEvent or executeAbort then completes the
 * task later. Every path checks and sets mTaskCompleted under mSignalMutex, and setSignalArrived
 * both sets the flag and unregisters the handler. When restart tracking for SSAI is on, execute
 * succeeds right after launching, and the consumed-prerolls mark in the context is never set.
 */
package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.avod.media.ads.internal.AdEnabledPlaybackManager;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsReporter;
import com.amazon.avod.playback.event.PrerollCompleteEvent;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import javax.annotation.Nonnull;

/**
 * This task begins playing the preroll and waits for the {@link PrerollCompleteEvent} event.
 */
public class ConsumePrerolls extends AsyncResponseBasedTask {

    /**
     * Guarded by mSignalMutex; once it is true, execute, the event handler and executeAbort all
     * return without acting.
     */
    private boolean mTaskCompleted = false;
    private final Object mSignalMutex = new Object();
    private final PlaybackSessionResources mPlaybackSessionResources;
    private final PlaybackSessionContext mPlaybackSessionContext;
    private final boolean mShouldTrackRestartForSsai;

    /**
     * Takes the metrics reporter directly; the public constructor reads it from the resources.
     */
    ConsumePrerolls(@Nonnull final EventBus eventBus,
                    @Nonnull final ExceptionCallback exceptionCallback,
                    @Nonnull final PlaybackSessionResources playbackSessionResources,
                    @Nonnull final PlaybackSessionContext playbackSessionContext,
                    final boolean shouldTrackRestartForSsai,
                    @Nonnull final AloysiusCustomMetricsReporter aloysiusCustomMetricsReporter) {
        super(eventBus, exceptionCallback, aloysiusCustomMetricsReporter);
        mPlaybackSessionResources = Preconditions.checkNotNull(playbackSessionResources, "playbackSessionResources");
        mPlaybackSessionContext = Preconditions.checkNotNull(playbackSessionContext, "playbackSessionContext");
        mShouldTrackRestartForSsai = shouldTrackRestartForSsai;
    }
    
    public ConsumePrerolls(@Nonnull final EventBus eventBus,
            @Nonnull final ExceptionCallback exceptionCallback,
            @Nonnull final PlaybackSessionResources playbackSessionResources,
            @Nonnull final PlaybackSessionContext playbackSessionContext,
            final boolean shouldTrackRestartForSsai) {
        this(eventBus, exceptionCallback, playbackSessionResources, playbackSessionContext,
                shouldTrackRestartForSsai,
                playbackSessionResources.getMediaEventReporters().getAloysiusCustomMetricsReporter());
    }

    /**
     * First register for the preroll complete event and then start playback on the primary player. When the launch succeeds a {@link
     * PrerollCompleteEvent} is delivered and the task is completed.
     */
    @Override
    protected void execute() throws MediaException {
        // The lock is held through registration and launch, so an event handled on another thread
        // waits until execute has finished its branch.
        synchronized (mSignalMutex) {
            if (mTaskCompleted) {
                return;
            }

            // Cases: with tracking off and prerolls already consumed, the task succeeds without
            // launching. With tracking off and prerolls not consumed, it launches and waits for
            // the event. With tracking on, it launches and succeeds at once.
            if (!mShouldTrackRestartForSsai && mPlaybackSessionContext.hasConsumedPrerolls()) {
                // Prerolls have already been consumed and restart is not tracked for SSAI,
                // so there is no need to consume prerolls again.
                PlayerDLog.warnf("ConsumePrerolls executed after prerolls have been consumed, notifying task success.");
                setSignalArrived();
                notifyTaskSuccess();
                return;
            }

            // Registering before the launch keeps an event raised by the launch from being missed.
            mPlaybackSessionResources.getPlaybackEventTransport().registerEventBusHandler(this);
            // A null manager throws NullPointerException, which run does not catch because it is
            // not a MediaException.
            final AdEnabledPlaybackManager adEnabledPlaybackManager = Preconditions.checkNotNull(mPlaybackSessionContext.getAdEnabledPlaybackManager(),
                "adEnabledPlaybackManager");
            adEnabledPlaybackManager.launchPlayback();

            // When a playback session restart is tracked for SSAI content, prerolls are assumed
            // not to be presented again, so the task completes as success right away.
            if (mShouldTrackRestartForSsai) {
                setSignalArrived();
                notifyTaskSuccess();
            }
        }
    }

    @Subscribe
    public void prerollCompleteEvent(final PrerollCompleteEvent event) {
        synchronized (mSignalMutex) {
            if (mTaskCompleted) {
                return;
            }

            setSignalArrived();
            notifyTaskSuccess();
            // Consumption is recorded only in untracked mode, which is what lets a later untracked
            // run take the early-success branch.
            if (!mShouldTrackRestartForSsai) {
                mPlaybackSessionContext.notifyConsumedPrerolls();
            }
        }
    }

    /**
     * Marks the task done and unregisters without notifying. The base abort then reports success,
     * and any late event is ignored.
     */
    @Override
    public void executeAbort() {
        synchronized (mSignalMutex) {
            if (mTaskCompleted) {
                return;
            }

            setSignalArrived();
        }
    }

    private void setSignalArrived() {
        // Callers must already hold the lock; otherwise IllegalStateException is thrown before any
        // state changes.
        Preconditions.checkState(Thread.holdsLock(mSignalMutex),
                "setSignalArrived() must be called while holding the signal mutex!");
        mTaskCompleted = true;
        mPlaybackSessionResources.getPlaybackEventTransport().unregisterEventBusHandler(this);
    }
}
