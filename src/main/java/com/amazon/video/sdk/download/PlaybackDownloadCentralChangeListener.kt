package com.amazon.video.sdk.download

import com.amazon.avod.threading.WeakReferenceSet
import com.amazon.avod.userdownload.PlaybackDownload
import com.amazon.avod.userdownload.PlaybackDownloadChangeListener
import com.amazon.avod.userdownload.filter.PlaybackDownloadFilter
import com.google.common.collect.ImmutableSet

/**
 * This class is for sending any observed changes in [PlaybackDownloadChangeListener]'s to all
 * listeners registered with the title id (ASIN) of the changed [PlaybackDownload].
 */
class PlaybackDownloadCentralChangeListener: PlaybackDownloadChangeListener {

    /**
     * Keyed by title id (ASIN). Entries are created on first registration and never removed here.
     */
    private val changeListenerMap = HashMap<String, MutableSet<PlaybackDownloadChangeListener>>()

    /**
     * Registers a listener for changes of downloads with the given title id.
     * Listeners are held weakly.
     */
    fun registerListener(titleId: String, downloadChangeListener: PlaybackDownloadChangeListener) {
        if(changeListenerMap.containsKey(titleId)) {
            changeListenerMap[titleId]?.add(downloadChangeListener)
        } else {
            // The set is created lazily, so titles with no registration have no entry and their
            // changes are dropped.
            changeListenerMap[titleId] = WeakReferenceSet.build()
            changeListenerMap[titleId]?.add(downloadChangeListener)
        }
    }

    // Listeners are iterated over a copy of the set
    override fun onDownloadProgressChanged(download: PlaybackDownload) {
        // Iterating a copy lets a listener register for the same title during its callback without
        // a ConcurrentModificationException. The copy also keeps each listener strongly reachable
        // until the loop ends.
        changeListenerMap[download.asin]?.let { HashSet(it) }?.forEach{ listener ->
            listener.onDownloadProgressChanged(download)
        }
    }

    override fun onDownloadStateChanged(download: PlaybackDownload) {
        changeListenerMap[download.asin]?.let { HashSet(it) }?.forEach{ listener ->
            listener.onDownloadStateChanged(download)
        }
    }

    override fun onDownloadAvailabilityChanged(download: PlaybackDownload) {
        changeListenerMap[download.asin]?.let { HashSet(it) }?.forEach{ listener ->
            listener.onDownloadAvailabilityChanged(download)
        }
    }

    /**
     * Each download goes through the single-download path, so listeners receive one callback per
     * download rather than the whole set.
     */
    override fun onDownloadsAvailabilityChanged(downloads: ImmutableSet<PlaybackDownload>) {
        downloads.forEach{ download ->
            onDownloadAvailabilityChanged(download)
        }
    }

    override fun getFilterForCallback(): PlaybackDownloadFilter {
        // Every download is accepted here because routing by ASIN happens inside this class.
        return PlaybackDownloadFilter.acceptAll()
    }
}
