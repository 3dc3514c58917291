/*
 * Waits for a playback-launched signal before the session workflow continues. execute completes at
 * once if the signal has already arrived or the context reports playback as started. Otherwise it
 * registers on the event transport, and the first PlaybackLaunchedEvent marks the signal,
 * unregisters the task and reports success. An abort marks the signal without reporting success.
 * mSignalMutex guards the flag and the registration, and an AtomicBoolean lets success be reported
 * at most once.
 */
package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.event.PlaybackLaunchedEvent;
import com.amazon.avod.playback.session.PlaybackSession;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public class StartPlaybackSignal extends AsyncResponseBasedTask {

    /**
     * Guarded by mSignalMutex. It goes from false to true at most once and is never cleared.
     */
    private boolean mStartPlaybackSignalArrived;
    private final Object mSignalMutex;
    private final PlaybackSessionContext mPlaybackSessionContext;
    private final PlaybackSessionResources mPlaybackSessionResources;
    /**
     * Starts true; only the first getAndSet(false) sees true, so notifyTaskSuccess runs once.
     */
    private final AtomicBoolean mNotifySuccess;

    public StartPlaybackSignal(@Nonnull final PlaybackSession playbackSession,
                         @Nonnull final EventBus eventBus,
                         @Nonnull final ExceptionCallback exceptionCallback) {

        super(eventBus, exceptionCallback, playbackSession.getResources().getMediaEventReporters().getAloysiusCustomMetricsReporter());
        mStartPlaybackSignalArrived = false;
        mSignalMutex = new Object();
        mPlaybackSessionResources = playbackSession.getResources();
        mPlaybackSessionContext = playbackSession.getContext();

        /*
         * Ensures success is notified at most once.
         */
        mNotifySuccess = new AtomicBoolean(true);
    }

    @Override
    protected void execute() throws MediaException {
        synchronized (mSignalMutex) {
            // The check and the registration happen under the same lock the event handler takes.
            // An event arriving meanwhile waits until registration is done, and then finds the
            // flag unset.
            if (mStartPlaybackSignalArrived || mPlaybackSessionContext.isPlaybackStarted()) {
                callNotifySuccessOnce();
                return;
            }

            mPlaybackSessionResources.getPlaybackEventTransport().registerEventBusHandler(this);
        }
    }

    @Subscribe
    public void playbackLaunchedEvent(final PlaybackLaunchedEvent startPlaybackSignal) {
        synchronized (mSignalMutex) {
            // Duplicate events after the first are ignored; the handler has already been
            // unregistered by then.
            if (mStartPlaybackSignalArrived) {
                return;
            }

            setSignalArrived();
            callNotifySuccessOnce();
        }
    }

    @Override
    public void executeAbort() {
        synchronized (mSignalMutex) {
            // If the signal already arrived, the handler was unregistered and success may have
            // been reported, so abort has nothing left to do.
            if (mStartPlaybackSignalArrived) {
                return;
            }
            // We won't get an event in the future either, let's give up on waiting.
            setSignalArrived();
        }
    }

    private void callNotifySuccessOnce() {
        if (mNotifySuccess.getAndSet(false)) {
            notifyTaskSuccess();
        }
    }

    /**
     * It is assumed that this is called with the {@code mSignalMutex} object
     * held.
     */
    private void setSignalArrived() {
        // Throws IllegalStateException when the calling thread does not hold mSignalMutex, since
        // the flag write and the unregistration must happen atomically with the callers' checks.
        Preconditions.checkState(Thread.holdsLock(mSignalMutex),
                "setSignalArrived() must be called while holding the signal mutex!");
        mStartPlaybackSignalArrived = true;
        mPlaybackSessionResources.getPlaybackEventTransport().unregisterEventBusHandler(this);
    }
}
