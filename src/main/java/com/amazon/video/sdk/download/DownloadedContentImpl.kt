/*
 * Presents one downloaded title, held as a PlaybackDownload, through the DownloadedContent
 * interface and reports what happens to it as typed events. Delete, license refresh, sync, release
 * and mark-as-errored calls are passed to PlaybackDownloadManager with player-SDK causes. Each
 * event type has two LinkedHashSets of client listeners: a persistent set and a one-time set that
 * is emptied after each dispatch. An inner change listener, registered with the central listener
 * under the title's asin, replaces currentPlaybackDownload whenever the download's state changes
 * and then fires state-change and error events. Every property getter reads
 * currentPlaybackDownload at the moment it is called, so its value follows the latest snapshot.
 */
package com.amazon.video.sdk.download

import android.content.Context
import com.amazon.avod.drm.db.DrmStoredRights
import com.amazon.avod.media.download.error.DownloadErrorCode
import com.amazon.avod.media.framework.error.LicenseQueryException
import com.amazon.avod.userdownload.PlaybackDownload
import com.amazon.avod.userdownload.PlaybackDownloadChangeListener
import com.amazon.avod.userdownload.PlaybackDownloads
import com.amazon.avod.userdownload.UserDownloadState
import com.amazon.avod.userdownload.filter.PlaybackDownloadFilter
import com.amazon.avod.userdownload.internal.PlaybackDownloadManager
import com.amazon.avod.userdownload.reporting.DeletionCause
import com.amazon.avod.userdownload.reporting.LicenseOperationCause
import com.amazon.avod.userdownload.reporting.MarkAsErroredCause
import com.amazon.avod.userdownload.reporting.PauseCause
import com.amazon.avod.userdownload.reporting.RightsOperationCause
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.download.DownloadedContentEvent.DownloadLicenseRefresh
import com.amazon.video.sdk.download.DownloadedContentEvent.DownloadLicenseRefreshError
import com.amazon.video.sdk.download.DownloadedContentEvent.DownloadLicenseRelease
import com.amazon.video.sdk.download.DownloadedContentEvent.DownloadLicenseSync
import com.amazon.video.sdk.download.DownloadedContentEvent.DownloadLicenseSyncError
import com.amazon.video.sdk.download.DownloadedContentEvent.DownloadedContentError
import com.amazon.video.sdk.download.DownloadedContentEvent.DownloadedContentStateChange
import com.amazon.video.sdk.player.error.PlaybackError
import com.amazon.video.sdk.player.error.PlaybackErrorImpl
import com.amazon.video.sdk.stream.AudioStream
import com.amazon.video.sdk.stream.util.generateAudioStreamsList
import com.amazon.video.sdk.stream.util.generateOriginalAudioStream
import com.google.common.base.Predicate
import com.google.common.collect.ImmutableSet
import java.util.ArrayList
import java.util.Arrays
import java.util.LinkedHashSet

/**
 * Local download wrapper that exposes [PlaybackDownload] using [DownloadedContent] interface.
 */
class DownloadedContentImpl constructor(existingPlaybackDownload: PlaybackDownload, private val context: Context,
                                        private val centralChangeListener: PlaybackDownloadCentralChangeListener,
                                        private val playbackDownloadManager: PlaybackDownloadManager = PlaybackDownloads.getInstance().downloadManager)
    : DownloadedContent,
        DownloadIdentifiable {

    /**
     * Listens to change event from [PlaybackDownloadManager].
     * Notifies client if [DownloadedContent] is updated.
     */
    private val downloadChangeListener = DownloadedContentImplChangeListener()

    /**
     * Set of client registered [DownloadLicenseRefresh] listeners.
     */
    private val downloadLicenseRefreshEventListenerSet =
            LinkedHashSet<DownloadedContentEventListener<DownloadedContentEvent.DownloadLicenseRefresh>>()

    /**
     * Set of client registered [DownloadLicenseRefresh] listeners that will be removed after the event is triggered
     */
    private val downloadLicenseRefreshOneTimeEventListenerSet =
            LinkedHashSet<DownloadedContentEventListener<DownloadedContentEvent.DownloadLicenseRefresh>>()

    /**
     * Set of client registered [DownloadLicenseRefreshError] listeners.
     */
    private val downloadLicenseRefreshErrorEventListenerSet =
            LinkedHashSet<DownloadedContentEventListener<DownloadedContentEvent.DownloadLicenseRefreshError>>()

    /**
     * Set of client registered [DownloadLicenseRefreshError] listeners that will be removed after the event is
     * triggered
     */
    private val downloadLicenseRefreshErrorOneTimeEventListenerSet =
            LinkedHashSet<DownloadedContentEventListener<DownloadedContentEvent.DownloadLicenseRefreshError>>()

    /**
     * Set of client registered [DownloadLicenseSync] listeners.
     */
    private val downloadLicenseSyncEventListenerSet =
            LinkedHashSet<DownloadedContentEventListener<DownloadedContentEvent.DownloadLicenseSync>>()

    /**
     * Set of client registered [DownloadLicenseSync] listeners that will be removed after the event is triggered
     */
    private val downloadLicenseSyncOneTimeEventListenerSet =
            LinkedHashSet<DownloadedContentEventListener<DownloadedContentEvent.DownloadLicenseSync>>()

    /**
     * Set of client registered [DownloadLicenseSyncError] listeners.
     */
    private val downloadLicenseSyncErrorEventListenerSet =
            LinkedHashSet<DownloadedContentEventListener<DownloadedContentEvent.DownloadLicenseSyncError>>()

    /**
     * Set of client registered [DownloadLicenseSyncError] listeners that will be removed after the event is triggered
     */
    private val downloadLicenseSyncErrorOneTimeEventListenerSet =
            LinkedHashSet<DownloadedContentEventListener<DownloadedContentEvent.DownloadLicenseSyncError>>()

    /**
     * Set of client registered [DownloadLicenseRelease] listeners.
     */
    private val downloadLicenseReleaseEventListenerSet =
            LinkedHashSet<DownloadedContentEventListener<DownloadedContentEvent.DownloadLicenseRelease>>()

    /**
     * Set of client registered [DownloadLicenseRelease] listeners that will be removed after the event is triggered
     */
    private val downloadLicenseReleaseOneTimeEventListenerSet =
            LinkedHashSet<DownloadedContentEventListener<DownloadedContentEvent.DownloadLicenseRelease>>()

    /**
     * Set of client registered [DownloadedContentStateChange] listeners.
     */
    private val downloadStateChangeEventListenerSet =
            LinkedHashSet<DownloadedContentEventListener<DownloadedContentEvent.DownloadedContentStateChange>>()

    /**
     * Set of client registered [DownloadedContentStateChange] listeners that will be removed after the event is
     * triggered
     */
    private val downloadStateChangeOneTimeEventListenerSet =
            LinkedHashSet<DownloadedContentEventListener<DownloadedContentEvent.DownloadedContentStateChange>>()

    /**
     * Set of client registered [DownloadedContentError] listeners.
     */
    private val downloadedContentErrorEventListenerSet =
            LinkedHashSet<DownloadedContentEventListener<DownloadedContentEvent.DownloadedContentError>>()

    /**
     * Set of client registered [DownloadedContentError] listeners that will be removed after the event is triggered
     */
    private val downloadedContentErrorOneTimeEventListenerSet =
            LinkedHashSet<DownloadedContentEventListener<DownloadedContentEvent.DownloadedContentError>>()

    /**
     * Holds the starting [PlaybackDownload] from which the class is constructed
     */
    private val existingPlaybackDownload: PlaybackDownload

    /**
     *  Internally used by [PlaybackDownloadManager] operations as they always require a [PlaybackDownload] object.
     *  This starts as the [existingPlaybackDownload] and is updated with a new [PlaybackDownload] object whenever
     *  download state changes. This is kept updated by [DownloadedContentImplChangeListener].
     */
    var currentPlaybackDownload: PlaybackDownload


    /**
     * Predicate that the change listener hands out to pick which downloads it is called for. It is
     * null only until the init block calls setPlaybackDownload, and getFilterForCallback throws
     * while it is still null.
     */
    private var currentPlaybackDownloadFilter: PlaybackDownloadFilter? = null

    /**
     * The order here matters: both download fields are set, then the filter is built, and only
     * then is the listener registered. This way the filter is never null when the central listener
     * first asks for it.
     */
    init {
        this.existingPlaybackDownload = existingPlaybackDownload
        currentPlaybackDownload = this.existingPlaybackDownload
        // On this first call the new download is the same as currentPlaybackDownload, so the
        // filter is built only because the filter is still null.
        setPlaybackDownload(this.currentPlaybackDownload)
        // Registration uses the asin of the starting download, so callbacks are tied to that title
        // even after currentPlaybackDownload is replaced.
        centralChangeListener.registerListener(existingPlaybackDownload.asin, downloadChangeListener)
    }

    /**
     * Stores a new snapshot and keeps the callback filter matched to it. The filter is rebuilt
     * only when none exists yet or the new download is not equal to the stored one.
     */
    private fun setPlaybackDownload(newPlaybackDownload: PlaybackDownload) {
        // For example, a state callback that passes a download equal to the current one leaves the
        // existing filter in place and only swaps the stored reference.
        if (null == currentPlaybackDownloadFilter || newPlaybackDownload != currentPlaybackDownload) {
            this.currentPlaybackDownloadFilter = PlaybackDownloadFilter.matches(newPlaybackDownload)
        }
        this.currentPlaybackDownload = newPlaybackDownload
    }

    /**
     * Sends the deletion request using the current snapshot. The Deleting and Deleted states reach
     * clients later through onDownloadStateChanged, not from this method.
     */
    override fun delete() {
        playbackDownloadManager.delete(currentPlaybackDownload, DeletionCause.PLAYER_SDK_DELETE)
    }

    /**
     * Dispatch runs synchronously on the caller's thread. A LicenseQueryException is turned into a
     * refresh-error event. Any other exception from the manager goes to the caller, and no event
     * is fired.
     */
    override fun refreshLicense() {
        try {
            playbackDownloadManager.refreshLicenseIfAllowed(currentPlaybackDownload,
                    LicenseOperationCause.PLAYER_SDK_REFRESH_LICENSE)
            // licenseInformation is read after the manager call returns. It reflects whatever
            // currentPlaybackDownload holds at that moment, which a state callback may already
            // have replaced.
            onDownloadedContentEvent(DownloadLicenseRefresh(licenseInformation), downloadLicenseRefreshEventListenerSet,
                    downloadLicenseRefreshOneTimeEventListenerSet)
        } catch (e: LicenseQueryException) {
            // The exception's error code and the context are wrapped into a PlaybackErrorImpl, so
            // listeners receive a PlaybackError rather than the raw exception.
            val playbackError = PlaybackErrorImpl(e.errorCode, context)
            onDownloadedContentEvent(DownloadLicenseRefreshError(playbackError),
                    downloadLicenseRefreshErrorEventListenerSet, downloadLicenseRefreshErrorOneTimeEventListenerSet)
        }
    }

    /**
     * Works the same way as refreshLicense, but calls syncLicenseState and fires sync or
     * sync-error events.
     */
    override fun syncLicense() {
        try {
            playbackDownloadManager.syncLicenseState(currentPlaybackDownload, LicenseOperationCause.PLAYER_SDK_SYNC_LICENSE)
            onDownloadedContentEvent(DownloadLicenseSync(licenseInformation), downloadLicenseSyncEventListenerSet,
                    downloadLicenseSyncOneTimeEventListenerSet)
        } catch (e: LicenseQueryException) {
            // Same conversion as in refreshLicense, delivered to the sync-error listener sets.
            val playbackError = PlaybackErrorImpl(e.errorCode, context)
            onDownloadedContentEvent(DownloadLicenseSyncError(playbackError),
                    downloadLicenseSyncErrorEventListenerSet, downloadLicenseSyncErrorOneTimeEventListenerSet)
        }
    }

    /**
     * There is no try block, so any exception thrown by the manager call reaches the caller before
     * the release event is fired.
     */
    override fun releaseLicense() {
        playbackDownloadManager.releaseRightsAndDisableDownload(currentPlaybackDownload,
                LicenseOperationCause.PLAYER_SDK_RELEASE_LICENSE, RightsOperationCause.RIGHTS_RELEASED_DOWNLOAD_DELETED)
        // Notify the release to client directly without any verification from network.
        onDownloadedContentEvent(DownloadLicenseRelease(licenseInformation), downloadLicenseReleaseEventListenerSet, downloadLicenseReleaseOneTimeEventListenerSet)
    }

    /**
     * Gives the manager's general answer about whether licenses can be refreshed. No information
     * about this download is passed in.
     */
    override fun canRefreshLicense(): Boolean {
        return playbackDownloadManager.canRefreshLicenses()
    }

    /**
     * Follows licenseInformation, so a download with no DRM record is judged by the rights from
     * DrmStoredRights.newMissingLicense().
     */
    override fun hasPlayableLicense(): Boolean {
        return licenseInformation.isPlayable()
    }

    /**
     * Adds the callback to the persistent set for the given event class. Each cast matches its
     * branch's type. A class not listed here falls through the when and is ignored. The sets
     * ignore duplicates, so registering the same callback twice still gives one call per event.
     * Listeners are called in the order they were added.
     */
    override fun <E : DownloadedContentEvent> on(event: Class<E>, callback: DownloadedContentEventListener<E>) {
        when (event) {
            DownloadLicenseRefresh::class.java -> downloadLicenseRefreshEventListenerSet.add(
                    callback as DownloadedContentEventListener<DownloadLicenseRefresh>)

            DownloadLicenseRefreshError::class.java -> downloadLicenseRefreshErrorEventListenerSet.add(
                    callback as DownloadedContentEventListener<DownloadLicenseRefreshError>)

            DownloadLicenseSync::class.java -> downloadLicenseSyncEventListenerSet.add(
                    callback as DownloadedContentEventListener<DownloadLicenseSync>)

            DownloadLicenseSyncError::class.java -> downloadLicenseSyncErrorEventListenerSet.add(
                    callback as DownloadedContentEventListener<DownloadLicenseSyncError>)

            DownloadLicenseRelease::class.java -> downloadLicenseReleaseEventListenerSet.add(
                    callback as DownloadedContentEventListener<DownloadLicenseRelease>)

            DownloadedContentStateChange::class.java -> downloadStateChangeEventListenerSet.add(
                    callback as DownloadedContentEventListener<DownloadedContentStateChange>)

            DownloadedContentError::class.java -> downloadedContentErrorEventListenerSet.add(
                    callback as DownloadedContentEventListener<DownloadedContentError>)
        }
    }

    /**
     * Like on, but adds the callback to the one-time set, which is cleared after the next dispatch
     * of that event. A callback registered with both on and once is called twice on the next event
     * and once per event after that.
     */
    override fun <E : DownloadedContentEvent> once(event: Class<E>, callback: DownloadedContentEventListener<E>) {
        when (event) {
            DownloadLicenseRefresh::class.java -> downloadLicenseRefreshOneTimeEventListenerSet.add(
                    callback as DownloadedContentEventListener<DownloadLicenseRefresh>)

            DownloadLicenseRefreshError::class.java -> downloadLicenseRefreshErrorOneTimeEventListenerSet.add(
                    callback as DownloadedContentEventListener<DownloadLicenseRefreshError>)

            DownloadLicenseSync::class.java -> downloadLicenseSyncOneTimeEventListenerSet.add(
                    callback as DownloadedContentEventListener<DownloadLicenseSync>)

            DownloadLicenseSyncError::class.java -> downloadLicenseSyncErrorOneTimeEventListenerSet.add(
                    callback as DownloadedContentEventListener<DownloadLicenseSyncError>)

            DownloadLicenseRelease::class.java -> downloadLicenseReleaseOneTimeEventListenerSet.add(
                    callback as DownloadedContentEventListener<DownloadLicenseRelease>)

            DownloadedContentStateChange::class.java -> downloadStateChangeOneTimeEventListenerSet.add(
                    callback as DownloadedContentEventListener<DownloadedContentStateChange>)

            DownloadedContentError::class.java -> downloadedContentErrorOneTimeEventListenerSet.add(
                    callback as DownloadedContentEventListener<DownloadedContentError>)
        }
    }

    /**
     * Removes the callback from both the persistent and the one-time set for that event. Removing
     * a callback that was never added has no effect, and an unlisted event class does nothing.
     */
    override fun <E : DownloadedContentEvent> off(event: Class<E>, callback: DownloadedContentEventListener<E>) {
        when (event) {
            DownloadLicenseRefresh::class.java -> {
                downloadLicenseRefreshEventListenerSet.remove(
                        callback as DownloadedContentEventListener<DownloadLicenseRefresh>)
                downloadLicenseRefreshOneTimeEventListenerSet.remove(
                        callback as DownloadedContentEventListener<DownloadLicenseRefresh>)
            }

            DownloadLicenseRefreshError::class.java -> {
                downloadLicenseRefreshErrorEventListenerSet.remove(
                        callback as DownloadedContentEventListener<DownloadLicenseRefreshError>)
                downloadLicenseRefreshErrorOneTimeEventListenerSet.remove(
                        callback as DownloadedContentEventListener<DownloadLicenseRefreshError>)
            }

            DownloadLicenseSync::class.java -> {
                downloadLicenseSyncEventListenerSet.remove(
                        callback as DownloadedContentEventListener<DownloadLicenseSync>)
                downloadLicenseSyncOneTimeEventListenerSet.remove(
                        callback as DownloadedContentEventListener<DownloadLicenseSync>)
            }

            DownloadLicenseSyncError::class.java -> {
                downloadLicenseSyncErrorEventListenerSet.remove(
                        callback as DownloadedContentEventListener<DownloadLicenseSyncError>)
                downloadLicenseSyncErrorOneTimeEventListenerSet.remove(
                        callback as DownloadedContentEventListener<DownloadLicenseSyncError>)
            }

            DownloadLicenseRelease::class.java -> {
                downloadLicenseReleaseEventListenerSet.remove(
                        callback as DownloadedContentEventListener<DownloadLicenseRelease>)
                downloadLicenseReleaseOneTimeEventListenerSet.remove(
                        callback as DownloadedContentEventListener<DownloadLicenseRelease>)
            }

            DownloadedContentStateChange::class.java -> {
                downloadStateChangeEventListenerSet.remove(
                        callback as DownloadedContentEventListener<DownloadedContentStateChange>)
                downloadStateChangeOneTimeEventListenerSet.remove(
                        callback as DownloadedContentEventListener<DownloadedContentStateChange>)
            }

            DownloadedContentError::class.java -> {
                downloadedContentErrorEventListenerSet.remove(
                        callback as DownloadedContentEventListener<DownloadedContentError>)
                downloadedContentErrorOneTimeEventListenerSet.remove(
                        callback as DownloadedContentEventListener<DownloadedContentError>)
            }
        }
    }

    /**
     * Invokes the callback for all registered listeners,
     * after which it clears the registered listeners that want to be notified only once.
     */
    private fun <E : DownloadedContentEvent> onDownloadedContentEvent(event: E,
                                                                      eventListenerSet: Set<DownloadedContentEventListener<E>>,
                                                                      eventOneTimeListenerSet: MutableSet<DownloadedContentEventListener<E>>) {
        // Each event's toString is logged before any listener runs.
        PlayerDLog.logf("DWNLD_SDK DownloadedContentImpl onDownloadedContentEvent %s", event)
        // Persistent listeners are called first, then one-time listeners. Both loops walk the live
        // LinkedHashSet, so a callback must not call on, once or off for the same event type while
        // it is being dispatched; doing so makes the iterator throw
        // ConcurrentModificationException.
        for (client in eventListenerSet) {
            client.on(event)
        }
        for (client in eventOneTimeListenerSet) {
            client.on(event)
        }
        // Clearing happens only after every one-time listener has been called. If a callback
        // throws, the loop stops and the one-time set is not cleared.
        eventOneTimeListenerSet.clear()
    }

    /**
     * The identifier is the asin of the current snapshot.
     */
    override val identifier: String get() {
        return currentPlaybackDownload.asin
    }

    /**
     * Converts the [PlaybackDownload's state] to local [DownloadedContentState]
     */
    override val state: DownloadedContentState get() = fromPlaybackDownloadState(currentPlaybackDownload.state)

    /**
     * Returns null whenever the download has no error code, including while it is in the Error
     * state.
     */
    override val error: PlaybackError? get() {
        return userDownloadToError(currentPlaybackDownload)
    }

    override val fileSize: Long get() {
        return currentPlaybackDownload.downloadedFileSize
    }

    /**
     * Builds a new object on every read. With no DRM record it reports a missing license and no
     * refresh time; otherwise it uses the stored rights together with lastLicenseRefreshSecs.
     */
    override val licenseInformation: DownloadLicenseInformation get() {
        val asin = currentPlaybackDownload.asin
        val drmRecord = currentPlaybackDownload.drmRecord.orNull()
        return if (null == drmRecord) {
            DownloadLicenseInformationImpl(DrmStoredRights.newMissingLicense(), asin)
        } else {
            DownloadLicenseInformationImpl(drmRecord.drmStoredRights, asin, drmRecord.lastLicenseRefreshSecs)
        }
    }

    /**
     * Evaluates to actual runtime in milliseconds, or 0 if the run time is absent [Optional]
     */
    override val runtimeMs: Long get() {
        // Guava Optional.or supplies 0 when the runtime is absent.
        return currentPlaybackDownload.actualRuntimeInMs.or(0L)
    }

    private fun userDownloadToError(userDownload: PlaybackDownload): PlaybackError? {
        // An absent error code becomes null through orNull, and the elvis operator then returns
        // null early.
        val mediaErrorCode = userDownload.errorCode.orNull() ?: return null
        return PlaybackErrorImpl(mediaErrorCode, context)
    }

    /**
     * Returns a non-null list of Languages Name, rectifying corner case where downloaded audio track Ids is null.
     */
    override val downloadedLanguagesNames: List<String> get() {
        // Names are returned in the order of audioTrackMetadataList. Two metadata entries with the
        // same id and a matching name would both be added.
        val languagesNames: MutableList<String> = ArrayList()
        // When specific track ids are stored, only those tracks are named. For example, ids {a2}
        // with metadata [a1 (default), a2] gives [name of a2]. When the ids are null or empty, the
        // branch below gives [name of a1] instead.
        if (null != currentPlaybackDownload.audioTrackIds && !currentPlaybackDownload.audioTrackIds.isEmpty()) {
            for (metadata in currentPlaybackDownload.audioTrackMetadataList) {
                if (currentPlaybackDownload.audioTrackIds.contains(metadata.audioTrackId)) {
                    val languageName = metadata.displayName
                    languagesNames.add(languageName)
                }
            }
        } else {
            // Fallback: names every track marked as default, which can produce an empty list if no
            // track is marked.
            for (metadata in currentPlaybackDownload.audioTrackMetadataList) {
                if (metadata.isDefaultAudioTrack) {
                    val languageName = metadata.displayName
                    languagesNames.add(languageName)
                }
            }
        }
        return languagesNames
    }

    /**
     * Builds streams from all audio metadata entries, not only the ids kept in audioTrackIds.
     */
    override val downloadedLanguages: List<AudioStream> get() {
        return currentPlaybackDownload.audioTrackMetadataList.generateAudioStreamsList()
    }

    /**
     * May be null, as the nullable return type allows.
     */
    override val originalLanguage: AudioStream? get() {
        return currentPlaybackDownload.audioTrackMetadataList.generateOriginalAudioStream()
    }

    /**
     * Marks the download as errored with a fixed marketplace-change code and a QA cause. Clients
     * learn of the result only when the manager reports the state change to the listener below.
     */
    fun markAsErrored() {
        playbackDownloadManager.markAsErrored(currentPlaybackDownload,
                DownloadErrorCode.AV_MARKETPLACE_CHANGE, MarkAsErroredCause.QA_MARK_ERRORED)
    }

    /**
     * Local [UserDownload]'s state changes listener
     */
    private inner class DownloadedContentImplChangeListener : PlaybackDownloadChangeListener {
        /**
         * checkNotNull throws IllegalStateException if the filter is null. The order of steps in
         * init rules that out for callbacks that come after registration.
         */
        override fun getFilterForCallback(): Predicate<PlaybackDownload> {
            return checkNotNull(currentPlaybackDownloadFilter)
        }

        /**
         * Availability changes are only logged. No client event is fired for them.
         */
        override fun onDownloadsAvailabilityChanged(downloads: ImmutableSet<PlaybackDownload>) {
            PlayerDLog.logf("DWNLD_SDK DownloadedContentImplChangeListener onDownloadsAvailabilityChanged %s",
                    downloads)
        }

        override fun onDownloadAvailabilityChanged(download: PlaybackDownload) {
            PlayerDLog.logf("DWNLD_SDK DownloadedContentImplChangeListener onDownloadAvailabilityChanged %s",
                    download)
        }

        /**
         * The snapshot is updated first, then a state-change event is fired, and then, for the
         * Error state only, an error event follows. For example, a callback carrying ERROR with an
         * error code first sends DownloadedContentStateChange(Error) and then
         * DownloadedContentError.
         */
        override fun onDownloadStateChanged(download: PlaybackDownload) {
            PlayerDLog.logf("DWNLD_SDK DownloadedContentImplChangeListener onDownloadStateChanged %s %s",
                    download.state, this)
            // This must come before the error lookup below, because the error getter reads
            // currentPlaybackDownload rather than the download parameter.
            setPlaybackDownload(download)
            val downloadedContentState = fromPlaybackDownloadState(download.state)
            onDownloadedContentEvent(DownloadedContentStateChange(downloadedContentState),
                    downloadStateChangeEventListenerSet, downloadStateChangeOneTimeEventListenerSet)
            // if we encounter [[DownloadedContentError]], let the client know.
            @Suppress("NON_EXHAUSTIVE_WHEN")
            when (downloadedContentState) {
                DownloadedContentState.Error -> {
                    // The error getter reads the snapshot stored just above, so it describes this
                    // same download.
                    val vengResultResponseError = error
                    if (null != vengResultResponseError) {
                        onDownloadedContentEvent(DownloadedContentError(vengResultResponseError),
                                downloadedContentErrorEventListenerSet, downloadedContentErrorOneTimeEventListenerSet)
                    } else {
                        // In the Error state without an error code, only a warning is logged, and
                        // error listeners are not called.
                        PlayerDLog.warnf("DownloadedContentImpl switched to error state without setting error property: %s",
                                download.errorCode)
                    }
                }
                else -> {}
            }
        }

        /**
         * Progress updates are deliberately not forwarded, so clients get no progress events.
         */
        override fun onDownloadProgressChanged(download: PlaybackDownload) {
            /* no-op */
        }
    }

    /**
     * Convinience method for converting from Platform UserDownloadState to
     * local DownloadedContentState
     */
    fun fromPlaybackDownloadState(userDownloadState: UserDownloadState): DownloadedContentState {
        // WAITING only adds a log of the waiting causes. These are read from the PlaybackDownloads
        // singleton's manager, not from the manager passed to the constructor; the state is then
        // mapped like any other.
        if (userDownloadState == UserDownloadState.WAITING) {
            val waitingCauses: ImmutableSet<PauseCause> = PlaybackDownloads.getInstance().downloadManager.downloadWaitingCauses
            PlayerDLog.warnf("DownloadOperation WAITING due to cause: %s", Arrays.toString(waitingCauses.toArray()))
        }
        when {
            // The checks run in order: ERROR, then work-needed states to Downloading, complete
            // states to Downloaded, the two delete states to Deleting, and DELETED to Deleted. Any
            // other state throws UnsupportedOperationException, which reaches both the state
            // getter and the state-change callback.
            userDownloadState == UserDownloadState.ERROR -> return DownloadedContentState.Error
            UserDownloadState.WORK_NEEDED_STATES.contains(userDownloadState) -> return DownloadedContentState.Downloading
            UserDownloadState.COMPLETE_STATES.contains(userDownloadState) -> return DownloadedContentState.Downloaded
            userDownloadState == UserDownloadState.DELETE_REQUESTED || userDownloadState == UserDownloadState.DELETING -> return DownloadedContentState.Deleting
            userDownloadState == UserDownloadState.DELETED -> return DownloadedContentState.Deleted
            else -> throw UnsupportedOperationException()
        }
    }
}
