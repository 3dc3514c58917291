/*
 * Keeps SDK-facing lists of in-progress download operations and of completed downloaded content in
 * step with the download manager's own downloads. At construction it registers two listeners on
 * the manager and builds both lists from a snapshot. After that, each availability or state
 * callback takes a fresh snapshot and sorts every download into downloading or downloaded. If
 * either count differs from the last recorded count, both lists are diffed by identifier against
 * the snapshot, new wrappers are added and stale ones dropped. Operations from the public factory
 * join the same list and share one single-thread executor and the central listener.
 */
package com.amazon.video.sdk.download

import android.content.Context
import com.amazon.avod.threading.ScheduledExecutorBuilder
import com.amazon.avod.userdownload.PlaybackDownload
import com.amazon.avod.userdownload.PlaybackDownloadChangeListener
import com.amazon.avod.userdownload.PlaybackDownloadLocationConfig
import com.amazon.avod.userdownload.PlaybackDownloads
import com.amazon.avod.userdownload.UserDownloadLocation
import com.amazon.avod.userdownload.UserDownloadState
import com.amazon.avod.userdownload.filter.PlaybackDownloadFilter
import com.amazon.avod.userdownload.internal.PlaybackDownloadManager
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.player.ClientPlaybackParametersData
import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.ContentConfigData
import com.amazon.video.sdk.player.VideoType
import com.amazon.video.sdk.stream.AudioStreamMatcher
import com.amazon.video.sdk.stream.TimedTextStreamMatcher
import com.google.common.collect.ImmutableSet

/**
 * Default implementation of [DownloadFeature]
 */
class DownloadFeatureImpl(
    private val config: DownloadFeatureConfig,
    private val context: Context
) : DownloadFeature {

    /**
     * Counts from the last applied snapshot, compared in checkForDownloadStateUpdates; a change
     * that leaves both counts equal does not trigger a rebuild of the lists.
     */
    private var downloadActiveCount = 0
    private var downloadCompletedCount = 0

    /**
     * Holds wrappers for downloading-state downloads plus operations created by
     * createDownloadOperation; the public getters hand out copies made with toList, so callers
     * cannot change these lists.
     */
    private val downloadOperationItems = mutableListOf<DownloadOperationImpl>()
    private val downloadedContentItems = mutableListOf<DownloadedContentImpl>()

    /**
     * Drives list refreshes, while centralChangeListener is handed to every operation and content
     * wrapper built here.
     */
    private val downloadChangeListener = DownloadFeatureImplChangeListener()
    private val centralChangeListener = PlaybackDownloadCentralChangeListener()
    private val downloadManager: PlaybackDownloadManager =
        PlaybackDownloads.getInstance().downloadManager
    private val downloadLocationConfig: PlaybackDownloadLocationConfig =
        PlaybackDownloads.getInstance().locationConfig

    /**
     * One worker thread, so work submitted by the operations sharing this executor runs one task
     * at a time.
     */
    private val downloadExecutorService = ScheduledExecutorBuilder.newBuilderFor(this)
        .withFixedThreadPoolSize(1)
        .withDefaultCoreThreadExpiry()
        .build()

    /**
     * States that count as still downloading in allDownloads; ERROR is treated the same way only
     * while the download is not completed.
     */
    private val INCOMPLETE_DOWNLOAD_STATES = ImmutableSet.of(
        UserDownloadState.QUEUEING, UserDownloadState.QUEUED,
        UserDownloadState.PAUSED, UserDownloadState.WAITING,
        UserDownloadState.DOWNLOADING
    )

    /**
     * Property initializers and this block run in textual order, so the manager, location config
     * and state set above are ready when the first snapshot reads them. Listeners are registered
     * before the snapshot is taken.
     */
    init {
        downloadManager.addDownloadChangeListener(downloadChangeListener)
        downloadManager.addDownloadChangeListener(centralChangeListener)
        updateAllDownloadedContent(allDownloads)
    }

    /**
     * Clamped on construction and on every set, e.g. 150.0 becomes 100.0 and -5.0 becomes 0.0.
     * Each operation gets the value at creation, so later changes reach only operations created
     * afterwards.
     */
    override var minimumDownloadProgressForPlayback: Double =
        config.minimumDownloadProgressForPlayback.coerceIn(0.0, 100.0)
        set(value) {
            // Clamp the value inside [0.0 - 100.0]
            field = value.coerceIn(0.0, 100.0)
        }

    /**
     * Builds an operation with no existing download and registers it. Registering sets
     * downloadActiveCount to the list size, so the next state check compares the manager's
     * snapshot against that size.
     */
    override fun createDownloadOperation(
        config: ContentConfig,
        downloadQuality: DownloadQuality,
        audioStreamMatchers: List<AudioStreamMatcher>?,
        timedTextStreamMatchers: List<TimedTextStreamMatcher>?
    ): DownloadOperation {
        val rv = DownloadOperationImpl(
        config,
        downloadQuality,
        audioStreamMatchers,
        timedTextStreamMatchers,
        minimumDownloadProgressForPlayback,
        existingPlaybackDownload = null,
        context = context,
        executor = downloadExecutorService,
        centralChangeListener = centralChangeListener,
        )
        addDownloadOperation(rv)
        return rv
    }

    override val allDownloadedContent: List<DownloadedContent>
        get() = downloadedContentItems.toList()

    override val allDownloadOperations: List<DownloadOperation>
        get() = downloadOperationItems.toList()

    /**
     * Any stored location other than SD_CARD or EMULATED_STORAGE reads as internal storage.
     */
    override var preferredDownloadLocation: DownloadLocation
        get() = when (downloadLocationConfig.preferredDownloadLocation) {
            UserDownloadLocation.SD_CARD -> DownloadLocation.ExternalStorage
            UserDownloadLocation.EMULATED_STORAGE -> DownloadLocation.EmulatedStorage
            else -> DownloadLocation.InternalStorage
        }
        set(value) {
            when (value) {
                DownloadLocation.ExternalStorage ->
                    downloadLocationConfig.preferredDownloadLocation = UserDownloadLocation.SD_CARD
                DownloadLocation.EmulatedStorage ->
                    downloadLocationConfig.preferredDownloadLocation = UserDownloadLocation.EMULATED_STORAGE
                else ->
                    downloadLocationConfig.preferredDownloadLocation = UserDownloadLocation.INTERNAL_STORAGE
            }
            // After the new preference is stored, the manager is asked to apply it to its
            // downloads.
            downloadManager.updateDownloadsWithPreferredDownloadLocation()
        }

    override var downloadLocationRootPrefix: String
        get() = downloadLocationConfig.downloadLocationRootPrefix
        set(value) {
            downloadLocationConfig.downloadLocationRootPrefix = value
        }

    /**
     * Result of a diff: toAdd holds manager downloads that have no wrapper yet, toRemove holds
     * wrappers whose identifier no longer appears.
     */
    private class AddRemove<T>(
        var toAdd: List<PlaybackDownload?>,
        var toRemove: List<T?>
    )

    private fun addDownloadOperation(rv: DownloadOperationImpl) {
        downloadOperationItems.add(rv)
        downloadActiveCount = downloadOperationItems.size
    }

    /**
     * Accepts every download; progress and bulk availability callbacks do nothing, so only
     * single-download availability and state changes refresh the lists.
     */
    private inner class DownloadFeatureImplChangeListener : PlaybackDownloadChangeListener {
        override fun getFilterForCallback(): PlaybackDownloadFilter {
            return PlaybackDownloadFilter.acceptAll()
        }

        override fun onDownloadsAvailabilityChanged(downloads: ImmutableSet<PlaybackDownload>) {
        }

        override fun onDownloadAvailabilityChanged(download: PlaybackDownload) {
            PlayerDLog.logf(
                "DWNLD_SDK DownloadFeatureImpl onDownloadAvailabilityChanged %s",
                download.state
            )
            checkForDownloadStateUpdates()
        }

        override fun onDownloadStateChanged(download: PlaybackDownload) {
            PlayerDLog.logf(
                "DWNLD_SDK DownloadFeatureImpl onDownloadStateChanged %s",
                download.state
            )
            checkForDownloadStateUpdates()
        }

        override fun onDownloadProgressChanged(download: PlaybackDownload) {
        }
    }

    /**
     * Built fresh on each read. A download in ERROR that is not completed goes to
     * downloadingContent, while a completed one in ERROR goes to downloadedContent. An incomplete
     * download in a state outside the set goes to neither.
     */
    private val allDownloads: DownloadsClassifiedResult
        get() {
            val rv = DownloadsClassifiedResult()
            val filter = PlaybackDownloadFilter.acceptAll()
            val localdownloads = PlaybackDownloads.getInstance().getDownloadManager()
                .getDownloads(filter)

            //Segregate based on states
            for (download in localdownloads) {
                if (download.state in INCOMPLETE_DOWNLOAD_STATES ||
                    (download.state == UserDownloadState.ERROR && !download.isCompleted)
                ) {
                    rv.downloadingContent.add(download)
                } else if (download.isCompleted) {
                    rv.downloadedContent.add(download)
                }
            }
            return rv
        }

    /**
     * Example: with recorded counts 2 and 5, snapshot sizes 2 and 5 return early, while sizes 1
     * and 6 rebuild both lists.
     */
    private fun checkForDownloadStateUpdates() {
        val downloads = allDownloads
        if (downloads.downloadingContent.size == downloadActiveCount &&
            downloads.downloadedContent.size == downloadCompletedCount
        ) return

        PlayerDLog.logf(
            "DWNLD_SDK DownloadFeatureImpl onDownloadStateChanged %d %d %d %d",
            downloadActiveCount,
            downloads.downloadingContent.size, downloadCompletedCount, downloads.downloadedContent.size
        )
        updateAllDownloadedContent(downloads)
    }

    /**
     * Wraps each newly completed download and drops wrappers that are no longer completed. The
     * removed objects come from this same list, so removeAll finds them.
     */
    private fun updateAllDownloadedContentImpl(downloads: DownloadsClassifiedResult) {
        val updated = getDownloadUpdateAddRemove(downloadedContentItems, downloads.downloadedContent)
        val update = updated.toAdd
        val remove = updated.toRemove
        for (d in update) {
            val rv = DownloadedContentImpl(d!!, context, centralChangeListener)
            downloadedContentItems.add(rv)
        }
        downloadedContentItems.removeAll(remove)
    }

    /**
     * Recreates an operation for each in-progress download not already listed. The content config
     * is rebuilt from the stored token, asin and session context, and stream matchers are parsed
     * from their stored JSON. Null entries are skipped.
     */
    private fun updateAllDownloadOperationImpl(downloads: DownloadsClassifiedResult) {
        val updated = getDownloadUpdateAddRemove(downloadOperationItems, downloads.downloadingContent)
        val update = updated.toAdd
        val remove = updated.toRemove
        for (d in update) {
            if (d != null) {
                val rv = DownloadOperationImpl(
                    ContentConfigData(
                        d.playerSDKPlaybackToken!!,
                        d.asin,
                        null,
                        VideoType.VOD,
                        null,
                        ClientPlaybackParametersData.EMPTY,
                        d.playbackSessionContext,
                    ),
                    DownloadQuality.mediaQualityToDownloadQuality(d.downloadQuality),
                    AudioStreamMatcher.fromJSON(d.playerSDKAudioStreamMatchers),
                    TimedTextStreamMatcher.fromJSON(d.playerSDKTimedTextStreamMatchers),
                    minimumDownloadProgressForPlayback,
                    existingPlaybackDownload = d,
                    context = context,
                    executor = downloadExecutorService,
                    centralChangeListener = centralChangeListener
                )
                downloadOperationItems.add(rv)
            }
        }
        downloadOperationItems.removeAll(remove)
    }

    /**
     * Counts are recorded before the diff so the next check compares against this snapshot.
     */
    private fun updateAllDownloadedContent(downloads: DownloadsClassifiedResult) {
        downloadActiveCount = downloads.downloadingContent.size
        downloadCompletedCount = downloads.downloadedContent.size
        updateAllDownloadedContentImpl(downloads)
        updateAllDownloadOperationImpl(downloads)
    }

    /**
     * Keys old items by identifier and new downloads by asin, so an item matches only when those
     * strings are equal; for duplicate keys the last entry wins. Example: old {A, B} and new {B,
     * C} give toAdd [C] and toRemove [A], and B is left untouched.
     */
    private fun <T : DownloadIdentifiable> getDownloadUpdateAddRemove(
        oldContent: MutableList<T>,
        newContent: HashSet<PlaybackDownload>
    ): AddRemove<T> {
        val oldDownloadedContentMap = HashMap<String, T>()
        for (d in oldContent) {
            oldDownloadedContentMap[d.identifier] = d
        }
        val newDownloadedContentMap = HashMap<String, PlaybackDownload>()
        for (d in newContent) {
            newDownloadedContentMap[d.asin] = d
        }
        val created = newDownloadedContentMap.keys.subtract(oldDownloadedContentMap.keys)
        val deleted = oldDownloadedContentMap.keys.subtract(newDownloadedContentMap.keys)

        val updated = created.map { newDownloadedContentMap[it] }
        val removed = deleted.map { oldDownloadedContentMap[it] }

        return AddRemove(updated, removed)
    }

    /**
     * Two sets filled by allDownloads; each download lands in at most one of them.
     */
    private inner class DownloadsClassifiedResult {
        val downloadedContent = HashSet<PlaybackDownload>()
        val downloadingContent = HashSet<PlaybackDownload>()
    }
}
