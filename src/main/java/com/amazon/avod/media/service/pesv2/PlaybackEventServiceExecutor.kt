/*
 * Runs the network side of one playback session with a remote event service (start, periodic
 * updates and stop), sending every call from a scheduled executor so the playback thread never
 * waits on the network. callStartSession stores its inputs, validates the envelope and queues
 * StartRunnable. When that call succeeds, the session token is saved and pushed into the player's
 * session data, and StreamingUpdateRunnable is scheduled; that runnable reschedules itself at the
 * interval the service returns. Pause, resume, seek and ad-break callbacks replace the pending
 * update, and callStopSession marks playback complete, cancels updates and queues StopRunnable,
 * which shuts the executor down. Any failure goes through handleException, which chooses between a
 * restart event, a fatal error, a fresh start session, or reporting the error and carrying on.
 */
package com.amazon.avod.media.service.pesv2

import com.amazon.avod.content.ContentException
import com.amazon.avod.content.ContentException.ContentError
import com.amazon.avod.core.Framework
import com.amazon.avod.event.PlaybackEventTransport
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.TimeUtils
import com.amazon.avod.media.playback.VideoOptions
import com.amazon.avod.media.playback.VideoPlayer
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter
import com.amazon.avod.pesv2.service.SessionEventType
import com.amazon.avod.pesv2.service.StartSessionServiceClient
import com.amazon.avod.pesv2.service.StopSessionServiceClient
import com.amazon.avod.pesv2.service.UpdateSessionServiceClient
import com.amazon.avod.playback.PlaybackRestartEvent
import com.amazon.avod.playback.event.playback.FatalPlaybackErrorEvent
import com.amazon.avod.playback.sye.domain.SyeDomainVendingMachine
import com.amazon.avod.playbackclient.heartbeat.HeartbeatListener
import com.amazon.avod.qahooks.PESLogger
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.player.PlaybackEnvelope
import com.amazon.video.sdk.player.PlaybackEnvelopeValidator
import com.amazon.video.sdk.player.StreamIntent
import com.google.common.annotations.VisibleForTesting

import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * A transient object that handles all needed network communication with its backend service.
 *
 * This class keeps an internal reference to a future for pending update requests so
 * that they can be canceled when no longer needed - for example when playback has stopped.
 *
 * Because all of the networking occurs on a background thread, and in an asynchronous manner,
 * changes to the update scheduling state are synchronized on [schedulingMutex].
 *
 * A caller should call [callStartSession] to initialize the session. Then the service is ready to use and
 * can be called with [onPause]/[onResume] and [onEndAdBreak],
 * heartbeat events will be automatically scheduled and sent at regular intervals. Finally,
 * [callStopSession] should be called when the player is no longer needed.
 */
class PlaybackEventServiceExecutor(
    /**
     * Background thread used to send update service calls so that they don't block the playback thread.
     */
    val executor: ScheduledThreadPoolExecutor,
    /**
     * A mutex used to ensure that things that alter the service update scheduler state are synchronized.
     */
    val schedulingMutex: Any,
    val videoOptions: VideoOptions,
    val videoPlayer: VideoPlayer,
    val videoSpecification: VideoSpecification,
    val eventTransport: PlaybackEventTransport,
    val aloysiusErrorEventReporter: AloysiusErrorEventReporter? =
        videoPlayer.getPlaybackExperienceController().getAloysiusReporter()?.getAloysiusErrorEventReporter(),
    pesv2Config: PlaybackEventServiceV2Config = PlaybackEventServiceV2Config) {
    /**
     * The default number of seconds to wait between server updates.
     * If the service doesn't provide an interval, this value is used.
     */
    private val defaultServerUpdateIntervalSeconds: Int =
        pesv2Config.defaultCallbackInterval.totalSeconds.toInt()

    /**
     * This listener is notified whenever PlaybackEventServiceExecutor sends an event to PES V2.
     */
    private var heartbeatListener: HeartbeatListener? = null

    /**
     * The primary bookmark key from the request parameters; mainly used for heartbeat calls.
     */
    private var primaryBookmarkKey: String? = null

    /**
     * The secondary bookmark key from the request parameters; mainly used for heartbeat calls.
     */
    private var secondaryBookmarkKey: String? = null

    /**
     * Runnable that calls the server periodically. Will set up next update based upon either the server delay or the
     * [defaultServerUpdateIntervalSeconds] value.
     */
    private val serverUpdateRunnable: Runnable = StreamingUpdateRunnable(this)

    /**
     * Future reference to the streaming update call, in order to be able to cancel outstanding calls.
     */
    private var serverUpdateFuture: ScheduledFuture<*>? = null

    /**
     * Indicates that playback has started and the start session call to service
     * has been made successfully to establish a session token.
     */
    private var playbackStarted = false

    /**
     * Indicates that playback has completed and no more stream updates should be sent.
     */
    private var playbackComplete = false

    /**
     * Indicates that playback is currently paused.
     */
    private var playbackPaused = false

    /**
     * Indicates that playback is for a download.
     */
    private var isDownload = false

    /**
     * Token used throughout the lifecycle of related requests to the service
     */
    private var sessionToken: String? = null
    /**
     * Passed to the start call. callStartSession only overwrites it with a non-null value, so a
     * restart after token expiry reuses the last known token.
     */
    private var sessionHandoffToken: String? = null

    /**
     * When a session is renewed, a new playback envelope will be set.
     */
    private lateinit var playbackEnvelope: PlaybackEnvelope
    /**
     * When present, postFatalPlaybackError takes the consumption id from its current domain
     * instead of from the player's content session.
     */
    private var syeDomainVendingMachine: SyeDomainVendingMachine? = null

    /**
     * Receives the external error code of a fatal error; when null, only the event transport and
     * the error reporter learn of it.
     */
    private var playbackListenerProxy: PlaybackListenerProxy? = null
    /**
     * Assigned only in callStartSession, and executeStartSession reads it, so reaching
     * executeStartSession first would throw UninitializedPropertyAccessException.
     */
    private lateinit var playbackEnvelopeValidator: PlaybackEnvelopeValidator

    // Indicates that the sessionTokenExpired and startSession should be called to recreate playback session
    private var sessionTokenExpired = false

    /**
     * These config values are read once at construction, so later config changes don't affect an
     * executor that already exists; when this one is true, a HANDOFF_PROMISE_MISMATCH error
     * restarts the player instead of ending playback.
     */
    private val shouldRestartPlayerForHandoffMismatching =
        pesv2Config.shouldRestartPlayerForHandoffMismatching()
    /**
     * When false, onEndAdBreak does nothing; when true, it schedules an update after the delay
     * held in the next field.
     */
    private val shouldReportUpdateSessionEventAtAdBreakEnd =
        pesv2Config.shouldReportUpdateSessionEventAtAdBreakEnd()
    private val delayForReportingUpdateSessionEventAtAdBreakEndInSeconds =
        pesv2Config.delayForReportingUpdateSessionEventAtAdBreakEndInSeconds()

    /**
     * When false, any ContentException not matched earlier in handleException ends playback with a
     * fatal error; when true, such errors are only reported and playback continues.
     */
    private val shouldFailOpenOnSelectedErrors =
        pesv2Config.shouldFailOpenOnSelectedErrors()
    /**
     * Enables recovery from SESSION_TOKEN_EXPIRED by opening a new session; without it, that error
     * follows the fail-open rule like any other.
     */
    private val shouldCallStartSessionOnTokenExpired =
        pesv2Config.shouldCallStartSessionOnTokenExpired()

    /**
     * Volatile because onStreamIntentChanged writes it under the mutex, while isAutoPlay reads it
     * on the executor thread without taking the lock.
     */
    @Volatile
    private var streamIntentInternal: StreamIntent = StreamIntent.Engaged

    /**
     * Holds only one listener: a later call replaces the earlier one rather than adding to it.
     */
    fun addHeartbeatListener(listener: HeartbeatListener) {
        this.heartbeatListener = listener
    }

    /**
     * Until a primary key is set, buildHeartbeatEvent returns null and no heartbeat reaches the
     * listener.
     */
    fun setBookmarkKeys(primaryKey: String, secondaryKey: String?) {
        this.primaryBookmarkKey = primaryKey
        this.secondaryBookmarkKey = secondaryKey
    }

    /**
     * Does not trigger a call; the new intent only changes the autoplay flag sent with the next
     * start, update or stop call.
     */
    fun onStreamIntentChanged(streamIntent: StreamIntent) {
        synchronized(schedulingMutex) {
            PlayerDLog.logf("PlaybackEventServiceExecutor onStreamIntentChanged: " + streamIntent)
            streamIntentInternal = streamIntent
        }
    }

    /**
     * Player position in milliseconds, used for heartbeat events, the restart event and the
     * progress time of non-live playback.
     */
    private val currentTimecodeMillis: Long
        private get() = videoPlayer.getCurrentPosition()

    /**
     * UTC position of the player, read only for the progress time of live streams.
     */
    private val currentTimecodeUTCMillis: Long
        private get() = videoPlayer.getCurrentPositionUTC()

    /**
     * Takes the runnable out of the queue and also cancels its future, because the future may wrap
     * it. cancel(true) can interrupt an update already running on the executor thread, and purge
     * drops cancelled tasks from the queue. The lock is reentrant, so callers that already hold
     * schedulingMutex may call this.
     */
    private fun clearScheduledServerUpdates() {
        synchronized(schedulingMutex) {
            executor.remove(serverUpdateRunnable)
            if (serverUpdateFuture != null) {
                serverUpdateFuture!!.cancel(true)
                serverUpdateFuture = null
            }
            executor.purge()
        }
    }

    /**
     * Stores the collaborators the later calls need and then delegates. A null handoff token keeps
     * the previously stored one instead of clearing it.
     */
    fun callStartSession(
        playbackEnvelope: PlaybackEnvelope,
        sessionHandoffToken: String?,
        syeDomainVendingMachine: SyeDomainVendingMachine?,
        playbackListenerProxy: PlaybackListenerProxy?,
        playbackEnvelopeValidator: PlaybackEnvelopeValidator) {
        this.playbackEnvelope = playbackEnvelope
        if (sessionHandoffToken != null) {
            this.sessionHandoffToken = sessionHandoffToken
        }
        this.syeDomainVendingMachine = syeDomainVendingMachine
        this.playbackListenerProxy = playbackListenerProxy
        this.playbackEnvelopeValidator = playbackEnvelopeValidator

        executeStartSession()
    }

    /**
     * Three guards come first. It skips when a session is open and its token is still valid, skips
     * after stop, and skips once the executor is shut down, since execute would reject the task.
     * After a token expiry, playbackStarted is true and sessionTokenExpired is true, so the first
     * guard lets the restart through.
     */
    private fun executeStartSession() {
        synchronized(schedulingMutex) {
            if (playbackStarted && !sessionTokenExpired) {
                PlayerDLog.logf("PlaybackEventServiceExecutor playback is already started, skip StartSession call")
                return
            }

            if (playbackComplete) {
                PlayerDLog.logf("PlaybackEventServiceExecutor playback is already completed, skip StartSession call")
                return
            }

            if (executor.isShutdown) {
                PlayerDLog.logf("PlaybackEventServiceExecutor playback is already shutdown, skip StartSession call")
                return
            }

            // The validator's result replaces the stored envelope, so a later restart validates
            // the latest one. A validation failure goes through handleException and queues
            // nothing.
            playbackEnvelope = try {
                playbackEnvelopeValidator.validate(playbackEnvelope)
            } catch (exception: PlaybackEnvelopeValidator.PlaybackEnvelopeValidationException) {
                PlayerDLog.warnf("PlaybackEventServiceExecutor StartSession exception: %s", exception.toString())
                handleException(exception)
                return
            }
            val envelope = playbackEnvelope.envelope
            // The handoff token is captured now, so changing it later does not affect this queued
            // start.
            val runnable: Runnable = StartRunnable(this, envelope, sessionHandoffToken)
            executor.execute(runnable)
        }
    }

    /**
     * Sets the flags before queueing the stop, so scheduleUpdateSessionCall returns early from
     * then on and an update already running cannot reschedule itself. Clearing playbackStarted
     * also makes StopRunnable skip its quick-clip early return and shut the executor down.
     */
    fun callStopSession() {
        synchronized(schedulingMutex) {
            playbackComplete = true
            playbackStarted = false
            clearScheduledServerUpdates()
            val runnable: Runnable = StopRunnable(this)
            executor.execute(runnable)
        }
    }

    /**
     * Not synchronized on the flag itself. The immediate update reports PAUSE because
     * StreamingUpdateRunnable picks the event type from playbackPaused, and a repeated pause sends
     * nothing.
     */
    fun onPause() {
        PlayerDLog.logf("PlaybackEventServiceExecutor onPause")
        if (!playbackPaused) {
            playbackPaused = true
            scheduleUpdateSessionCall(0)
        } else {
            PlayerDLog.logf("PlaybackEventServiceExecutor.onPaused playback is already paused, skip UpdateSession call")
        }
    }

    /**
     * Mirrors onPause: clearing the flag makes the immediate update report PLAY, and a repeated
     * resume sends nothing.
     */
    fun onResume() {
        PlayerDLog.logf("PlaybackEventServiceExecutor onResume")
        if (playbackPaused) {
            playbackPaused = false
            scheduleUpdateSessionCall(0)
        } else {
            PlayerDLog.logf("PlaybackEventServiceExecutor.onResume playback is already resumed, skip UpdateSession call")
        }
    }

    /**
     * Sends a stop call but leaves playbackComplete false and does not clear the scheduled
     * updates. For a quick clip that has started, StopRunnable then returns before shutting the
     * executor down, so onSeekEnd can resume updates on the same session. For other content,
     * StopRunnable shuts the executor down after its call.
     */
    fun onSeekStart() {
        synchronized(schedulingMutex) {
            PlayerDLog.devf("PlaybackEventServiceExecutor onSeekStart")
            val runnable: Runnable = StopRunnable(this)
            executor.execute(runnable)
        }
    }

    /**
     * Replaces any pending update with an immediate one that uses the current session token.
     */
    fun onSeekEnd() {
        PlayerDLog.logf("PlaybackEventServiceExecutor onSeekEnd")
        scheduleUpdateSessionCall(0)
    }

    /**
     * The delay comes from config and is counted in seconds by scheduleUpdateSessionCall.
     */
    fun onEndAdBreak() {
        PlayerDLog.logf("PlaybackEventServiceExecutor onEndAdBreak")
        if (shouldReportUpdateSessionEventAtAdBreakEnd) {
            scheduleUpdateSessionCall(delayForReportingUpdateSessionEventAtAdBreakEndInSeconds)
        }
    }

    /**
     * Keeps at most one pending update by clearing the previous one first. It returns early after
     * stop, and while the token is expired, until StartRunnable obtains a new token. For example,
     * an interval of 30 returned by the service runs the next update 30 seconds later.
     */
    private fun scheduleUpdateSessionCall(delayInSeconds: Int) {
        synchronized(schedulingMutex) {
            if (playbackComplete) {
                return
            }
            if (sessionTokenExpired) {
                return
            }
            clearScheduledServerUpdates()
            PlayerDLog.logf("PlaybackEventServiceExecutor scheduling UpdateSession call delay %d seconds", delayInSeconds)
            serverUpdateFuture = executor.schedule(
                serverUpdateRunnable, delayInSeconds.toLong(), TimeUnit.SECONDS
            )
        }
    }

    /**
     * Lets already queued tasks finish but accepts no new ones, after which executeStartSession
     * skips every start.
     */
    private fun shutdownExecutor() {
        executor.shutdown()
    }

    /**
     * These getters read the current specification on each call, so every service call sends the
     * values current at that moment.
     */
    private val isLive: Boolean
        private get() = videoSpecification.isLiveStream()

    private val isRapidRecap: Boolean
        private get() = videoSpecification.isRapidRecapRequest()

    private val isAutoPlay: Boolean
        private get() = streamIntentInternal === StreamIntent.Autoplay

    private val isQuickClip: Boolean
        private get() = videoSpecification.isQuickClipRequest()

    /**
     * Sent to the service as given; it is separate from streamIntentInternal, which only feeds
     * isAutoPlay.
     */
    private val streamIntent: String?
        private get() = videoSpecification.getStreamIntent()

    private val titleId
        private get() = videoSpecification.getTitleId()

    /**
     * Called for validation failures and for failures in all three runnables, so it may run on the
     * executor thread. The token is cleared first, so until a new one arrives the update loop
     * skips its network call. The order of checks decides the outcome: handoff mismatch with its
     * flag leads to a restart event, the two errors the service reports end playback, an expired
     * token with its flag opens a new session, and other content errors end playback unless
     * fail-open is enabled. Errors that aren't ContentException are always reported and playback
     * continues.
     */
    @VisibleForTesting
    fun handleException(exception: Exception) {
        // exception is not null for all caller
        setContentSessionSessionToken(null)

        if (exception is ContentException) {
            if (shouldRestartPlayerForHandoffMismatching && exception.errorCode === ContentError.HANDOFF_PROMISE_MISMATCH) {
                postPlaybackRestart(exception)
                return
            }
            if (exception.errorCode === ContentError.NO_AVAILABLE_ONLINE_STREAMS
                || exception.errorCode === ContentError.LOWER_TIER_CONCURRENCY_LIMIT
            ) {
                // errors reported by PES
                postFatalPlaybackError(exception)
                return
            }
            // Setting sessionTokenExpired before executeStartSession lets its first guard pass
            // even though playbackStarted is still true. It also blocks scheduleUpdateSessionCall
            // until StartRunnable receives a new token and clears the flag. Re-entering the mutex
            // from the executor thread works because the lock is reentrant.
            if (shouldCallStartSessionOnTokenExpired && exception.errorCode === ContentError.SESSION_TOKEN_EXPIRED) {
                // Mark sessionToken expired, skip update session call and recreate playback session from startSession call
                sessionTokenExpired = true
                reportError(exception)
                executeStartSession()
                return
            }
            if (!shouldFailOpenOnSelectedErrors) {
                // error caused by PESV2 service, stop playback with a fatal error
                postFatalPlaybackError(exception)
                return
            }
        }
        PlayerDLog.warnf("PlaybackEventServiceExecutor: continuing playback with exception %s", exception.toString())

        // other errors, e.g. network error, let the playback continue and report the error
        reportError(exception)
    }

    /**
     * Wraps the original exception as the cause of a SERVICE_ERROR ContentException; does nothing
     * when no reporter is available.
     */
    private fun reportError(exception: Exception) {
        if (aloysiusErrorEventReporter != null) {
            aloysiusErrorEventReporter.reportError(
                "PLAYBACK_EVENT_SERVICE_ERROR", exception.toString(),
                false, ContentException(
                    ContentError.SERVICE_ERROR, exception
                ))
        }
    }

    /**
     * The restart event carries the current player position so playback can resume from the same
     * point.
     */
    private fun postPlaybackRestart(exception: ContentException) {
        val event = PlaybackRestartEvent.newHandoffMismatchingRestartEvent(
            currentTimecodeMillis, exception.toString()
        )
        eventTransport.postEvent(event)
    }

    /**
     * The consumption id comes from the Sye domain when a vending machine is set, otherwise from
     * the content session, and stays null when neither has one. The same event then goes to the
     * transport and the reporter, and the proxy receives the error's external code.
     */
    private fun postFatalPlaybackError(exception: ContentException) {
        var consumptionId: String? = null
        if (syeDomainVendingMachine == null) {
            val contentSession = videoPlayer.getContentSession()
            if (contentSession != null) {
                consumptionId = contentSession.getConsumptionId()
            }
        } else {
            val syeDomainHolder = syeDomainVendingMachine!!.currentSyeDomain()
            if (syeDomainHolder != null) {
                consumptionId = syeDomainHolder.consumptionId
            }
        }
        val event = FatalPlaybackErrorEvent(
            TimeSpan.ZERO,
            exception,
            null,
            exception.getStatusCode(),
            consumptionId,
            exception.isPreCache()
        )
        eventTransport.postEvent(event)
        if (aloysiusErrorEventReporter != null) {
            aloysiusErrorEventReporter.reportError(event)
        }
        playbackListenerProxy?.onError(exception.getErrorCode().getExternalCode())
    }

    /**
     * A null argument clears the token. When there is neither a content session nor Sye URL
     * session data, the token is dropped without notice.
     */
    private fun setContentSessionSessionToken(sessionToken: String?) {
        if (videoPlayer.getContentSession() != null) {
            videoPlayer.getContentSession()!!.setPlaybackSessionToken(sessionToken)
        } else {
            val syeUrlSessionData = videoSpecification.getSyeUrlSessionData()
            if (syeUrlSessionData == null) {
                return
            }
            syeUrlSessionData.setPlaybackEventServiceSessionToken(sessionToken)
        }
    }

    /**
     * Runs on the executor. isDownload is set only from an active content session and is never
     * reset here. The heartbeat update is sent before the network call. A missing handoff token or
     * envelope only logs, which leaves playbackStarted false and schedules no updates. On success,
     * a returned token is stored and clears the expired flag, and the first update is scheduled
     * with the returned interval, or with the default when no response comes back. Playback is
     * marked started even when the response has no token.
     */
    private class StartRunnable(
        val playbackEventServiceExecutor: PlaybackEventServiceExecutor,
        val playbackEnvelope: String?,
        val handoffToken: String?) :
        Runnable {
        override fun run() {
            val contentSession = playbackEventServiceExecutor.videoPlayer.getContentSession()
            if (contentSession != null && contentSession.isActive()) {
                playbackEventServiceExecutor.isDownload = contentSession.getContext().isDownload()
            }
            if (playbackEventServiceExecutor.isDownload) {
                PlayerDLog.logf("PlaybackEventServiceExecutor skip StartSession for Download")
                return
            }
            if (playbackEventServiceExecutor.shouldUpdateHeartbeatListener()) {
                val event = playbackEventServiceExecutor.buildHeartbeatEvent()
                if (event != null) {
                    playbackEventServiceExecutor.heartbeatListener?.onUpdate(event)
                }
            }
            if (handoffToken == null) {
                PlayerDLog.warnf("PlaybackEventServiceExecutor skip StartSession sessionHandoff is null")
            }
            if (playbackEnvelope == null) {
                PlayerDLog.warnf("PlaybackEventServiceExecutor skip StartSession playbackEnvelope is null")
            }
            if (handoffToken != null && playbackEnvelope != null) {
                try {
                    val response = StartSessionServiceClient.startSession(
                        handoffToken, playbackEnvelope, SessionEventType.START,
                        playbackEventServiceExecutor.progressTime, playbackEventServiceExecutor.videoOptions,
                        playbackEventServiceExecutor.isLive, playbackEventServiceExecutor.isRapidRecap,
                        playbackEventServiceExecutor.isAutoPlay, playbackEventServiceExecutor.streamIntent
                    )
                    if (response != null) {
                        val sessionToken = response.sessionToken
                        if (sessionToken != null) {
                            playbackEventServiceExecutor.sessionToken = sessionToken
                            playbackEventServiceExecutor.setContentSessionSessionToken(sessionToken)
                            playbackEventServiceExecutor.sessionTokenExpired = false
                        }
                    }
                    val intervalSeconds =
                        response?.callbackIntervalSeconds ?: playbackEventServiceExecutor.defaultServerUpdateIntervalSeconds
                    playbackEventServiceExecutor.scheduleUpdateSessionCall(intervalSeconds)
                    if (Framework.isDebugConfigurationEnabled()
                        && PlaybackEventServiceV2Config.isPESV2TrafficFromAutomationTests) {
                        PESLogger.onPESCall(SessionEventType.START, playbackEventServiceExecutor.currentTimecodeMillis)
                    }
                    playbackEventServiceExecutor.playbackStarted = true
                } catch (e: Exception) {
                    PlayerDLog.warnf("PlaybackEventServiceExecutor StartSession exception: %s", e.toString())
                    playbackEventServiceExecutor.handleException(e)
                }
            }
        }
    }

    /**
     * Runs on the executor. A download only shuts the executor down. Otherwise it sends a
     * heartbeat update, then the stop call when a token exists. A quick clip that has started but
     * is not complete (the onSeekStart path) returns before onStop and before shutdown, so the
     * session can continue. Every other path notifies onStop and shuts the executor down, after
     * which no further calls are possible.
     */
    private class StopRunnable(val playbackEventServiceExecutor: PlaybackEventServiceExecutor) : Runnable {
        override fun run() {
            if (playbackEventServiceExecutor.isDownload) {
                PlayerDLog.logf("PlaybackEventServiceExecutor skip StopSession for Download")
                playbackEventServiceExecutor.shutdownExecutor()
                return
            }
            if (playbackEventServiceExecutor.shouldUpdateHeartbeatListener()) {
                val event = playbackEventServiceExecutor.buildHeartbeatEvent()
                if (event != null) {
                    playbackEventServiceExecutor.heartbeatListener?.onUpdate(event)
                }
            }
            if (playbackEventServiceExecutor.sessionToken == null) {
                PlayerDLog.warnf("PlaybackEventServiceExecutor skip StopSession sessionToken is null")
            }
            val sessionToken = playbackEventServiceExecutor.sessionToken
            if (sessionToken != null) {
                try {
                    StopSessionServiceClient.stopSession(
                        sessionToken, SessionEventType.STOP, playbackEventServiceExecutor.progressTime,
                        playbackEventServiceExecutor.videoOptions, playbackEventServiceExecutor.isLive,
                        playbackEventServiceExecutor.isRapidRecap, playbackEventServiceExecutor.isAutoPlay,
                        playbackEventServiceExecutor.streamIntent
                    )
                    if (Framework.isDebugConfigurationEnabled()
                        && PlaybackEventServiceV2Config.isPESV2TrafficFromAutomationTests) {
                        PESLogger.onPESCall(SessionEventType.STOP, playbackEventServiceExecutor.currentTimecodeMillis)
                    }
                } catch (e: Exception) {
                    PlayerDLog.warnf("PlaybackEventServiceExecutor StopSession exception: %s", e.toString())
                    playbackEventServiceExecutor.handleException(e)
                }
            }
            if (playbackEventServiceExecutor.isQuickClip && !playbackEventServiceExecutor.playbackComplete
                && playbackEventServiceExecutor.playbackStarted) {
                return
            }
            if (playbackEventServiceExecutor.shouldUpdateHeartbeatListener()) {
                val event = playbackEventServiceExecutor.buildHeartbeatEvent()
                if (event != null) {
                    playbackEventServiceExecutor.heartbeatListener?.onStop(event)
                }
            }
            playbackEventServiceExecutor.shutdownExecutor()
        }
    }

    /**
     * Non-live playback sends the elapsed position and live playback sends the UTC position, each
     * converted to ISO 8601 text by TimeUtils.
     */
    private val progressTime: String
        private get() {
            // ISO 8601 format
            return if (!isLive) {
                TimeUtils.getDurationInISO8601(currentTimecodeMillis)
            } else {
                TimeUtils.millisToISO8601(currentTimecodeUTCMillis)
            }
        }

    /**
     * Runs on the executor and always reschedules itself except for downloads, where returning
     * early ends the loop. scheduleUpdateSessionCall is the only thing that stops the loop, after
     * stop or while the token is expired. A missing token skips the network call but still
     * reschedules at the default interval. The position is read before the network call, so the
     * logged timecode matches the moment that was sent.
     */
    private class StreamingUpdateRunnable(val playbackEventServiceExecutor: PlaybackEventServiceExecutor) :
        Runnable {
        override fun run() {
            if (playbackEventServiceExecutor.isDownload) {
                PlayerDLog.logf("PlaybackEventServiceExecutor skip UpdateSession for Download")
                return
            }
            if (playbackEventServiceExecutor.shouldUpdateHeartbeatListener()) {
                val event = playbackEventServiceExecutor.buildHeartbeatEvent()
                if (event != null) {
                    playbackEventServiceExecutor.heartbeatListener?.onUpdate(event)
                }
            }
            if (playbackEventServiceExecutor.sessionToken == null) {
                PlayerDLog.warnf("PlaybackEventServiceExecutor skip UpdateSession sessionToken is null")
            }
            var intervalSeconds = playbackEventServiceExecutor.defaultServerUpdateIntervalSeconds
            val currentSessionToken = playbackEventServiceExecutor.sessionToken
            if (currentSessionToken != null) {
                try {
                    val sessionEventType =
                        if (playbackEventServiceExecutor.playbackPaused) SessionEventType.PAUSE else SessionEventType.PLAY
                    val timecodeMillis: Long = playbackEventServiceExecutor.currentTimecodeMillis
                    val response = UpdateSessionServiceClient.updateSession(
                        currentSessionToken, sessionEventType, playbackEventServiceExecutor.progressTime,
                        playbackEventServiceExecutor.videoOptions, playbackEventServiceExecutor.isLive,
                        playbackEventServiceExecutor.isRapidRecap, playbackEventServiceExecutor.isAutoPlay,
                        playbackEventServiceExecutor.streamIntent
                    )
                    if (response != null) {
                        // A token returned by the service replaces the stored one and is also
                        // pushed into the player's session data, so the next update and the stop
                        // call use it.
                        val sessionToken = response.sessionToken
                        if (sessionToken != null) {
                            playbackEventServiceExecutor.sessionToken = sessionToken
                            playbackEventServiceExecutor.setContentSessionSessionToken(sessionToken)
                        }
                    }
                    // The service's interval applies only when a response arrives; after a null
                    // response or an exception, the default interval stays.
                    if (response != null) {
                        intervalSeconds = response.callbackIntervalSeconds
                    }
                    if (Framework.isDebugConfigurationEnabled()
                        && PlaybackEventServiceV2Config.isPESV2TrafficFromAutomationTests) {
                        PESLogger.onPESCall(sessionEventType, timecodeMillis)
                        PESLogger.setCallbackIntervalInSeconds(intervalSeconds)
                    }
                } catch (e: Exception) {
                    PlayerDLog.warnf("PlaybackEventServiceExecutor UpdateSession exception: %s", e.toString())
                    playbackEventServiceExecutor.handleException(e)
                }
            }
            // For example, a response interval of 30 gives the next update 30 seconds later, and a
            // failed call falls back to defaultServerUpdateIntervalSeconds. After a token-expired
            // error, handleException has already set the expired flag, so this call returns
            // without scheduling.
            playbackEventServiceExecutor.scheduleUpdateSessionCall(intervalSeconds)
        }
    }

    /**
     * Returns null while no primary bookmark key is set; all other values are read at the time of
     * the call.
     */
    private fun buildHeartbeatEvent(): HeartbeatListener.HeartbeatEvent? {
        val primaryBookmarkKey = this.primaryBookmarkKey
        if (primaryBookmarkKey != null) {
            return HeartbeatListener.HeartbeatEvent(
                currentTimecodeMillis,
                titleId,
                primaryBookmarkKey,
                secondaryBookmarkKey,
                isDownload,
                isLive
            )
        }
        return null
    }

    /**
     * Heartbeats go only to non-live playback that is not a rapid recap; every runnable checks
     * this before building an event.
     */
    private fun shouldUpdateHeartbeatListener(): Boolean {
        return !isLive && !isRapidRecap
    }
}
