/*
 * Translates callbacks from a Sye player into playback-listener calls, event-bus posts and
 * Aloysius reporter calls, and runs the startup watchdogs and CDN failover that go with them.
 * Player state changes arrive in onStateChange, which uses the flags mHasLoaded, mHasStarted and
 * mInterrupted so that the initial-loading buffer, playback start, pause, resume and
 * unexpected-buffer events each fire only in their phase. onPlaybackStateChangedBy records a user
 * seek or pause, and the next state change reads it to end the seek and close the spinner. The
 * egress and frontend contact flags, set by onEgressContact and onFrontendSuccess, decide whether
 * an AIS signal, a watchdog expiry or exhausted CDNs is treated as a startup error or a playback
 * error. onError jumps to live, falls back to stereo, or asks the domain selector to switch CDN
 * and resumes on the executor after a delay. onTimeToFirstFrame emits the one-time start sequence
 * and the resource validation.
 */
package com.amazon.avod.playback.sye.listeners;

import com.amazon.avod.ads.api.live.FlushMetadataMessage;
import com.amazon.avod.ads.api.live.LiveAdEndInfo;
import com.amazon.avod.content.event.LiveStreamingRestartEvent;
import com.amazon.avod.core.Framework;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetadataEvent;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlaybackReporter;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.service.pesv2.PlaybackEventServiceV2Config;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.event.playback.AudioTrackChangeEvent;
import com.amazon.avod.playback.event.playback.BufferStartEvent;
import com.amazon.avod.playback.event.playback.BufferStopEvent;
import com.amazon.avod.playback.event.playback.HeuristicTreatmentUpdateEvent;
import com.amazon.avod.playback.event.playback.PauseEvent;
import com.amazon.avod.playback.event.playback.PlaybackLoadedEvent;
import com.amazon.avod.playback.event.playback.PlaybackStopEvent;
import com.amazon.avod.playback.event.playback.ResumeEvent;
import com.amazon.avod.playback.event.playback.SeekStartEvent;
import com.amazon.avod.playback.sye.AudioCodecKt;
import com.amazon.avod.playback.sye.domain.SyeDomainSelector;
import com.amazon.avod.playback.sye.events.SyeErrorEvent;
import com.amazon.avod.playback.sye.events.SyePlaybackStartEvent;
import com.amazon.avod.playback.sye.prs.PlaybackResourceValidator;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.amazon.avod.qahooks.SeekInformationLogger;
import com.amazon.avod.qahooks.SyePlaybackMetaSdkHook;
import com.amazon.avod.qos.reporter.ContentTypeForReporting;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.SyeConfig;
import com.amazon.sye.AudioCodec;
import com.amazon.sye.AudioPreferences;
import com.amazon.sye.AudioStreamInfo;
import com.amazon.sye.FrontendInfo;
import com.amazon.sye.PlayerError;
import com.amazon.sye.PlayerState;
import com.amazon.sye.VideoStreamInfo;
import com.amazon.sye.player.ISyePlayer;
import com.amazon.sye.player.playerListeners.IOnEgressAllocated;
import com.amazon.sye.player.playerListeners.OnAudioStreamChange;
import com.amazon.sye.player.playerListeners.OnCustomMetadata;
import com.amazon.sye.player.playerListeners.OnEgressContact;
import com.amazon.sye.player.playerListeners.OnError;
import com.amazon.sye.player.playerListeners.OnFrontendError;
import com.amazon.sye.player.playerListeners.OnFrontendSuccess;
import com.amazon.sye.player.playerListeners.OnStateChange;
import com.amazon.sye.player.playerListeners.OnStreamingError;
import com.amazon.sye.player.playerListeners.OnTeardown;
import com.amazon.sye.player.playerListeners.OnTimeToFirstFrame;
import com.amazon.sye.player.playerListeners.OnVideoStreamChange;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableMap;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Converts SYE event listener interfaces and forwards them to respective DCE event bus as well
 * as setup corresponding listener method from {@link com.amazon.avod.media.playback.PlaybackListener}
 */
public class SyeEventForwarder implements OnFrontendSuccess, OnFrontendError, OnStreamingError,
        OnStateChange, OnVideoStreamChange, OnTeardown, OnError, OnAudioStreamChange,
        OnEgressContact, IOnEgressAllocated, OnTimeToFirstFrame, SyePlaybackStateChangeListener,
        OnCustomMetadata
{
    /**
     * Renderer scheme string placed in the PlaybackStopEvent that onTeardown posts.
     */
    private static final String SYE_RENDERER_SCHEME = "SyeVideoPlayer";

    private final ISyePlayer mSyePlayer;
    private final PlaybackListenerProxy mPlaybackListenerProxy;
    private final PlaybackEventTransport mPlaybackEventBus;
    private final SyeTimelineHolder mTimelineHolder;
    private final ScheduledExecutorService mExecutor;
    private final SyeConfig mConfig;
    private final PlaybackMediaEventReporters mReporters;
    private final VideoSpecification mVideoSpecification;
    private final AloysiusPlaybackReporter mAloysiusPlaybackReporter;
    private final SyeErrorTerminationHandler mErrorTerminationHandler;
    private final SyePlaybackSpinnerHandler mPlaybackSpinnerHandler;
    private final PlaybackResourceValidator mPlaybackResourceValidator;
    /**
     * Pending AIS timeout task. setAISHandleTimeout sets it when AIS arrives after egress contact,
     * and clearAISHandleTimeout cancels it and resets it to null when the player leaves kAIS or
     * when the task itself runs; null means no task is pending.
     */
    private ScheduledFuture<?> mAISTimeoutFuture;
    /**
     * Last user action passed to onPlaybackStateChangedBy. onStateChange reads it to choose the
     * spinner mode on kLoading, to hide the spinner on kStopped after a PAUSE, and to send
     * onSeekEnd on kPlaying after a SEEK, then resets it to NONE.
     */
    private SyePlaybackStateChangeListener.Action mPlaybackStateChangedAction = SyePlaybackStateChangeListener.Action.NONE;
    /**
     * Becomes true once the INITIAL_LOADING buffer start has been sent, so every later kLoading
     * shows the spinner instead of starting another initial load.
     */
    private boolean mHasLoaded = false;
    /**
     * Set on the first kLoading to kPlaying transition. Until then kPlaying sends no resume,
     * kStalled and kError send no buffer events, and egress contact and allocation are treated as
     * part of startup.
     */
    private boolean mHasStarted = false;
    /**
     * True from an unexpected buffer start (kStalled or kError) until the next kPlaying sends the
     * matching buffer end, so repeated stall states produce only one buffer start.
     */
    private boolean mInterrupted = false;
    /**
     * Read and written only inside the synchronized onTimeToFirstFrame, so the start sequence runs
     * exactly once even if callbacks race.
     */
    private boolean mTimeToFirstFrameReported = false;
    /**
     * Volatile because the watchdog task in onEgressAllocated and the failover task in onError
     * read it on the executor thread.
     */
    private volatile boolean mHasContactedEgress = false;
    /**
     * Volatile for the same reason: the failover task reads it on the executor thread.
     */
    private volatile boolean mHasContactedFrontend = false;
    /**
     * Started on the first egress allocation before playback starts, and never stopped or reset.
     * onEgressContact only logs its elapsed time, which is zero if it never started.
     */
    private final Stopwatch mEgressContactingStopwatch = Stopwatch.createUnstarted(Tickers.androidTicker());
    private final SyeDomainSelector mSyeDomainSelector;
    private final PlaybackEventServiceV2Config mPlaybackEventServiceV2Config;
    /**
     * Audio stream whose language was last reported as a track change; null until the first
     * onAudioStreamChange.
     */
    private AudioStreamInfo latestSelectedAudioTrack = null;

    /**
     * Builds the Aloysius reporter from reporters.getPlaybackReporter() and creates a spinner
     * handler that shares the listener proxy and the timeline holder. Each checked argument throws
     * a NullPointerException carrying the given name when it is null.
     */
    public SyeEventForwarder(@Nonnull final ISyePlayer iSyePlayer,
                             @Nonnull final PlaybackListenerProxy playbackListenerProxy,
                             @Nonnull final PlaybackEventTransport playbackEventTransport,
                             @Nonnull final SyeTimelineHolder syeTimelineHolder,
                             @Nonnull final ScheduledExecutorService scheduledExecutorService,
                             @Nonnull final SyeConfig syeConfig,
                             @Nonnull final PlaybackMediaEventReporters playbackMediaEventReporters,
                             @Nonnull final VideoSpecification videoSpecification,
                             @Nonnull final SyeErrorTerminationHandler syeErrorTerminationHandler,
                             @Nonnull final PlaybackResourceValidator playbackResourceValidator,
                             @Nonnull final SyeDomainSelector syeDomainSelector,
                             @Nonnull final PlaybackEventServiceV2Config playbackEventServiceV2Config) {
        mSyePlayer = Preconditions.checkNotNull(iSyePlayer, "syePlayer");
        mPlaybackListenerProxy = Preconditions.checkNotNull(playbackListenerProxy, "playbackListenerProxy");
        mPlaybackEventBus = Preconditions.checkNotNull(playbackEventTransport, "eventTransport");
        mTimelineHolder = Preconditions.checkNotNull(syeTimelineHolder, "timelineHolder");
        mExecutor = Preconditions.checkNotNull(scheduledExecutorService, "executor");
        mConfig = Preconditions.checkNotNull(syeConfig, "config");
        mReporters = Preconditions.checkNotNull(playbackMediaEventReporters, "reporters");
        mVideoSpecification = Preconditions.checkNotNull(videoSpecification, "specification");
        // Not null-checked like the other fields; it holds whatever the reporters object returns.
        mAloysiusPlaybackReporter = mReporters.getPlaybackReporter();
        mErrorTerminationHandler = Preconditions.checkNotNull(syeErrorTerminationHandler, "errorTerminationHandler");
        mPlaybackSpinnerHandler = new SyePlaybackSpinnerHandler(mPlaybackListenerProxy, mTimelineHolder);
        mPlaybackResourceValidator = Preconditions.checkNotNull(playbackResourceValidator, "playbackResourceValidator");
        mSyeDomainSelector = Preconditions.checkNotNull(syeDomainSelector, "syeDomainSelector");
        mPlaybackEventServiceV2Config = Preconditions.checkNotNull(playbackEventServiceV2Config, "playbackEventServiceV2Config");
    }

    /**
     * Same wiring as the other constructor, except the Aloysius reporter is passed in and
     * null-checked instead of being taken from the reporters.
     */
    public SyeEventForwarder(@Nonnull final ISyePlayer iSyePlayer,
                             @Nonnull final PlaybackListenerProxy playbackListenerProxy,
                             @Nonnull final PlaybackEventTransport playbackEventTransport,
                             @Nonnull final SyeTimelineHolder syeTimelineHolder,
                             @Nonnull final ScheduledExecutorService scheduledExecutorService,
                             @Nonnull final SyeConfig syeConfig,
                             @Nonnull final PlaybackMediaEventReporters playbackMediaEventReporters,
                             @Nonnull final VideoSpecification videoSpecification,
                             @Nonnull final AloysiusPlaybackReporter aloysiusPlaybackReporter,
                             @Nonnull final SyeErrorTerminationHandler syeErrorTerminationHandler,
                             @Nonnull final PlaybackResourceValidator playbackResourceValidator,
                             @Nonnull final SyeDomainSelector syeDomainSelector,
                             @Nonnull final PlaybackEventServiceV2Config playbackEventServiceV2Config) {
        mSyePlayer = Preconditions.checkNotNull(iSyePlayer, "iSyePlayer");
        mPlaybackListenerProxy = Preconditions.checkNotNull(playbackListenerProxy, "playbackListenerProxy");
        mPlaybackEventBus = Preconditions.checkNotNull(playbackEventTransport, "playbackEventTransport");
        mTimelineHolder = Preconditions.checkNotNull(syeTimelineHolder, "syeTimelineHolder");
        mExecutor = Preconditions.checkNotNull(scheduledExecutorService, "scheduledExecutorService");
        mConfig = Preconditions.checkNotNull(syeConfig, "syeConfig");
        mReporters = Preconditions.checkNotNull(playbackMediaEventReporters, "playbackMediaEventReporters");
        mVideoSpecification = Preconditions.checkNotNull(videoSpecification, "videoSpecification");
        mAloysiusPlaybackReporter = Preconditions.checkNotNull(aloysiusPlaybackReporter, "aloysiusPlaybackReporter");
        mErrorTerminationHandler = Preconditions.checkNotNull(syeErrorTerminationHandler, "syeErrorTerminationHandler");
        mPlaybackSpinnerHandler = new SyePlaybackSpinnerHandler(mPlaybackListenerProxy, mTimelineHolder);
        mPlaybackResourceValidator = Preconditions.checkNotNull(playbackResourceValidator, "playbackResourceValidator");
        mSyeDomainSelector = Preconditions.checkNotNull(syeDomainSelector, "syeDomainSelector");
        mPlaybackEventServiceV2Config = Preconditions.checkNotNull(playbackEventServiceV2Config, "playbackEventServiceV2Config");
    }

    /**
     * Marks the frontend as reached. In onError this flag, together with the egress flag, decides
     * between a startup error and a playback error once the CDNs are exhausted, and it gates
     * failover reporting.
     */
    @Override
    public void onFrontendSuccess(@Nonnull FrontendInfo frontendInfo) {
        mHasContactedFrontend = true;
        PlayerDLog.logf("SyeEventForwarder#onFrontendSuccess : %s, %s, %s",
                mSyeDomainSelector.currentSyeDomain().getConsumptionId(), frontendInfo.getCdn(), frontendInfo.getPop());
    }

    /**
     * Only posts an error event with the current consumption id. CDN failover happens only in
     * onError, not here.
     */
    @Override
    public void onFrontendError(@Nonnull final PlayerError playerError,
                                @Nonnull final FrontendInfo frontendInfo,
                                @Nonnull final String errorMessage) {
        PlayerDLog.warnf("SyeEventForwarder#onFrontendError %s : %s : %s", playerError, errorMessage, frontendInfo);
        final String consumptionId = mSyeDomainSelector.currentSyeDomain().getConsumptionId();
        mPlaybackEventBus.postEvent(new SyeErrorEvent(playerError, errorMessage, false, consumptionId));
    }

    /**
     * Posts streaming errors the same way as frontend errors, with no failover or termination
     * here.
     */
    @Override
    public void onStreamingError(@Nonnull final PlayerError playerError,
                                 @Nonnull final String additionalMessage) {
        PlayerDLog.warnf("SyeEventForwarder#onStreamingError %s : %s", playerError, additionalMessage);
        final String consumptionId = mSyeDomainSelector.currentSyeDomain().getConsumptionId();
        mPlaybackEventBus.postEvent(new SyeErrorEvent(playerError, additionalMessage, false, consumptionId));
    }

    /**
     * Maps each new player state to listener calls and events. Behaviour depends on the startup
     * flags and on the action recorded by onPlaybackStateChangedBy.
     */
    @Override
    public void onStateChange(@Nonnull PlayerState old, @Nonnull PlayerState pState) {
        PlayerDLog.logf("SyeEventForwarder#onStateChange from %s -> %s", old, pState);
        // Position is read once, so every callback and event sent for this transition carries the
        // same timestamp.
        final long currentPosUtcInMs = mTimelineHolder.getCurrentPosUtcMillis();
        final TimeSpan currentPosUtcInTimeSpan = TimeSpan.fromMilliseconds(currentPosUtcInMs);

        // Leaving AIS for any state cancels the pending AIS timeout; entering kAIS again schedules
        // a new one.
        if(old == PlayerState.kAIS) {
            clearAISHandleTimeout();
        }

        if (Framework.isDebugConfigurationEnabled()) {
            SyePlaybackMetaSdkHook.INSTANCE.setSyePlaybackState(pState);
        }
        switch(pState) {
            case kLoading:
                // Only the first kLoading before playback starts opens the INITIAL_LOADING buffer;
                // its matching buffer end is sent from onTimeToFirstFrame. Later kLoading states,
                // for example after a seek, show the spinner in the mode of the recorded action.
                if (!mHasStarted && !mHasLoaded) {
                    mPlaybackListenerProxy.onBufferStart(
                            PlaybackBufferEventType.INITIAL_LOADING,
                            new PlaybackEventContext(currentPosUtcInMs), null);

                    mHasLoaded = true;
                } else {
                    mPlaybackSpinnerHandler.showSpinner(mPlaybackStateChangedAction);
                }
                break;
            // Every stop is reported as a pause. The spinner is hidden and the action cleared only
            // when the stop followed a user PAUSE.
            case kStopped:
                mPlaybackListenerProxy.onPause(new PlaybackEventContext(currentPosUtcInMs));
                final PauseEvent pauseEvent = new PauseEvent(currentPosUtcInTimeSpan);
                mPlaybackEventBus.postEvent(pauseEvent);
                mAloysiusPlaybackReporter.handlePauseEvent(pauseEvent);
                if(mPlaybackStateChangedAction == SyePlaybackStateChangeListener.Action.PAUSE) {
                    mPlaybackSpinnerHandler.hideSpinner();
                    mPlaybackStateChangedAction = SyePlaybackStateChangeListener.Action.NONE;
                }
                break;
            case kPlaying:
                // This block runs before mHasStarted is set below, so the first kLoading to
                // kPlaying transition sends a start and no resume.
                if (mHasStarted) {
                    mPlaybackListenerProxy.onResume(new PlaybackEventContext(currentPosUtcInMs));
                    final ResumeEvent resumeEvent = new ResumeEvent(currentPosUtcInTimeSpan);
                    mPlaybackEventBus.postEvent(resumeEvent);
                    mAloysiusPlaybackReporter.handleResumeEvent(resumeEvent);
                    // A seek is closed only here, when playing resumes after a recorded SEEK.
                    if (mPlaybackStateChangedAction == SyePlaybackStateChangeListener.Action.SEEK) {
                        mPlaybackListenerProxy.onSeekEnd(new PlaybackEventContext(currentPosUtcInMs));
                    }
                    mPlaybackSpinnerHandler.hideSpinner();
                    mPlaybackStateChangedAction = SyePlaybackStateChangeListener.Action.NONE;

                    // Only triggers buffer events when it is not in initial loading state
                    if(mInterrupted) {
                        // The listener always gets the unexpected buffer end; the bus event is
                        // posted only when the config enables it.
                        mPlaybackListenerProxy.onBufferEnd(
                                PlaybackBufferEventType.UNEXPECTED,
                                new PlaybackEventContext(currentPosUtcInMs));
                        if (mConfig.getSendBufferStopEvent()) {
                            mPlaybackEventBus.postEvent(new BufferStopEvent(currentPosUtcInTimeSpan, false));
                        }
                    }
                    mInterrupted = false;
                }

                // Start fires only when the previous state was kLoading. Example: kLoading then
                // kPlaying posts SyePlaybackStartEvent; a later kStopped then kPlaying posts only
                // a resume. If the first kPlaying follows any other state, mHasStarted stays
                // false.
                if(!mHasStarted && old == PlayerState.kLoading) {
                    final SyePlaybackStartEvent playbackStartEvent = new SyePlaybackStartEvent(currentPosUtcInTimeSpan);
                    mPlaybackEventBus.postEvent(playbackStartEvent);
                    mAloysiusPlaybackReporter.handleSyePlaybackStartEvent(playbackStartEvent);
                    mHasStarted = true;
                }
                break;
            // kError and kStalled are both treated as a rebuffer after start and are ignored
            // before start; real errors arrive through onError.
            case kError:
            case kStalled:
                if(mHasStarted) {
                    // Check if buffer event is already triggered
                    if(!mInterrupted) {
                        mPlaybackListenerProxy.onBufferStart(
                                PlaybackBufferEventType.UNEXPECTED,
                                new PlaybackEventContext(currentPosUtcInMs), null);
                        final BufferStartEvent bufferStartEvent = new BufferStartEvent(currentPosUtcInTimeSpan, false, null);
                        mPlaybackEventBus.postEvent(bufferStartEvent);
                        mAloysiusPlaybackReporter.handleBufferStartEvent(bufferStartEvent);
                        mInterrupted = true;
                    }
                }
                break;
            // AIS before egress contact ends startup with an error; after contact it starts a
            // timeout instead. In both cases the listener is told the AIS signal arrived.
            case kAIS:
                if (!mHasContactedEgress) {
                    PlayerDLog.warnf("SyeEventForwarder#onStateChange, state AIS before mHasContactedEgress is true");
                    mErrorTerminationHandler.handleStartupError(mSyeDomainSelector.currentSyeDomain().getConsumptionId());
                } else {
                    setAISHandleTimeout();
                }

                mPlaybackListenerProxy.onReceiveAisSignal();
                break;
            default:
                break;
        }
    }

    @Override
    public void onVideoStreamChange(@Nonnull VideoStreamInfo videoStreamInfo) {
        // The single new resolution is also passed as the only entry of the available-resolutions
        // array.
        final VideoResolution newVideoResolution = new VideoResolution(
                videoStreamInfo.GetWidth(), videoStreamInfo.GetHeight());

        final long currentPosUtcInMs = mTimelineHolder.getCurrentPosUtcMillis();

        mPlaybackListenerProxy.onVideoQualityChanged(
                videoStreamInfo.GetBitrate(), newVideoResolution,
                new VideoResolution[]{newVideoResolution}, new PlaybackEventContext(currentPosUtcInMs));
    }

    /**
     * Sends the stop callback, then the stop event with no DRM scheme, and onTerminated last, so
     * listeners see the stop before termination.
     */
    @Override
    public void onTeardown()
    {
        final long currentPosUtcInMs = mTimelineHolder.getCurrentPosUtcMillis();
        mPlaybackListenerProxy.onStop(new PlaybackEventContext(currentPosUtcInMs));
        final TimeSpan currentPosUtcInTimeSpan = TimeSpan.fromMilliseconds(currentPosUtcInMs);
        mPlaybackEventBus.postEvent(
                new PlaybackStopEvent(
                        currentPosUtcInTimeSpan, SYE_RENDERER_SCHEME,
                        DrmScheme.NONE.toString()));
        mPlaybackListenerProxy.onTerminated();
    }

    /**
     * Tried in order: jump to live for a timeshift range error, stereo fallback for a failed EC3
     * track, then CDN failover. When no CDN is left, the error is handed to the termination
     * handler.
     */
    @Override
    public void onError(@Nonnull PlayerError playerError,
                        @Nonnull String message) {
        PlayerDLog.errorf("%s: %s", playerError, message);
        // A timeshift outside the available range restarts at the live edge of the current channel
        // and skips failover entirely.
        if (PlayerError.kTimeshiftOutOfRange.equals(playerError)) {
            PlayerDLog.warnf("Encountered %s, attempting to play from live", playerError);
            mSyePlayer.playFromLive(mSyeDomainSelector.currentSyeDomain().getChannelId());
            return;
        }

        if (mConfig.getAudioStereoFallback() && isEC3AudioTrackFailed(playerError, message)) {
            // Fall back to stereo audio when the EC3 track cannot be played
            PlayerDLog.warnf("SyeEventForwarder#onError - EC3 is not available. Changing audio format to %s", AudioFormat.STEREO);
            final AudioPreferences audioPreferences = mSyePlayer.getAudioPreferences();
            final AudioCodec syeAudioCodec = AudioCodecKt.toSyeAudioCodec(AudioFormat.STEREO);
            // The codec is set only when STEREO maps to a defined Sye codec; either way the
            // preferences are applied again and playback resumes.
            if (!AudioCodec.kUndefined.equals(syeAudioCodec)) {
                audioPreferences.setCodec(syeAudioCodec);
            }
            mSyePlayer.setAudioPreferences(audioPreferences);
            mSyePlayer.playResume();
            return;
        }

        // The result reports whether a domain switch happened, the delay before resuming, the
        // previous domain, and whether the domain is new.
        final SyeDomainSelector.FailoverResult failoverResult = mSyeDomainSelector.failoverToNextCdn(mSyePlayer, playerError);
        if (failoverResult.didSwitchDomain()) {
            /**
             * Switched to using new SyeDomain client with next CDN in list
             */
            if (!mExecutor.isTerminated() && !mExecutor.isShutdown()) {
                // Resume is delayed by the selector's delay on the executor. If the executor is
                // shut down or terminated, no resume is scheduled.
                mExecutor.schedule(() -> {
                    mSyePlayer.playResume();
                    // Flags are read when the task runs, not when the error arrived. The restart
                    // event carries the current consumption id and the one from the previous
                    // domain.
                    if (mHasContactedFrontend && mHasContactedEgress && failoverResult.isNewDomain()) {
                        final LiveStreamingRestartEvent event = LiveStreamingRestartEvent.newOriginSwitchEvent(
                                mSyeDomainSelector.currentSyeDomain().getConsumptionId(), null,
                                System.currentTimeMillis(), false, null,  null,
                                failoverResult.getPreviousDomain().getConsumptionId(), null);
                        mReporters.getAloysiusFailoverReporter().handleLiveStreamingRestartEvent(event);
                    }
                }, failoverResult.delayMs(), TimeUnit.MILLISECONDS);
            }
        } else {
            /**
             * No more CDNs remaining in list
             */
            if (mHasContactedFrontend && !mHasContactedEgress) {
                // Frontend reached but egress never contacted counts as a startup failure,
                // reported against the previous domain.
                PlayerDLog.warnf("SyeEventForwarder#onError, SyeDomains are exhausted, Egress not contacted");
                mErrorTerminationHandler.handleStartupError(failoverResult.getPreviousDomain().getConsumptionId());
            } else {
                // Every other combination, including a frontend that was never reached, is
                // reported as a playback error with the player error and message.
                PlayerDLog.warnf("SyeEventForwarder#onError, SyeDomains are exhausted, notifying error");
                mErrorTerminationHandler.handleSyePlaybackError(failoverResult.getPreviousDomain().getConsumptionId(), playerError, message);
            }
        }
    }

    @Override
    public void onAudioStreamChange(@Nonnull AudioStreamInfo audioStreamInfo) {
        // Audio quality is reported on every stream change; a track change is reported only when
        // the language changes.
        final long currentPosUtcInMs = mTimelineHolder.getCurrentPosUtcMillis();

        mPlaybackListenerProxy.onAudioQualityChanged(audioStreamInfo.GetSamplerate(),
                AudioCodecKt.fromSyeAudioCodec(audioStreamInfo.GetAudioCodec(), audioStreamInfo.GetAudioCodecProfile()),
                new PlaybackEventContext(currentPosUtcInMs));

        final TimeSpan currentPosUtcInTimeSpan = TimeSpan.fromMilliseconds(currentPosUtcInMs);

        final String newAudioLanguageCode = audioStreamInfo.GetLanguage();
        // The first call always reports because no track is stored yet. Example: "en" followed by
        // "en" with a new codec reports quality only, and the stored track is not updated.
        if (latestSelectedAudioTrack == null || !audioStreamInfo.GetLanguage().equals(latestSelectedAudioTrack.GetLanguage())) {
            // Only report a track change when the audio language differs from the last selected track
            latestSelectedAudioTrack = audioStreamInfo;
            mReporters.getAloysiusInteractionReporter().reportAudioTrackChange();
            mPlaybackEventBus.postEvent(new AudioTrackChangeEvent(
                    currentPosUtcInTimeSpan, newAudioLanguageCode, mSyeDomainSelector.currentSyeDomain().getConsumptionId(),
                    newAudioLanguageCode, ContentTypeForReporting.LIVE,
                    AudioCodecKt.fromSyeAudioCodec(audioStreamInfo.GetAudioCodec(), audioStreamInfo.GetAudioCodecProfile()),
                    AudioCodecKt.audioStreamTypeFromSyeAudioCodec(audioStreamInfo.GetAudioCodec(), audioStreamInfo.GetAudioCodecProfile()).getFourCC()));

            // The completion callback is sent only when the subtitle config asks for it.
            if (SubtitleConfig.getInstance().shouldUpdateSubtitlesOnAudioTrackChangeCompleted()) {
                mPlaybackListenerProxy.onAudioTrackChangeCompleted(AudioTrackChangeListener.Status.SUCCESS);
            }
        }
    }

    @Override
    public void onEgressAllocated(int i) {
        /**
         * Watchdog to detect when egress does not respond soon enough
         */
        if (!mHasStarted && !mEgressContactingStopwatch.isRunning()){
            // Starting the stopwatch arms the watchdog. Because the stopwatch is never stopped or
            // reset, this forwarder arms the watchdog at most once.
            mEgressContactingStopwatch.start();
            if (!mExecutor.isTerminated() && !mExecutor.isShutdown()) {
                // Runs after the configured threshold. Example: with a 5000 ms threshold,
                // allocation at 0 ms and contact at 3000 ms, the task does nothing; with no
                // contact by 5000 ms it raises a startup error against the domain that is current
                // at that moment.
                mExecutor.schedule(() -> {
                    if (mHasContactedEgress){
                        return;
                    }
                    PlayerDLog.warnf("SyeEventForwarder#onEgressAllocated, EgressAllocated failed within timeout");
                    mErrorTerminationHandler.handleStartupError(mSyeDomainSelector.currentSyeDomain().getConsumptionId());
                }, mConfig.getEgressContactTimeThresholdMillis(), TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public void onEgressContact(final int i) {
        // Contact counts toward startup only before playback starts. Every contact, including
        // later ones, still ends any live ad and flushes ad metadata below.
        if(!mHasStarted) {
            PlayerDLog.logf("SyeEventForwarder#onEgressContact first contact initiated");
            mHasContactedEgress = true;
        }

        PlayerDLog.logf("SyeEventForwarder#onEgressContact triggered after %s ms - Executing ad end and flushing ad metadata", 
            mEgressContactingStopwatch.elapsed(TimeUnit.MILLISECONDS));
        mPlaybackListenerProxy.onReceiveLiveAdEnd(new LiveAdEndInfo());
        mPlaybackListenerProxy.onFlushLiveAdMetadata(FlushMetadataMessage.Companion.getEmptyMessage());
    }

    @Override
    public synchronized void onTimeToFirstFrame(int egressTTFFMillis, int totalTTFFMillis) {
        PlayerDLog.logf("SyeEventForwarder#onTimeToFirstFrame - egressTTFFMillis %s,  totalTTFFMillis %s", egressTTFFMillis, totalTTFFMillis);
        if (!mTimeToFirstFrameReported) {
            mTimeToFirstFrameReported = true;
            final long contentPosUtcInMs = mTimelineHolder.getCurrentPosUtcMillis();
            final TimeSpan currentPosUtcInTimeSpan = TimeSpan.fromMilliseconds(contentPosUtcInMs);
            mPlaybackListenerProxy.onPrepared(PlaybackDataSource.STREAMING);
            mPlaybackListenerProxy.onStart(new PlaybackEventContext(contentPosUtcInMs));
            mPlaybackListenerProxy.onBufferEnd(PlaybackBufferEventType.INITIAL_LOADING,
                    new PlaybackEventContext(contentPosUtcInMs));
            mPlaybackListenerProxy.onStarted(PlaybackDataSource.STREAMING);
            validatePlaybackResource();

            final String consumptionId = mSyeDomainSelector.currentSyeDomain().getConsumptionId();
            final PlaybackLoadedEvent playbackLoadedEvent = new PlaybackLoadedEvent(currentPosUtcInTimeSpan, consumptionId);
            mPlaybackEventBus.postEvent(playbackLoadedEvent);
            mAloysiusPlaybackReporter.handlePlaybackLoadedEvent(playbackLoadedEvent);
            // Both null checks are needed because the settings and the URLs each feed one argument
            // of the heuristic event, which carries fixed not-found strings for profile and
            // treatment.
            if (null != mVideoSpecification.getPlaybackSettings() && null != mVideoSpecification.getAudioVideoUrls()) {
                // Report the heuristic treatment in use for this playback
                mReporters.getAloysiusPlayerHeuristicReporter().handleHeuristicTreatmentUpdate(
                        new HeuristicTreatmentUpdateEvent(
                                mVideoSpecification.getAudioVideoUrls().getCompositePlaybackSettings().getPlaybackSettings(),
                                mVideoSpecification.getPlaybackSettings().settingsId.orNull(),
                                null, "HeuristicsProfileNotFound", "HeuristicsOrchestratorTreatmentNotFound"));
            }
            PlayerDLog.logf("SyeEventForwarder#onTimeToFirstFrame - Player started");
        } else {
            PlayerDLog.logf("SyeEventForwarder#onTimeToFirstFrame - Player restarted");
        }
    }

    /**
     * After the max retry timeout a midstream error is raised against the current domain, and the
     * task clears its own field. Example: with a 30000 ms timeout, AIS at 0 ms and leaving AIS at
     * 10000 ms cancels the task before it runs.
     */
    private void setAISHandleTimeout() {
        mAISTimeoutFuture = mExecutor.schedule(() -> {
            PlayerDLog.warnf("SyeEventForwarder#setAISHandleTimeout, AIS timeout");
            mErrorTerminationHandler.handleMidstreamError(
                    mSyeDomainSelector.currentSyeDomain().getConsumptionId(), null);
            clearAISHandleTimeout();
        }, mConfig.getMaxRetryTimeoutMillis(), TimeUnit.MILLISECONDS);
    }

    private void clearAISHandleTimeout() {
        // Copying to a local keeps the null check and the cancel on the same future. Cancelling
        // interrupts a running task, and resetting to null means a call with nothing pending does
        // nothing.
        final ScheduledFuture<?> aisTimeoutFuture = mAISTimeoutFuture;
        if(aisTimeoutFuture != null) {
            aisTimeoutFuture.cancel(true);
            mAISTimeoutFuture = null;
        }
    }

    @Override
    public void onPlaybackStateChangedBy(final Action action, final long seekTarget) {
        final long currentPosUtcInMs = mTimelineHolder.getCurrentPosUtcMillis() ;
        final TimeSpan currentPosUtcInTimeSpan = TimeSpan.fromMilliseconds(currentPosUtcInMs);
        final TimeSpan seekTo = TimeSpan.fromMilliseconds(seekTarget);

        mPlaybackStateChangedAction = action;
        if(action == SyePlaybackStateChangeListener.Action.SEEK) {
            // A seek is reported to the interaction reporter, the listener, the Aloysius reporter
            // and the QA seek logger, all with the same start position.
            mReporters.getAloysiusInteractionReporter().reportSeekEvent(currentPosUtcInTimeSpan, seekTo);
            mPlaybackListenerProxy.onSeekStart(currentPosUtcInTimeSpan, new PlaybackEventContext(currentPosUtcInMs));
            final SeekStartEvent seekStartEvent = new SeekStartEvent(currentPosUtcInTimeSpan, seekTo, false, null);
            mAloysiusPlaybackReporter.handleSeekStart(seekStartEvent);
            SeekInformationLogger.getInstance().onSeek(currentPosUtcInMs, seekTarget);
        }
    }

    @Override
    public void onCustomMetadata(final String key, final String value) {
        // Each key and value pair goes out as a single-entry map; Guava's ImmutableMap.of throws
        // on a null key or value.
        mReporters.getAloysiusCustomMetadataReporter().reportMetadata(new AloysiusCustomMetadataEvent(ImmutableMap.of(key, value)));
    }

    private void validatePlaybackResource() {
        // Validation runs only when the config enables the concurrency limit. PES V2 is used when
        // a heartbeat V2 exists and the PES config accepts this video; otherwise the PRS validator
        // runs.
        if (mConfig.validateConcurrencyLimit()) {
            if (null != mPlaybackResourceValidator.getPlaybackHeartbeatV2() &&
                    mPlaybackEventServiceV2Config.shouldCallPlaybackEventServiceV2(mVideoSpecification)) {
                mPlaybackResourceValidator.makePlaybackEventServiceV2Call();
            } else {
                /**
                 * In case PES call with heartbeat V2 is not initialized, falls back and executes prs validator
                 */
                mPlaybackResourceValidator.makeValidationCall();
            }
        }
    }

    private boolean isEC3AudioTrackFailed(@Nonnull final PlayerError playerError, @Nonnull final String message) {
        // Both the error code and the message prefix must match; the prefix comparison is
        // case-sensitive.
        return PlayerError.kUnsupportedAudioFormat.equals(playerError) && message.startsWith("AudioTrack EC3 has wrong state");
    }
}
