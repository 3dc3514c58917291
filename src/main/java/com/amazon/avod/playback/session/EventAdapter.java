/*
 * Listens for player events on a playback event transport's bus and turns them into calls on a
 * listener proxy and the owning player. A forwarding flag gates most handlers. The flag is cleared
 * when a RestartBeginEvent arrives and set again by the next PlaybackStartEvent. While it is
 * clear, events from the restarting pipeline are dropped, but the status, time, seek, pause,
 * resume, prepared, error and restart handlers run regardless. A restart's begin handler stores
 * its cause, and onRestartEnd reads that cause to choose its report: audio-track completion, a
 * reposted buffer-stop or seek-end event, or closing the buffer span opened at the restart's
 * begin. Two one-shot flags limit the initial-loading start and the playback start to one report
 * each for the adapter's lifetime.
 */
package com.amazon.avod.playback.session;

import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.error.MediaInternalErrorCode;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusStallEventReporter;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.AutoEvalPlayerPerformanceEvaluator;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.playback.config.DeviceRebootErrorConfig;
import com.amazon.avod.playback.config.EventAdapterConfig;
import com.amazon.avod.playback.event.AudioQualityChangeEvent;
import com.amazon.avod.playback.event.LiveTimeWindowRestrictedEvent;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.amazon.avod.playback.event.PlaybackMetadataAvailableEvent;
import com.amazon.avod.playback.event.PlaybackRightsValidatedEvent;
import com.amazon.avod.playback.event.VideoQualityChangeEvent;
import com.amazon.avod.playback.event.playback.AdCompletedEvent;
import com.amazon.avod.playback.event.playback.AdStartEvent;
import com.amazon.avod.playback.event.playback.BufferStartEvent;
import com.amazon.avod.playback.event.playback.BufferStatusEvent;
import com.amazon.avod.playback.event.playback.BufferStopEvent;
import com.amazon.avod.playback.event.playback.FatalPlaybackErrorEvent;
import com.amazon.avod.playback.event.playback.InitialLoadingEvent;
import com.amazon.avod.playback.event.playback.PauseEvent;
import com.amazon.avod.playback.event.playback.PlaybackCompletedEvent;
import com.amazon.avod.playback.event.playback.PlaybackLoadedEvent;
import com.amazon.avod.playback.event.playback.PlaybackNeedsTerminationEvent;
import com.amazon.avod.playback.event.playback.PlaybackStartEvent;
import com.amazon.avod.playback.event.playback.PlaybackStopEvent;
import com.amazon.avod.playback.event.playback.ResumeEvent;
import com.amazon.avod.playback.event.playback.RetriablePlaybackErrorEvent;
import com.amazon.avod.playback.event.playback.SeekEndEvent;
import com.amazon.avod.playback.event.playback.SeekStartEvent;
import com.amazon.avod.playback.event.playback.SeekUpdateEvent;
import com.amazon.avod.playback.event.playback.StatusEvent;
import com.amazon.avod.playback.event.playback.TimeDataChangeEvent;
import com.amazon.avod.playback.event.playback.VideoAspectRatioChangeEvent;
import com.amazon.avod.playback.hfr.HighFrameRatePlayerPerformanceEvaluator;
import com.amazon.avod.playback.player.actions.SeekAction;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Event adapter handles delivering player events to the AmazonVideoPlayer
 * and the PlaybackListener. These events include status events, restart events
 * (audio track and format changes), seek events, etc.
 */
class EventAdapter {
    /**
     * Player that receives lifecycle notifications (started, prepared, completed, error, restart
     * begin and end, seek end, termination) and supplies the current position for contexts built
     * without an event timestamp.
     */
    private final AmazonVideoPlayer mOwner;
    private final EventAdapterConfig mConfig;
    private final BaseDrmSystem mDrmSystem;
    private final PlaybackListenerProxy mListenerProxy;
    private final PlaybackEventTransport mPlaybackEventTransport;
    private final DeviceRebootErrorConfig mDeviceRebootErrorConfig;
    private final HighFrameRatePlayerPerformanceEvaluator mHighFrameRatePlayerPerformanceEvaluator;
    private final AutoEvalPlayerPerformanceEvaluator mAutoEvalPlayerPerformanceEvaluator;
    /**
     * True from construction. Cleared by handleRestartBeginEvent and set again only in
     * handlePlaybackStartEvent. A fatal error during a restart ends the restart but leaves this
     * false.
     */
    private boolean mForwardPlaybackEvents;
    /**
     * Never reset in this class, so later InitialLoadingEvents, such as those during a restart,
     * open no further INITIAL_LOADING buffer span.
     */
    private boolean mHasSentInitialLoadingEvent;
    /**
     * Never reset. Besides keeping the start report to one, it lets
     * shouldHandlePlaybackCompletedEvent refuse completion that arrives before any start, unless
     * config allows it.
     */
    private boolean mHasSentPlaybackStartEvent;

    // The cause of the current restart; its type decides what is reported when the restart ends.
    private PlaybackRestartEvent mPlaybackRestartEvent;

    /**
     * Subscribes this instance to the transport's event bus during construction. The two
     * evaluators and the config are null-checked and throw NullPointerException with the given
     * names. The other arguments are stored without checks. Forwarding starts enabled, so events
     * pass before any restart has begun.
     */
    EventAdapter(final BaseDrmSystem drmSystem,
                 final PlaybackListenerProxy listenerProxy,
                 final PlaybackEventTransport playbackEventTransport,
                 final AmazonVideoPlayer owner,
                 final DeviceRebootErrorConfig deviceRebootErrorConfig,
                 @Nonnull final HighFrameRatePlayerPerformanceEvaluator hfrEvaluator,
                 @Nonnull final AutoEvalPlayerPerformanceEvaluator autoEvalPlayerPerformanceEvaluator,
                 @Nonnull final EventAdapterConfig config) {
        this.mDrmSystem = drmSystem;
        this.mListenerProxy = listenerProxy;
        this.mPlaybackEventTransport = playbackEventTransport;
        this.mPlaybackEventTransport.registerEventBusHandler(this);
        this.mOwner = owner;
        this.mDeviceRebootErrorConfig = deviceRebootErrorConfig;
        this.mHighFrameRatePlayerPerformanceEvaluator = Preconditions.checkNotNull(hfrEvaluator, "highFrameRatePlayerPerformanceEvaluator");
        this.mAutoEvalPlayerPerformanceEvaluator = Preconditions.checkNotNull(autoEvalPlayerPerformanceEvaluator, "autoEvalPlayerPerformanceEvaluator");
        this.mForwardPlaybackEvents = true;
        this.mConfig = Preconditions.checkNotNull(config, "eventAdapterConfig");
    }

    /**
     * The status event handler runs regardless of whether playback events are being forwarded.
     *
     * @param statusEvent The status update event.
     */
    @Subscribe
    public void handleStatusEvent(@Nonnull final StatusEvent statusEvent) {
        Preconditions.checkNotNull(statusEvent, "StatusEvent");

        // Every status event feeds both evaluators before the time update. The high-frame-rate
        // evaluator gets the timestamp and renderer data, while the auto-eval evaluator gets the
        // whole event.
        this.mHighFrameRatePlayerPerformanceEvaluator.processPerformanceData(statusEvent.getEventTimeStamp(), statusEvent.getRendererPerformanceData());
        this.mAutoEvalPlayerPerformanceEvaluator.processPerformanceData(statusEvent);

        // TimeUnit conversion from nanoseconds to milliseconds truncates: a last rendered
        // timestamp of 1,234,567,890 ns is reported as 1234 ms.
        mListenerProxy.onTimeDataChange(
                TimeUnit.MILLISECONDS.convert(statusEvent.getLastRenderedTimestampInNanoseconds(), TimeUnit.NANOSECONDS));
    }

    /**
     * Notifies the client that the time data changed.
     */
    @Subscribe
    public void handleTimeDataChangeEvent(@Nonnull final TimeDataChangeEvent timeDataChangeEvent) {
        Preconditions.checkNotNull(timeDataChangeEvent, "timeDataChangeEvent");
        // The position is passed through as given, with no unit conversion, unlike the status
        // handler above.
        mListenerProxy.onTimeDataChange(timeDataChangeEvent.getPlaybackCurrentPosition());
    }

    @Subscribe
    public void handleInitialLoadingEvent(final InitialLoadingEvent initialLoadingEvent) {
        if (!mHasSentInitialLoadingEvent) {
            // The null third argument leaves out the buffering analysis, which only
            // handleBufferStartEvent supplies.
            mListenerProxy.sendBufferStartEvent(PlaybackBufferEventType.INITIAL_LOADING, getEventContext(initialLoadingEvent), null);
            mHasSentInitialLoadingEvent = true;
        }
    }

    @Subscribe
    public void handlePlaybackStartEvent(final PlaybackStartEvent startEvent) {
        if(!mHasSentPlaybackStartEvent) {
            PlaybackEventContext context = getEventContext(startEvent);
            // Closes the INITIAL_LOADING span that handleInitialLoadingEvent opened. The listener
            // is then told of the start and the HDR state, and the owner is notified last.
            mListenerProxy.sendBufferEndEvent(PlaybackBufferEventType.INITIAL_LOADING, context);
            mListenerProxy.onStart(context);
            mListenerProxy.onDynamicRangeChange(startEvent.isHdr());
            mOwner.notifyStartedHelper();
            mHasSentPlaybackStartEvent = true;
        }

        // A start while forwarding is off means the restarted pipeline is playing. The restart is
        // ended as successful first, and only then is forwarding switched back on.
        if(!mForwardPlaybackEvents){
            onRestartEnd(true /* successfulRestart */);
            mForwardPlaybackEvents = true;
        }
    }

    /**
     * Requires mPlaybackRestartEvent to have been set by handleRestartBeginEvent, or getType
     * throws. The owner is notified before any listener report. Audio-track types and unlisted
     * types fall through to close a buffer span, while both audio-adaptation types post an event
     * and return early.
     */
    private void onRestartEnd(final boolean successfulRestart) {
        mOwner.onRestartEnd(successfulRestart);
        final PlaybackRestartEvent.PlaybackRestartType type = mPlaybackRestartEvent.getType();
        switch(type) {
            // Audio track change restart ends
            case AUDIO_FORMAT_CHANGE:
            case AUDIO_TRACK_CHANGE:
            case AUDIO_TRACK_AND_AUDIO_FORMAT_CHANGE: {
                // A successful restart maps to Status.SUCCESS and a failed one (from the fatal
                // error handler) to Status.FAILURE. Execution then continues to the buffer-end
                // call below.
                mListenerProxy.onAudioTrackChangeCompleted(
                        successfulRestart ? AudioTrackChangeListener.Status.SUCCESS : AudioTrackChangeListener.Status.FAILURE);
                break;
            }
            // Buffering restart ends
            case AUDIO_ADAPTATION_RESTART_BUFFER: {
                // No buffer span was opened for this type at restart begin. The end is therefore
                // reported by posting a BufferStopEvent at the current position, marked as outside
                // the cached region, onto the bus, where handleBufferStopEvent and other
                // subscribers receive it.
                mPlaybackEventTransport.postEvent(
                        new BufferStopEvent(
                                TimeSpan.fromMilliseconds(mOwner.getCurrentPosition()),
                                false)
                );
                return;
            }
            // Seek restart ends
            case AUDIO_ADAPTATION_RESTART_SEEK: {
                // Reports the restart as a seek. It runs from the position saved when the restart
                // was requested to the current position, with the AUDIO_TRACK_RECREATION cause.
                // handleSeekEndEvent then notifies the owner and closes a SEEK span.
                mPlaybackEventTransport.postEvent(
                        new SeekEndEvent(TimeSpan.fromMilliseconds(mPlaybackRestartEvent.getTimeBeforeRestartMillis()),
                                TimeSpan.fromMilliseconds(mOwner.getCurrentPosition()),
                                false,
                                SeekAction.SeekCause.AUDIO_TRACK_RECREATION.name(),
                                TimeSpan.fromMilliseconds(mOwner.getCurrentPosition()))
                );
                return;
            }
            default: {
                break;
            }
        }

        // Closes the span opened at the end of handleRestartBeginEvent. Both ends use the same map
        // lookup on the stored type, so the buffer types match. The context carries the player
        // position, not an event timestamp.
        mListenerProxy.sendBufferEndEvent(
                AloysiusStallEventReporter.PLAYBACK_RESTART_TYPE_TO_BUFFER_TYPE_MAP.get(type),
                new PlaybackEventContext(mOwner.getCurrentPosition()));
    }

    @Subscribe
    public void handlePlaybackStopEvent(final PlaybackStopEvent playbackStopEvent) {
        // A stop that arrives while a restart is in progress is not passed to the listener.
        if (mForwardPlaybackEvents) {
            mListenerProxy.onStop(getEventContext(playbackStopEvent));
        }
    }

    @Subscribe
    public void handleSeekStartEvent(final SeekStartEvent seekStartEvent) {
        // The seek cause travels in the context. A SEEK buffer span is opened only when the target
        // lies outside the cached region, but onSeekStart is always sent.
        PlaybackEventContext context = getEventContext(seekStartEvent, seekStartEvent.getSeekCause());
        if (!seekStartEvent.isInCachedRegion()) {
            mListenerProxy.sendBufferStartEvent(PlaybackBufferEventType.SEEK, context, null);
        }
        mListenerProxy.onSeekStart(seekStartEvent.getTargetTime(), context);
        // The auto-eval evaluator is told playback stopped, just as for a pause.
        mAutoEvalPlayerPerformanceEvaluator.onPlaybackStop();
    }

    @Subscribe
    public void handleSeekUpdateEvent(final SeekUpdateEvent seekUpdateEvent) {
        PlaybackEventContext context = getEventContext(seekUpdateEvent);
        // Only changes of cached state send anything. Leaving the cache mid-seek opens a SEEK span
        // and entering it closes one. For example, a seek that starts inside the cache, leaves it,
        // and ends outside it opens its span here and closes it in handleSeekEndEvent.
        if (seekUpdateEvent.wasInCachedRegion() && !seekUpdateEvent.isNowInCachedRegion()) {
            mListenerProxy.sendBufferStartEvent(PlaybackBufferEventType.SEEK, context, null);
        } else if (!seekUpdateEvent.wasInCachedRegion() && seekUpdateEvent.isNowInCachedRegion()) {
            mListenerProxy.sendBufferEndEvent(PlaybackBufferEventType.SEEK, context);
        }
    }

    @Subscribe
    public void handleSeekEndEvent(final SeekEndEvent seekEndEvent) {
        // The owner hears of the seek end before the buffer span is closed and before the
        // listener's onSeekEnd.
        mOwner.onSeekEnd();
        PlaybackEventContext context = getEventContext(seekEndEvent, seekEndEvent.getSeekCause());
        if (!seekEndEvent.isInCachedRegion()) {
            mListenerProxy.sendBufferEndEvent(PlaybackBufferEventType.SEEK, context);
        }
        mListenerProxy.onSeekEnd(context);
    }

    @Subscribe
    public void handlePauseEvent(final PauseEvent pauseEvent) {
        mListenerProxy.onPause(getEventContext(pauseEvent));
        mAutoEvalPlayerPerformanceEvaluator.onPlaybackStop();
    }

    @Subscribe
    public void handleResumeEvent(final ResumeEvent resumeEvent) {
        mListenerProxy.onResume(getEventContext(resumeEvent));
    }

    @Subscribe
    public void handleBufferStartEvent(final BufferStartEvent bufferStartEvent) {
        if (mForwardPlaybackEvents) {
            // Stalls inside the cached region are not reported as buffering. This is the only
            // handler that passes the event's buffering analysis to the listener.
            if (!bufferStartEvent.isInCachedRegion()) {
                mListenerProxy.sendBufferStartEvent(PlaybackBufferEventType.UNEXPECTED,
                                                    getEventContext(bufferStartEvent), bufferStartEvent.getBufferingAnalysis());
            }
        }
    }

    @Subscribe
    public void handleBufferStopEvent(final BufferStopEvent bufferStopEvent) {
        if (mForwardPlaybackEvents) {
            if (!bufferStopEvent.isInCachedRegion()) {
                mListenerProxy.sendBufferEndEvent(PlaybackBufferEventType.UNEXPECTED, getEventContext(bufferStopEvent));
            }
        }
    }

    @Subscribe
    public void handleBufferStatusEvent(final BufferStatusEvent bufferStatusEvent) {
        // Progress is sent on every status while forwarding. The cached-state changes here run
        // opposite to the seek update: entering the cache closes an UNEXPECTED span and leaving it
        // opens one.
        if (mForwardPlaybackEvents) {
            mListenerProxy.onBufferProgress(bufferStatusEvent.getProgressPercent());
            if (!bufferStatusEvent.wasInCachedRegion() && bufferStatusEvent.isNowInCachedRegion()) {
                mListenerProxy.sendBufferEndEvent(PlaybackBufferEventType.UNEXPECTED, getEventContext(bufferStatusEvent));
            } else if (bufferStatusEvent.wasInCachedRegion() && !bufferStatusEvent.isNowInCachedRegion()) {
                mListenerProxy.sendBufferStartEvent(PlaybackBufferEventType.UNEXPECTED, getEventContext(bufferStatusEvent), null);
            }
        }
    }

    @Subscribe
    public void handleAudioQualityChangeEvent(final AudioQualityChangeEvent audioQualityChangeEvent) {
        if (mForwardPlaybackEvents) {
            mListenerProxy.onAudioQualityChanged(audioQualityChangeEvent.getBitrate(),
                                                 audioQualityChangeEvent.getAudioFormat(),
                                                 getEventContext(audioQualityChangeEvent));
        }
    }

    @Subscribe
    public void handleVideoQualityChangeEvent(final VideoQualityChangeEvent videoQualityChangeEvent) {
        if (mForwardPlaybackEvents) {
            mListenerProxy.onVideoQualityChanged(videoQualityChangeEvent.getBitrate(),
                                                 videoQualityChangeEvent.getResolution(),
                                                 videoQualityChangeEvent.getAvailableResolutions(),
                                                 getEventContext(videoQualityChangeEvent));
        }
    }

    @Subscribe
    public void handleVideoAspectRatioChangeEvent(@Nonnull final VideoAspectRatioChangeEvent videoAspectRatioChangeEvent) {
        if (mForwardPlaybackEvents) {
            // The aspect ratio goes to the owner's playback experience controller, not to the
            // listener.
            mOwner.getPlaybackExperienceController().changePictureAspectRatio(videoAspectRatioChangeEvent.getAspectRatio());
        }
    }

    @Subscribe
    public void handleAdStartEvent(final AdStartEvent adStartEvent) {
        if (mForwardPlaybackEvents) {
            mListenerProxy.onAdPlaybackPlaying();
        }
    }

    @Subscribe
    public void handleAdCompletedEvent(final AdCompletedEvent adCompletedEvent) {
        if (mForwardPlaybackEvents) {
            mListenerProxy.onAdPlaybackCompleted();
        }
    }

    @Subscribe
    public void handlePlaybackMetadataAvailableEvent(final PlaybackMetadataAvailableEvent playbackMetadataAvailableEvent) {
        // The reboot-error config can let content metadata through even while a restart has
        // forwarding switched off.
        if (mDeviceRebootErrorConfig.shouldForwardPlaybackMetadataAvailableEventDuringRestart() || mForwardPlaybackEvents) {
            mListenerProxy.onContentMetadataAvailable(playbackMetadataAvailableEvent.getAvailableResolutions(),
                                                      playbackMetadataAvailableEvent.getVideoFramerateFps());
        }
    }

    @Subscribe
    public void handlePreparedEvent(final PlaybackLoadedEvent playbackLoadedEvent) {
        // Runs whether or not events are being forwarded.
        mOwner.onPrepared();
    }

    @Subscribe
    public void handleErrorEvent(final FatalPlaybackErrorEvent errorEvent) {
        MediaException initialException = errorEvent.getPlaybackException();
        // The DRM system may swap the exception for another one. The translated exception decides
        // the reported error, while the original is passed to terminate.
        final MediaException exception = mDrmSystem.handlePossibleAutoResetException(initialException);
        PlayerDLog.errorf("MediaException caught!  initial exception: %s, translated to: %s", initialException, exception);

        // A restart in progress is reported as failed before the error notification. Forwarding
        // stays off afterwards.
        if (!mForwardPlaybackEvents) {
            onRestartEnd(false /* successfulRestart */);
        }

        mOwner.notifyErrorHelper(mDeviceRebootErrorConfig.getPlaybackError(exception));
        mOwner.terminate(false, initialException);
    }

    @Subscribe
    public void handleErrorEvent(@Nonnull final PlaybackNeedsTerminationEvent event) {
        Preconditions.checkNotNull(event, "event");

        // Terminates without notifying an error and without ending any restart in progress.
        PlayerDLog.logf("terminating playback based on PlaybackNeedsTerminationEvent with cause %s", event.getCause());
        mOwner.terminate(false, event.getCause());
    }

    @Subscribe
    public void handleErrorEvent(final RetriablePlaybackErrorEvent errorEvent) {
        MediaException exception = errorEvent.getPlaybackException();
        MediaInternalErrorCode errorCode = exception.getErrorCode();

        // Only these three connection-related buffering codes are passed to the owner. Any other
        // retriable error is ignored by this handler.
        if (errorCode == PlaybackException.PlaybackError.CONTENT_BUFFERING_NO_DATA_CONNECTION ||
                errorCode == PlaybackException.PlaybackError.PLAYBACK_CONTENT_BUFFERING_CONNECTION_RESTRICTED ||
                errorCode == PlaybackException.PlaybackError.DOWNLOAD_CONTENT_BUFFERING_CONNECTION_RESTRICTED) {
            mOwner.onContentBufferingError(exception, errorCode);
        }
    }

    @Subscribe
    public void handleCompletedEvent(final PlaybackCompletedEvent completedEvent) {
        // Completion needs forwarding on and either a prior start or config permission. When both
        // jitter options are enabled, a close-driven completion is checked first. In either jitter
        // case the listener receives onEventEnd instead of the owner's completion notification.
        if (mForwardPlaybackEvents && shouldHandlePlaybackCompletedEvent()) {
            if (mConfig.shouldJitterClosePlayerSignal() && completedEvent.isPlayerCloseDriven()) {
                PlayerDLog.errorf("Jittering playback completed based on close player signal");
                mListenerProxy.onEventEnd();
            // The last frame of a live stream in a static manifest is reported as an event end
            // rather than as playback completion.
            } else if (mConfig.shouldJitterStaticManifestEnd() &&
                    !completedEvent.getContext().getManifest().isDynamic() &&
                    completedEvent.getContext().getSpecification().isLiveStream()) {
                PlayerDLog.errorf("Jittering playback completed based on last frame in static live manifest");
                mListenerProxy.onEventEnd();
            } else {
                mOwner.notifyCompletedHelper();
            }
        }
    }

    @Subscribe
    public void handleRequestRestartEvent(final PlaybackRestartEvent playbackRestartEvent) {
        // Only passes the request on. The adapter's own restart state changes when a
        // RestartBeginEvent arrives.
        mOwner.restart(playbackRestartEvent);
    }

    @Subscribe
    public void handleLiveTimeWindowRestrictedEvent(final LiveTimeWindowRestrictedEvent liveTimeWindowRestrictedEvent) {
        if (mForwardPlaybackEvents) {
            // The window duration is passed in milliseconds, as the event's getter names it.
            mListenerProxy.onTimeWindowRestricted(liveTimeWindowRestrictedEvent.getDurationMillis());
        }
    }

    @Subscribe
    public void handlePlaybackRightsValidatedEvent(@Nonnull final PlaybackRightsValidatedEvent playbackRightsValidatedEvent) {
        if (mForwardPlaybackEvents) {
            mListenerProxy.onPlaybackRightsValidated(playbackRightsValidatedEvent.getPlaybackAuthorityId(),
                                                     playbackRightsValidatedEvent.getSessionToken());
        }
    }

    @Subscribe
    public void handleRestartBeginEvent(@Nonnull final RestartBeginEvent restartBeginEvent) {
        PlayerDLog.logf("Event adapter received RestartBeginEvent of type " + restartBeginEvent.getCause().getTypeString());
        // Cleared first, so gated handlers drop events from this point until onRestartEnd runs
        // from a playback start.
        mForwardPlaybackEvents = false;
        this.mOwner.onRestartBegin();
        // Kept for onRestartEnd, which decides from its type how the end is reported.
        this.mPlaybackRestartEvent = restartBeginEvent.getCause();

        switch(this.mPlaybackRestartEvent.getType()) {
            // Audio track change restart begins
            case AUDIO_FORMAT_CHANGE:
            case AUDIO_TRACK_CHANGE:
            case AUDIO_TRACK_AND_AUDIO_FORMAT_CHANGE: {
                List<String> oldSelectedTrackIds = restartBeginEvent.getOldSpec().getAudioTrackIds();
                List<String> newSelectedTrackIds = restartBeginEvent.getNewSpec().getAudioTrackIds();

                // Only the first ID of each list is reported, and an empty list becomes absent.
                // For example, old ["a","b"] with new [] gives Optional.of("a") and absent.
                Optional<String> oldAudioTrackId = (oldSelectedTrackIds.size() == 0) ?
                        Optional.<String>absent() : Optional.of(oldSelectedTrackIds.get(0));
                Optional<String> newAudioTrackId = (newSelectedTrackIds.size() == 0) ?
                        Optional.<String>absent() : Optional.of(newSelectedTrackIds.get(0));

                mListenerProxy.onAudioTrackChangeStarted(oldAudioTrackId, newAudioTrackId);
                break;
            }
            // Seek restart begins
            case AUDIO_ADAPTATION_RESTART_SEEK: {
                // No buffer span is opened for this type. onRestartEnd reports its end by posting
                // a SeekEndEvent instead.
                return;
            }
            // Buffering restart begins
            case AUDIO_ADAPTATION_RESTART_BUFFER: {
                // No span is opened here either. onRestartEnd posts a BufferStopEvent for this
                // type instead.
                return;
            }
            default: /* NO-OP */
        }

        // Reached for audio-track changes and for any type not listed above. It opens the span
        // that onRestartEnd closes, keyed by the same map lookup and positioned at the player's
        // current position.
        this.mListenerProxy.sendBufferStartEvent(
                AloysiusStallEventReporter.PLAYBACK_RESTART_TYPE_TO_BUFFER_TYPE_MAP.get(this.mPlaybackRestartEvent.getType()),
                new PlaybackEventContext(this.mOwner.getCurrentPosition()),
                null);
    }

    /**
     * Builds a context from the event's own timestamp in milliseconds, not the player position.
     */
    private PlaybackEventContext getEventContext(final PlaybackEvent event) {
        return new PlaybackEventContext(event.getEventTimeStamp().getTotalMilliseconds());
    }

    /**
     * Same as above but adds the seek cause, which may be null.
     */
    private PlaybackEventContext getEventContext(final PlaybackEvent event, @Nullable final String seekCause) {
        return new PlaybackEventContext(event.getEventTimeStamp().getTotalMilliseconds(), seekCause);
    }

    private boolean shouldHandlePlaybackCompletedEvent() {
        // True when config allows completion before start, or once handlePlaybackStartEvent has
        // sent its first start.
        return (mConfig.shouldHandlePlaybackCompletedEventBeforePlaybackStartEvent() || mHasSentPlaybackStartEvent);
    }
}
