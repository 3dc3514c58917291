/*
 * Wraps one title's underlying download in a small state machine and republishes what happens to
 * it as typed events. Public calls (start, pause, resume, cancel) and callbacks from the download
 * layer both become transitions, which innerStateChange runs on the executor; the to…State helpers
 * then act on the download manager and announce the new state. Download callbacks reach an inner
 * listener that is registered with the central change listener under the title id and filtered to
 * the download last passed to setPlaybackDownload. Progress updates maintain percent and size
 * fields, which also decide when downloaded content, and with it the license calls, becomes
 * available. Each event type has a persistent and a one-time listener set, fired in that order.
 */
package com.amazon.video.sdk.download

import android.content.Context

import com.amazon.avod.media.download.error.DownloadErrorCode
import com.amazon.avod.media.error.StandardErrorCode
import com.amazon.avod.userdownload.PVDownloadPlayerShim
import com.amazon.avod.userdownload.PlaybackDownload
import com.amazon.avod.userdownload.PlaybackDownloadChangeListener
import com.amazon.avod.userdownload.PlaybackDownloads
import com.amazon.avod.userdownload.UserDownloadState
import com.amazon.avod.userdownload.filter.PlaybackDownloadFilter
import com.amazon.avod.userdownload.internal.PlaybackDownloadManager
import com.amazon.avod.userdownload.reporting.DeletionCause
import com.amazon.avod.userdownload.reporting.MakeActiveCause
import com.amazon.avod.userdownload.reporting.MarkAsErroredCause
import com.amazon.avod.userdownload.reporting.RetryCause
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.error.PlaybackError
import com.amazon.video.sdk.player.error.PlaybackErrorImpl
import com.amazon.video.sdk.stream.AudioStreamMatcher
import com.amazon.video.sdk.stream.TimedTextStreamMatcher
import com.google.common.base.Predicate
import com.google.common.base.Predicates
import com.google.common.collect.ImmutableSet

import java.util.concurrent.ExecutorService

/**
 * One instance tracks one title, keyed by config.titleId, and never holds more than one
 * PlaybackDownload at a time. When no manager is passed, the constructor takes the shared one from
 * PlaybackDownloads.
 */
class DownloadOperationImpl(

    /** The details of the content to be downloaded */
    private val config: ContentConfig,

    /** The quality to apply to the download */
    private val downloadQuality: DownloadQuality,

    /** Audio stream matchers for selecting tracks to download */
    private val audioStreamMatchers: List<AudioStreamMatcher>?,
    /** Timed text stream matchers for selecting tracks to download */
    private val timedTextStreamMatchers: List<TimedTextStreamMatcher>?,

    /** The criteria for determining when downloaded content is ready for playback */
    private val minimumDownloadProgressForPlayback: Double,

    /** An already existing download to attach to, if any */
    private val existingPlaybackDownload: PlaybackDownload?,

    /** Used in [DownloadEnqueueUserDownload] */
    private val context: Context,
    /** Runs the state transitions */
    var executor: ExecutorService,
    /** Delivers download change callbacks to the registered listener */
    private val centralChangeListener: PlaybackDownloadCentralChangeListener,

    /** Manages the underlying downloads */
    private val downloadManager: PlaybackDownloadManager = PlaybackDownloads.getInstance().downloadManager
) : DownloadOperation, DownloadIdentifiable {

    /** The download backing this operation */
    var currentPlaybackDownload: PlaybackDownload? = null
    /** Used to restrict propagation of [PlaybackDownloadChangeListener] callbacks to the current download */
    private var currentPlaybackDownloadFilter: PlaybackDownloadFilter? = null
    /** The current state of the download operation */
    private var currentState: DownloadOperationState = DownloadOperationState.Initialized
    /** The current error that has occurred */
    private var currentError: PlaybackError? = null
    /** Last reported percent download complete */
    private var currentPercentComplete: Double = 0.0
    /** Last reported bytes downloaded */
    private var currentFileSize: Long = 0
    /** A wrapper around [PlaybackDownload] providing infrequently changing data about the downloaded content */
    private var currentDownloadedContent: DownloadedContentImpl? = null
    /** Whether the downloaded content has been reported as ready for playback */
    private var isDownloadedContentReadyForPlaybackReported = false

    /**
     * A single listener object is created per operation and registered once in init. It reads
     * currentPlaybackDownloadFilter each time it is asked for a filter, so it follows whichever
     * download is current.
     */
    private val downloadChangeListener: PlaybackDownloadChangeListener = DownloadOperationImplChangeListener()

    /**
     * Listener sets come in pairs, one persistent and one one-time, for each event type. Being
     * sets, registering the same callback twice in one set still delivers each event to it only
     * once.
     */
    private val downloadProgressEventListenerSet = mutableSetOf<DownloadOperationEventListener<DownloadOperationEvent.DownloadProgress>>()
    private val downloadProgressOneTimeEventListenerSet = mutableSetOf<DownloadOperationEventListener<DownloadOperationEvent.DownloadProgress>>()

    private val downloadOperationStateChangeEventListenerSet = mutableSetOf<DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationStateChange>>()
    private val downloadOperationStateChangeOneTimeEventListenerSet = mutableSetOf<DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationStateChange>>()

    private val downloadOperationErrorEventListenerSet = mutableSetOf<DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationError>>()
    private val downloadOperationErrorOneTimeEventListenerSet = mutableSetOf<DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationError>>()

    private val downloadedContentReadyForPlaybackEventListenerSet = mutableSetOf<DownloadOperationEventListener<DownloadOperationEvent.DownloadedContentReadyForPlayback>>()
    private val downloadedContentReadyForPlaybackOneTimeEventListenerSet = mutableSetOf<DownloadOperationEventListener<DownloadOperationEvent.DownloadedContentReadyForPlayback>>()

    private val downloadOperationRefreshLicenseEventListenerSet = mutableSetOf<DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationRefreshLicense>>()
    private val downloadOperationRefreshLicenseOneTimeEventListenerSet = mutableSetOf<DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationRefreshLicense>>()

    private val downloadOperationRefreshLicenseErrorEventListenerSet = mutableSetOf<DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationRefreshLicenseError>>()
    private val downloadOperationRefreshLicenseErrorOneTimeEventListenerSet = mutableSetOf<DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationRefreshLicenseError>>()

    private val downloadOperationSyncLicenseEventListenerSet = mutableSetOf<DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationSyncLicense>>()
    private val downloadOperationSyncLicenseOneTimeEventListenerSet = mutableSetOf<DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationSyncLicense>>()

    private val downloadOperationSyncLicenseErrorEventListenerSet = mutableSetOf<DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationSyncLicenseError>>()
    private val downloadOperationSyncLicenseErrorOneTimeEventListenerSet = mutableSetOf<DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationSyncLicenseError>>()

    private val downloadOperationReleaseLicenseEventListenerSet = mutableSetOf<DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationReleaseLicense>>()
    private val downloadOperationReleaseLicenseOneTimeEventListenerSet = mutableSetOf<DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationReleaseLicense>>()

    /**
     * Attaching to an existing download sets it as current, which also builds the callback filter,
     * and then replays its state and progress. The state replay only queues a transition, so the
     * state stays Initialized until the executor runs it. Registration with the central listener
     * comes last, after the filter is already in place.
     */
    init {
        PlayerDLog.logf("DWNLD_SDK DownloadOperationImpl ctor %s %s %s %s %s %s", config, downloadQuality, audioStreamMatchers, timedTextStreamMatchers, minimumDownloadProgressForPlayback, existingPlaybackDownload)
        if (existingPlaybackDownload != null) {
            setPlaybackDownload(existingPlaybackDownload)
            processPlaybackDownloadStateChange(existingPlaybackDownload)
            processPlaybackDownloadPercentageChange(existingPlaybackDownload)
        }
        // Registered under the title id, but the callbacks that come through are further narrowed
        // by getFilterForCallback in the inner listener.
        centralChangeListener.registerListener(config.titleId, downloadChangeListener)
    }

    /**
     * Also serves as the key for the central listener registration in init, so the two always
     * match.
     */
    override val identifier: String = config.titleId

    override val state get() = currentState

    /**
     * The field is assigned before listeners are notified, so a listener that reads state inside
     * its callback sees the new value. Re-entering the same state still fires a change event;
     * nothing compares the old and new values.
     */
    private fun setCurrentState(value: DownloadOperationState) {
        currentState = value
        onDownloadOperationEvent(
            event = DownloadOperationEvent.DownloadOperationStateChange(value),
            eventListenerSet = downloadOperationStateChangeEventListenerSet,
            eventOneTimeListenerSet = downloadOperationStateChangeOneTimeEventListenerSet
        )
    }

    /**
     * Persistent listeners run first, then one-time listeners, and the one-time set is emptied
     * afterwards. A callback registered in both sets therefore receives the event twice. A
     * one-time listener added while the loop runs is cleared without being called.
     */
    private fun <E : DownloadOperationEvent> onDownloadOperationEvent(
        event: E,
        eventListenerSet: MutableSet<DownloadOperationEventListener<E>>,
        eventOneTimeListenerSet: MutableSet<DownloadOperationEventListener<E>>
    ) {
        for (listener in eventListenerSet) {
            listener.on(event)
        }
        for (listener in eventOneTimeListenerSet) {
            listener.on(event)
        }
        // Clearing after the loop is what makes once() fire a single time: each event empties the
        // one-time set for its type.
        eventOneTimeListenerSet.clear()
    }

    /**
     * Returns at once; the transition runs later on the executor, so state may not have changed
     * yet when this returns. The same holds for pause, resume and cancel.
     */
    override fun start() {
        PlayerDLog.logf("DWNLD_SDK DownloadOperationImpl start")
        innerStateChange(DownloadOperationStateTransition.StartTrigger)
    }

    override fun pause() {
        PlayerDLog.logf("DWNLD_SDK DownloadOperationImpl pause")
        innerStateChange(DownloadOperationStateTransition.PauseTrigger)
    }

    override fun resume() {
        PlayerDLog.logf("DWNLD_SDK DownloadOperationImpl resume")
        innerStateChange(DownloadOperationStateTransition.ResumeTrigger)
    }

    override fun cancel() {
        PlayerDLog.logf("DWNLD_SDK DownloadOperationImpl cancel")
        innerStateChange(DownloadOperationStateTransition.CancelTrigger)
    }

    /**
     * Does nothing unless downloaded content exists, which requires percentComplete to have
     * reached the playback threshold. Otherwise it hooks one-time listeners on the content and
     * turns its refresh and refresh-error events into the matching operation events.
     */
    override fun refreshLicense() {
        PlayerDLog.logf("DWNLD_SDK DownloadOperationImpl refreshLicense")
        // getDownloadedContent caches its result once it is created, so the later calls in this
        // method return the same instance the null check saw.
        getDownloadedContent() ?: return
        getDownloadedContent()?.once(DownloadedContentEvent.DownloadLicenseRefresh::class.java, object: DownloadedContentEventListener<DownloadedContentEvent.DownloadLicenseRefresh> {
            override fun on(event: DownloadedContentEvent.DownloadLicenseRefresh) {
                onDownloadOperationEvent(
                    event = DownloadOperationEvent.DownloadOperationRefreshLicense(event.licenseInformation),
                    eventListenerSet = downloadOperationRefreshLicenseEventListenerSet,
                    eventOneTimeListenerSet = downloadOperationRefreshLicenseOneTimeEventListenerSet
                )
            }
        })

        getDownloadedContent()?.once(DownloadedContentEvent.DownloadLicenseRefreshError::class.java, object: DownloadedContentEventListener<DownloadedContentEvent.DownloadLicenseRefreshError> {
            override fun on(event: DownloadedContentEvent.DownloadLicenseRefreshError) {
                onDownloadOperationEvent(
                    event = DownloadOperationEvent.DownloadOperationRefreshLicenseError(event.error),
                    eventListenerSet = downloadOperationRefreshLicenseErrorEventListenerSet,
                    eventOneTimeListenerSet = downloadOperationRefreshLicenseErrorOneTimeEventListenerSet
                )
            }
        })
    }

    /**
     * Same pattern as refreshLicense: it registers one-time forwarders for the sync result and the
     * sync error, then starts the sync on the downloaded content. Both forwarders are registered
     * before syncLicense is called, so a result that is delivered straight away is still caught.
     */
    override fun syncLicense() {
        PlayerDLog.logf("DWNLD_SDK DownloadOperationImpl syncLicense")
        getDownloadedContent() ?: return
        getDownloadedContent()?.once(DownloadedContentEvent.DownloadLicenseSync::class.java, object: DownloadedContentEventListener<DownloadedContentEvent.DownloadLicenseSync> {
            override fun on(event: DownloadedContentEvent.DownloadLicenseSync) {
                onDownloadOperationEvent(
                    event = DownloadOperationEvent.DownloadOperationSyncLicense(event.licenseInformation),
                    eventListenerSet = downloadOperationSyncLicenseEventListenerSet,
                    eventOneTimeListenerSet = downloadOperationSyncLicenseOneTimeEventListenerSet
                )
            }
        })

        getDownloadedContent()?.once(DownloadedContentEvent.DownloadLicenseSyncError::class.java, object: DownloadedContentEventListener<DownloadedContentEvent.DownloadLicenseSyncError> {
            override fun on(event: DownloadedContentEvent.DownloadLicenseSyncError) {
                onDownloadOperationEvent(
                    event = DownloadOperationEvent.DownloadOperationSyncLicenseError(event.error),
                    eventListenerSet = downloadOperationSyncLicenseErrorEventListenerSet,
                    eventOneTimeListenerSet = downloadOperationSyncLicenseErrorOneTimeEventListenerSet
                )
            }
        })

        // The forwarders above are one-time listeners on the content, so each sync call needs them
        // registered again, which every call to this method does.
        getDownloadedContent()?.syncLicense()
    }

    /**
     * Forwards only the release success event; no error forwarder is registered here. The listener
     * is attached before releaseLicense is invoked, so a release that is reported at once is not
     * missed.
     */
    override fun releaseLicense() {
        PlayerDLog.logf("DWNLD_SDK DownloadOperationImpl releaseLicense")
        getDownloadedContent() ?: return
        getDownloadedContent()?.once(DownloadedContentEvent.DownloadLicenseRelease::class.java, object: DownloadedContentEventListener<DownloadedContentEvent.DownloadLicenseRelease> {
            override fun on(event: DownloadedContentEvent.DownloadLicenseRelease) {
                onDownloadOperationEvent(
                    event = DownloadOperationEvent.DownloadOperationReleaseLicense(event.licenseInformation),
                    eventListenerSet = downloadOperationReleaseLicenseEventListenerSet,
                    eventOneTimeListenerSet = downloadOperationReleaseLicenseOneTimeEventListenerSet
                )
            }
        })

        getDownloadedContent()?.releaseLicense()
    }

    /**
     * False both when the content does not yet qualify as downloaded and when the content itself
     * says no.
     */
    override fun canRefreshLicense(): Boolean {
        return getDownloadedContent()?.canRefreshLicense() ?: false
    }

    /**
     * Picks the listener set by exact class equality. A subclass, or any class not listed here, is
     * silently ignored. Each unchecked cast matches the type of the branch that selected it.
     */
    override fun <E : DownloadOperationEvent> on(event: Class<E>, callback: DownloadOperationEventListener<E>) {
        if (event == DownloadOperationEvent.DownloadProgress::class.java) {
            downloadProgressEventListenerSet.add(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadProgress>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationStateChange::class.java) {
            downloadOperationStateChangeEventListenerSet.add(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationStateChange>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationError::class.java) {
            downloadOperationErrorEventListenerSet.add(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationError>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationRefreshLicense::class.java) {
            downloadOperationRefreshLicenseEventListenerSet.add(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationRefreshLicense>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationRefreshLicenseError::class.java) {
            downloadOperationRefreshLicenseErrorEventListenerSet.add(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationRefreshLicenseError>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationSyncLicense::class.java) {
            downloadOperationSyncLicenseEventListenerSet.add(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationSyncLicense>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationSyncLicenseError::class.java) {
            downloadOperationSyncLicenseErrorEventListenerSet.add(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationSyncLicenseError>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationReleaseLicense::class.java) {
            downloadOperationReleaseLicenseEventListenerSet.add(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationReleaseLicense>)
            return
        }

        if (event == DownloadOperationEvent.DownloadedContentReadyForPlayback::class.java) {
            downloadedContentReadyForPlaybackEventListenerSet.add(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadedContentReadyForPlayback>)
            return
        }
    }

    /**
     * Mirror of on() that files the callback under the one-time set; onDownloadOperationEvent
     * empties that set after the next event of that type.
     */
    override fun <E : DownloadOperationEvent> once(event: Class<E>, callback: DownloadOperationEventListener<E>) {
        if (event == DownloadOperationEvent.DownloadProgress::class.java) {
            downloadProgressOneTimeEventListenerSet.add(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadProgress>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationStateChange::class.java) {
            downloadOperationStateChangeOneTimeEventListenerSet.add(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationStateChange>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationError::class.java) {
            downloadOperationErrorOneTimeEventListenerSet.add(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationError>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationRefreshLicense::class.java) {
            downloadOperationRefreshLicenseOneTimeEventListenerSet.add(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationRefreshLicense>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationRefreshLicenseError::class.java) {
            downloadOperationRefreshLicenseErrorOneTimeEventListenerSet.add(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationRefreshLicenseError>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationSyncLicense::class.java) {
            downloadOperationSyncLicenseOneTimeEventListenerSet.add(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationSyncLicense>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationSyncLicenseError::class.java) {
            downloadOperationSyncLicenseErrorOneTimeEventListenerSet.add(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationSyncLicenseError>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationReleaseLicense::class.java) {
            downloadOperationReleaseLicenseOneTimeEventListenerSet.add(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationReleaseLicense>)
            return
        }

        if (event == DownloadOperationEvent.DownloadedContentReadyForPlayback::class.java) {
            downloadedContentReadyForPlaybackOneTimeEventListenerSet.add(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadedContentReadyForPlayback>)
            return
        }
    }

    /**
     * Removes the callback from both the persistent and the one-time set for the type, so one call
     * undoes either on() or once(). Unknown classes are ignored.
     */
    override fun <E : DownloadOperationEvent> off(event: Class<E>, callback: DownloadOperationEventListener<E>) {
        if (event == DownloadOperationEvent.DownloadProgress::class.java) {
            downloadProgressEventListenerSet.remove(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadProgress>)
            downloadProgressOneTimeEventListenerSet.remove(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadProgress>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationStateChange::class.java) {
            downloadOperationStateChangeEventListenerSet.remove(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationStateChange>)
            downloadOperationStateChangeOneTimeEventListenerSet.remove(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationStateChange>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationError::class.java) {
            downloadOperationErrorEventListenerSet.remove(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationError>)
            downloadOperationErrorOneTimeEventListenerSet.remove(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationError>)
            return
        }

        if (event == DownloadOperationEvent.DownloadedContentReadyForPlayback::class.java) {
            downloadedContentReadyForPlaybackEventListenerSet.remove(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadedContentReadyForPlayback>)
            downloadedContentReadyForPlaybackOneTimeEventListenerSet.remove(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadedContentReadyForPlayback>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationRefreshLicense::class.java) {
            downloadOperationRefreshLicenseEventListenerSet.remove(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationRefreshLicense>)
            downloadOperationRefreshLicenseOneTimeEventListenerSet.remove(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationRefreshLicense>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationRefreshLicenseError::class.java) {
            downloadOperationRefreshLicenseErrorEventListenerSet.remove(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationRefreshLicenseError>)
            downloadOperationRefreshLicenseErrorOneTimeEventListenerSet.remove(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationRefreshLicenseError>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationSyncLicense::class.java) {
            downloadOperationSyncLicenseEventListenerSet.remove(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationSyncLicense>)
            downloadOperationSyncLicenseOneTimeEventListenerSet.remove(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationSyncLicense>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationSyncLicenseError::class.java) {
            downloadOperationSyncLicenseErrorEventListenerSet.remove(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationSyncLicenseError>)
            downloadOperationSyncLicenseErrorOneTimeEventListenerSet.remove(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationSyncLicenseError>)
            return
        }

        if (event == DownloadOperationEvent.DownloadOperationReleaseLicense::class.java) {
            downloadOperationReleaseLicenseEventListenerSet.remove(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationReleaseLicense>)
            downloadOperationReleaseLicenseOneTimeEventListenerSet.remove(callback as DownloadOperationEventListener<DownloadOperationEvent.DownloadOperationReleaseLicense>)
            return
        }
    }

    /**
     * The first four values come from the public API. The rest reflect state reported by the
     * underlying PlaybackDownload through processPlaybackDownloadStateChange.
     */
    private enum class DownloadOperationStateTransition {
        StartTrigger,
        PauseTrigger,
        ResumeTrigger,
        CancelTrigger,
        PlaybackDownloadDownloadingEvent,
        PlaybackDownloadErrorEvent,
        PlaybackDownloadPauseEvent,
        PlaybackDownloadQueuedEvent,
        PlaybackDownloadCompletedEvent,
        PlaybackDownloadDeletedEvent
    }

    /**
     * The error and newPlaybackDownload arguments are only read by some branches: the error
     * branches dereference error, and some download-event branches dereference newPlaybackDownload
     * with !!. Callers must pass them for those transitions.
     */
    private fun innerStateChange(
        transition: DownloadOperationStateTransition,
        error: PlaybackError? = null,
        newPlaybackDownload: PlaybackDownload? = null
    ) {
        // Every transition is queued on the executor, so the current state is read and changed
        // inside the task. Transitions queued from inside a task run after it, against whatever
        // state that task left behind.
        executor.execute {
            PlayerDLog.logf("DWNLD_SDK innerStateChange %s %s %s", currentState, transition, error)
            // Any pair of current state and transition that is not listed is logged and ignored.
            // Deleted accepts nothing.
            when (currentState) {
                DownloadOperationState.Initialized -> {
                    when (transition) {
                        // Resume is treated like start here. Either one first looks for an
                        // existing download for the title and only enqueues a new one when none
                        // exists.
                        DownloadOperationStateTransition.ResumeTrigger,
                        DownloadOperationStateTransition.StartTrigger -> toPendingStateNewDownload()
                        DownloadOperationStateTransition.CancelTrigger -> toDeletingState()

                        // From Initialized, a replayed queued or paused download maps to Paused
                        // without touching the manager, because modifyUnderlyingState is false.
                        DownloadOperationStateTransition.PlaybackDownloadQueuedEvent,
                        DownloadOperationStateTransition.PlaybackDownloadPauseEvent -> toPauseState(false)
                        DownloadOperationStateTransition.PlaybackDownloadErrorEvent -> toErrorState(error!!)
                        DownloadOperationStateTransition.PlaybackDownloadDownloadingEvent -> toDownloadingState(newPlaybackDownload!!, false)
                        DownloadOperationStateTransition.PlaybackDownloadCompletedEvent -> toCompletedState()
                        else -> PlayerDLog.warnf("DWNLD_SDK DownloadOperationImpl: innerStateChange from %s to %s ignored", currentState, transition)
                    }
                }
                // Both pause and cancel delete the download while it is still pending, since there
                // is nothing running yet to pause.
                DownloadOperationState.Pending -> {
                    when (transition) {
                        DownloadOperationStateTransition.PauseTrigger,
                        DownloadOperationStateTransition.CancelTrigger -> toDeletingState()

                        // Queued moves to Downloading and, because modifyUnderlyingState is true,
                        // asks the manager to make the download active and resume it.
                        DownloadOperationStateTransition.PlaybackDownloadQueuedEvent -> toDownloadingState(newPlaybackDownload!!, true)
                        DownloadOperationStateTransition.PlaybackDownloadErrorEvent -> toErrorState(error!!)
                        DownloadOperationStateTransition.PlaybackDownloadDownloadingEvent -> toDownloadingState(newPlaybackDownload!!, false)
                        else -> PlayerDLog.warnf("DWNLD_SDK DownloadOperationImpl: innerStateChange from %s to %s ignored", currentState, transition)
                    }
                }
                // Queued or paused reports from the download layer only mirror the state locally.
                // A user PauseTrigger, by contrast, passes true so that the manager actually
                // pauses a running download.
                DownloadOperationState.Downloading -> {
                    when (transition) {
                        DownloadOperationStateTransition.CancelTrigger -> toDeletingState()

                        DownloadOperationStateTransition.PlaybackDownloadPauseEvent,
                        DownloadOperationStateTransition.PlaybackDownloadQueuedEvent -> toPauseState( false)
                        DownloadOperationStateTransition.PlaybackDownloadErrorEvent -> toErrorState(error!!)
                        DownloadOperationStateTransition.PlaybackDownloadCompletedEvent -> toCompletedState()

                        DownloadOperationStateTransition.PauseTrigger -> toPauseState( true)
                        else -> PlayerDLog.warnf("DWNLD_SDK DownloadOperationImpl: innerStateChange from %s to %s ignored", currentState, transition)
                    }
                }
                // Start or resume reactivates the current download through the manager. A
                // downloading event only mirrors the state locally. Both branches need
                // currentPlaybackDownload to be set.
                DownloadOperationState.Paused -> {
                    when (transition) {
                        DownloadOperationStateTransition.ResumeTrigger,
                        DownloadOperationStateTransition.StartTrigger -> toDownloadingState(currentPlaybackDownload!!, true)

                        DownloadOperationStateTransition.CancelTrigger -> toDeletingState()

                        DownloadOperationStateTransition.PlaybackDownloadErrorEvent -> toErrorState(error!!)
                        DownloadOperationStateTransition.PlaybackDownloadDownloadingEvent -> toDownloadingState(currentPlaybackDownload!!, false)
                        DownloadOperationStateTransition.PlaybackDownloadCompletedEvent -> toCompletedState()
                        else -> PlayerDLog.warnf("DWNLD_SDK DownloadOperationImpl: innerStateChange from %s to %s ignored", currentState, transition)
                    }
                }
                // Start or resume on a finished download re-announces Completed, so state-change
                // listeners fire again with the same value.
                DownloadOperationState.Completed -> {
                    when (transition) {
                        DownloadOperationStateTransition.ResumeTrigger,
                        DownloadOperationStateTransition.StartTrigger -> toCompletedState()

                        DownloadOperationStateTransition.CancelTrigger -> toDeletingState()
                        else -> PlayerDLog.warnf("DWNLD_SDK DownloadOperationImpl: innerStateChange from %s to %s ignored", currentState, transition)
                    }
                }
                // While deleting, only the download layer can finish the transition, reaching
                // either Deleted or Error; user triggers are logged and dropped.
                DownloadOperationState.Deleting -> {
                    when (transition) {
                        DownloadOperationStateTransition.PlaybackDownloadErrorEvent -> toErrorState(error!!)
                        DownloadOperationStateTransition.PlaybackDownloadDeletedEvent -> toDeletedState()
                        else -> PlayerDLog.warnf("DWNLD_SDK DownloadOperationImpl: innerStateChange from %s to %s ignored", currentState, transition)
                    }
                }
                // Retrying from Error follows the same lookup as a first start, and an existing
                // download that is still in ERROR gets retried through the manager.
                DownloadOperationState.Error -> {
                    when (transition) {
                        DownloadOperationStateTransition.ResumeTrigger,
                        DownloadOperationStateTransition.StartTrigger -> toPendingStateNewDownload()

                        DownloadOperationStateTransition.CancelTrigger -> toDeletingState()
                        else -> PlayerDLog.warnf("DWNLD_SDK DownloadOperationImpl: innerStateChange from %s to %s ignored", currentState, transition)
                    }
                }
                // Terminal: no transition leaves Deleted, and nothing is logged.
                DownloadOperationState.Deleted -> {}
            }
        }
    }

    /**
     * Uses the current download, or else looks one up by title with an accept-all filter. If the
     * download is already being deleted, it only mirrors that state instead of asking for a second
     * delete. If none is found, it goes straight to Deleted.
     */
    private fun toDeletingState() {
        val playbackDownload = currentPlaybackDownload ?: downloadManager.getDownloadForAsin(config.titleId, PlaybackDownloadFilter.acceptAll()).orNull()
        when {
            playbackDownload != null -> {
                when (playbackDownload.state) {
                    UserDownloadState.DELETE_REQUESTED,
                    UserDownloadState.DELETING -> setCurrentState(DownloadOperationState.Deleting)

                    UserDownloadState.DELETED -> setCurrentState(DownloadOperationState.Deleted)

                    else -> {
                        // The state is announced before the delete request, so listeners see
                        // Deleting even if the manager reports the deletion right away.
                        setCurrentState(DownloadOperationState.Deleting)
                        downloadManager.delete(playbackDownload, DeletionCause.PLAYER_SDK_DELETE)
                    }
                }
            }
            else -> setCurrentState(DownloadOperationState.Deleted)
        }
        // These resets run after the state change event, so state listeners still read the old
        // percent, size and error. Clearing the ready flag lets a later download report readiness
        // again.
        currentError = null
        currentPercentComplete = 0.0
        currentFileSize = 0
        isDownloadedContentReadyForPlaybackReported = false
    }

    /**
     * Unlike toDeletingState, the error is cleared before the change event, so listeners see
     * Deleted with no error.
     */
    private fun toDeletedState() {
        currentError = null
        setCurrentState(DownloadOperationState.Deleted)
        currentPercentComplete = 0.0
        currentFileSize = 0
        isDownloadedContentReadyForPlaybackReported = false
    }

    /**
     * The error is stored before anything is announced, so state-change listeners can already read
     * it. The dedicated error event follows the state change event.
     */
    private fun toErrorState(error: PlaybackError) {
        currentError = error
        setCurrentState(DownloadOperationState.Error)
        onDownloadOperationEvent(
            event = DownloadOperationEvent.DownloadOperationError(error),
            eventListenerSet = downloadOperationErrorEventListenerSet,
            eventOneTimeListenerSet = downloadOperationErrorOneTimeEventListenerSet
        )
    }

    /**
     * Rebuilding the filter only when the download differs keeps the existing predicate when the
     * same download is reported again. Otherwise the inner listener would start accepting
     * callbacks for the new download and stop accepting them for the old one.
     */
    private fun setPlaybackDownload(newPlaybackDownload: PlaybackDownload) {
        // If the filter is null, or the download isn't this currentPlaybackDownload,
        // we need to update currentPlaybackDownloadFilter
        if (currentPlaybackDownloadFilter == null || !newPlaybackDownload.equals(currentPlaybackDownload)) {
            currentPlaybackDownloadFilter = PlaybackDownloadFilter.matches(newPlaybackDownload)
        }

        currentPlaybackDownload = newPlaybackDownload
    }

    /**
     * False until percentComplete reaches the playback threshold, because getDownloadedContent
     * returns null before then.
     */
    override fun hasPlayableLicense(): Boolean {
        return getDownloadedContent()?.hasPlayableLicense() ?: false
    }

    /**
     * Handles start from Initialized or Error. An existing download is reused, retried first if it
     * is in ERROR. Only when none exists is a new one enqueued, which lands in Pending.
     */
    private fun toPendingStateNewDownload() {
        val optionalPlaybackDownload = downloadManager.getDownloadForAsin(config.titleId, PlaybackDownloadFilter.acceptAll())
        when {
            // The orNull check repeats isPresent for Guava's Optional; after it, get() is known to
            // succeed.
            optionalPlaybackDownload.isPresent && optionalPlaybackDownload.orNull() != null -> {
                PlayerDLog.logf("DWNLD_SDK DownloadOperationImpl found existing download with state %s", optionalPlaybackDownload.get().state)
                setPlaybackDownload(optionalPlaybackDownload.get())

                if (currentPlaybackDownload?.state == UserDownloadState.ERROR) {
                    PlayerDLog.logf("DWNLD_SDK DownloadOperationImpl retrying existing download")
                    // A retry that returns a download continues as a normal resume; an absent
                    // result is reported as an unknown download error.
                    val optionalPlaybackDownloadRetry = downloadManager.retry(currentPlaybackDownload!!, RetryCause.PLAYBACK_SDK_RETRY_INTERNAL)
                    when {
                        optionalPlaybackDownloadRetry.isPresent -> {
                            setPlaybackDownload(optionalPlaybackDownloadRetry.get())
                            processPlaybackDownloadPercentageChange(optionalPlaybackDownloadRetry.get())
                            toDownloadingState(optionalPlaybackDownloadRetry.get(), true)
                        }
                        else -> toErrorState(PlaybackErrorImpl(StandardErrorCode.DOWNLOAD_UNKNOWN_ERROR, context))
                    }
                } else {
                    processPlaybackDownloadStateChange(optionalPlaybackDownload.get())
                    processPlaybackDownloadPercentageChange(optionalPlaybackDownload.get())
                    toDownloadingState(currentPlaybackDownload!!, true)
                }
            }
            else -> {
                PlayerDLog.logf("DWNLD_SDK DownloadOperationImpl enqueuing new download")

                // The result carries either an error or a download. The non-error branch depends
                // on download being non-null.
                val result = DownloadEnqueueUserDownload.enqueueDownloadOrError(
                    config = config,
                    downloadQuality = downloadQuality,
                    context = context,
                    audioStreamMatchers = audioStreamMatchers,
                    timedTextStreamMatchers = timedTextStreamMatchers,
                    downloadManager = downloadManager
                )
                when {
                    result.error != null -> toErrorState(result.error)
                    else -> {
                        // Pending is announced before the new download becomes current. The
                        // callback filter therefore only starts matching this download after
                        // setPlaybackDownload.
                        setCurrentState(DownloadOperationState.Pending)
                        setPlaybackDownload(result.download!!)
                    }
                }
            }
        }
    }

    /**
     * Runs for every progress or state callback and whenever a download is attached. It records
     * the clamped percentage and the size, fires a progress event, and reports readiness for
     * playback at most once until a delete resets the flag.
     */
    private fun processPlaybackDownloadPercentageChange(
            playbackDownload: PlaybackDownload
    ) {
        setPlaybackDownload(playbackDownload)

        // Keep the reported percentage within 0..100
        currentPercentComplete = playbackDownload.percentage.toDouble().coerceIn(0.0, 100.0)
        currentFileSize = playbackDownload.downloadedFileSize

        onDownloadOperationEvent(
            event = DownloadOperationEvent.DownloadProgress(currentPercentComplete),
            eventListenerSet = downloadProgressEventListenerSet,
            eventOneTimeListenerSet = downloadProgressOneTimeEventListenerSet
        )
        PlayerDLog.logf("DWNLD_SDK DownloadOperationImplChangeListener onDownloadProgressChanged %s %s", currentPercentComplete, currentFileSize)
        // Read after the percentage update, because getDownloadedContent checks the threshold
        // against currentPercentComplete.
        val tempDownloadedContent: DownloadedContent? = getDownloadedContent()
        // Readiness needs three things: the threshold is met, the content wrapper exists, and the
        // download says it is ready to watch. If any of them is missing, the check runs again on
        // the next progress update.
        if (!isDownloadedContentReadyForPlaybackReported && isPercentDownloadComplete(currentPercentComplete)) {
            if (tempDownloadedContent != null && playbackDownload.isReadyToWatch) {
                onDownloadOperationEvent(
                    event = DownloadOperationEvent.DownloadedContentReadyForPlayback(tempDownloadedContent),
                    eventListenerSet = downloadedContentReadyForPlaybackEventListenerSet,
                    eventOneTimeListenerSet = downloadedContentReadyForPlaybackOneTimeEventListenerSet
                )
                isDownloadedContentReadyForPlaybackReported = true
            }
        }
    }

    /**
     * Maps the download layer's state onto a transition and queues it. States handled earlier win,
     * so ERROR, PAUSED and the queue states are matched before the broader state sets. A state
     * that none of the branches cover throws UnsupportedOperationException.
     */
    private fun processPlaybackDownloadStateChange(playbackDownload: PlaybackDownload) {
        PlayerDLog.logf("DWNLD_SDK processPlaybackDownloadStateChange %s", playbackDownload.state)
        setPlaybackDownload(playbackDownload)

        when {
            // The download's error code is wrapped in a PlaybackError; get() requires that the
            // download carries one when it is in ERROR.
            playbackDownload.state == UserDownloadState.ERROR -> innerStateChange(DownloadOperationStateTransition.PlaybackDownloadErrorEvent, PlaybackErrorImpl(playbackDownload.errorCode.get(), context), playbackDownload)
            playbackDownload.state == UserDownloadState.PAUSED -> innerStateChange(DownloadOperationStateTransition.PlaybackDownloadPauseEvent, null, playbackDownload)
            playbackDownload.state == UserDownloadState.QUEUEING || playbackDownload.state == UserDownloadState.QUEUED || playbackDownload.state == UserDownloadState.WAITING -> innerStateChange(DownloadOperationStateTransition.PlaybackDownloadQueuedEvent, null, playbackDownload)
            UserDownloadState.WORK_NEEDED_STATES.contains(playbackDownload.state) -> innerStateChange(DownloadOperationStateTransition.PlaybackDownloadDownloadingEvent, null, playbackDownload)
            UserDownloadState.COMPLETE_STATES.contains(playbackDownload.state) -> innerStateChange(DownloadOperationStateTransition.PlaybackDownloadCompletedEvent, null, playbackDownload)
            // A deletion started elsewhere is fed in as a CancelTrigger, so toDeletingState
            // mirrors it as Deleting without sending a second delete.
            playbackDownload.state == UserDownloadState.DELETING || playbackDownload.state == UserDownloadState.DELETE_REQUESTED -> innerStateChange(DownloadOperationStateTransition.CancelTrigger)
            playbackDownload.state == UserDownloadState.DELETED -> innerStateChange(DownloadOperationStateTransition.PlaybackDownloadDeletedEvent)
            else -> throw UnsupportedOperationException()
        }
    }

    /**
     * With modifyUnderlyingState true, a download that is queued, waiting, downloading or paused
     * is made active and resumed through the SDK manager calls. Other states are left alone. The
     * local state becomes Downloading in either case.
     */
    private fun toDownloadingState(
            newPlaybackDownload: PlaybackDownload,
            modifyUnderlyingState: Boolean
    ) {
        if (modifyUnderlyingState) {
            when (newPlaybackDownload.state) {
                UserDownloadState.QUEUEING,
                UserDownloadState.QUEUED,
                UserDownloadState.WAITING,
                UserDownloadState.DOWNLOADING,
                UserDownloadState.PAUSED -> {
                    // The download must be a PVDownloadPlayerShim at run time, or this cast throws
                    // ClassCastException.
                    downloadManager.makeActiveSDK(newPlaybackDownload as PVDownloadPlayerShim, MakeActiveCause.PLAYER_SDK_MAKE_ACTIVE)
                    downloadManager.resumeSDK(newPlaybackDownload)
                }
                else -> {}
            }
        }
        setCurrentState(DownloadOperationState.Downloading)
    }

    /**
     * Only announces the state; the completed download is picked up later through
     * getDownloadedContent.
     */
    private fun toCompletedState() {
        setCurrentState(DownloadOperationState.Completed)
    }

    /**
     * Only a download that is currently DOWNLOADING is paused through the manager. A PAUSED one
     * needs nothing, and any other state is logged. Paused is announced in every case, even when
     * nothing was paused underneath.
     */
    private fun toPauseState(modifyUnderlyingState: Boolean)
    {
        if (modifyUnderlyingState) {
            when (currentPlaybackDownload?.state) {
                UserDownloadState.DOWNLOADING -> downloadManager.pauseSDK(currentPlaybackDownload!!)
                UserDownloadState.PAUSED -> {}
                else -> {
                    PlayerDLog.logf(
                        "DWNLD_SDK DownloadOperationImpl: toPauseState Ignored because we are in state %s",
                        currentPlaybackDownload?.state
                    ) }
            }
        }
        setCurrentState(DownloadOperationState.Paused)
    }

    /**
     * Returns null until percentComplete reaches the playback threshold. After that it builds the
     * wrapper once, from a fresh lookup by title rather than from currentPlaybackDownload, and
     * reuses it. If the lookup finds nothing, it stays null and is tried again on the next call.
     */
    override fun getDownloadedContent(): DownloadedContent? {
        return if (isPercentDownloadComplete(currentPercentComplete)) {
            if (currentDownloadedContent == null) {
                val playbackDownload = downloadManager.getDownloadForAsin(config.titleId, PlaybackDownloadFilter.acceptAll()).orNull()
                if (playbackDownload != null) {
                    currentDownloadedContent = DownloadedContentImpl(playbackDownload, context, centralChangeListener, downloadManager)
                }
            }
            currentDownloadedContent
        } else null
    }

    /**
     * Cleared by the delete paths and replaced by the next toErrorState.
     */
    override val error get() = currentError

    override val percentComplete get() = currentPercentComplete

    override val fileSize get() = currentFileSize

    /**
     * Zero when there is no current download or the runtime optional is absent.
     */
    override val runtimeMs get() = currentPlaybackDownload?.actualRuntimeInMs?.or(0L) ?: 0L

    /**
     * Compares against the configured minimum but never accepts zero. With a minimum of 5.0, a
     * value of 3.0 gives false and 5.0 gives true. With a minimum of 0.0, a value of 0.0 still
     * gives false.
     */
    private fun isPercentDownloadComplete(percentDownloadComplete: Double) =
            percentDownloadComplete >= minimumDownloadProgressForPlayback &&
            percentDownloadComplete > 0 // 0 means nothing downloaded and so cannot be complete

    /**
     * Listen for [PlaybackDownload] state change
     */
    private inner class DownloadOperationImplChangeListener : PlaybackDownloadChangeListener {
        /**
         * Until a download has been set, the filter rejects everything, so no callbacks reach this
         * operation before it has a download of its own.
         */
        override fun getFilterForCallback(): Predicate<PlaybackDownload> {
            return currentPlaybackDownloadFilter ?: Predicates.alwaysFalse()
        }

        override fun onDownloadsAvailabilityChanged(
            downloads: ImmutableSet<PlaybackDownload>
        ) {
            PlayerDLog.logf("DWNLD_SDK DownloadOperationImplChangeListener onDownloadsAvailabilityChanged %s", downloads)
        }

        override fun onDownloadAvailabilityChanged(
            download: PlaybackDownload
        ) {
            PlayerDLog.logf("DWNLD_SDK DownloadOperationImplChangeListener onDownloadAvailabilityChanged %s", download)
        }

        /**
         * Progress is processed before state, so progress and readiness events for this update
         * fire before the state transition is queued.
         */
        override fun onDownloadStateChanged(download: PlaybackDownload) {
            PlayerDLog.logf("DWNLD_SDK DownloadOperationImplChangeListener onDownloadStateChanged %s", download.state)
            processPlaybackDownloadPercentageChange(download)
            processPlaybackDownloadStateChange(download)
        }

        /**
         * Progress callbacks only update percent, size and readiness; they never change the
         * operation state.
         */
        override fun onDownloadProgressChanged(download: PlaybackDownload) {
            processPlaybackDownloadPercentageChange(download)
        }
    }
    /**
     * Asks the manager to mark the current download as errored, using a fixed error code and
     * cause. No local state changes here; any update arrives through the download change
     * callbacks. Without a current download, it only logs.
     */
    fun markAsErrored() {
        PlayerDLog.logf("DWNLD_SDK DownloadOperationImpl markAsErrored")
        when {
            currentPlaybackDownload != null -> downloadManager.markAsErrored(currentPlaybackDownload!!, DownloadErrorCode.AV_MARKETPLACE_CHANGE, MarkAsErroredCause.QA_MARK_ERRORED)
            else -> PlayerDLog.errorf("DWNLD_SDK couldDownloadOperationImpl could not mark as errored, currentPlaybackDownload is null")
        }
    }
}
