/*
 * Mutable record of one pending fragment download: which fragment, its handle, the expected size,
 * the start time and the time budget, plus a byte counter.
 */
package com.amazon.avod.content.dash.quality.heuristic.mpc

import com.google.common.base.MoreObjects

/**
 * Class used by a downloader to track pending requests.
 */
class HeuristicsDownloadInfo internal constructor(
        var fragmentIndex: Int,
        var downloadHandle: Long,
        var sizeInBytes: Int,
        var startedTimeMillis: Long,
        var timeAllowedMillis: Int) {

    /**
     * Not a constructor argument, so every new record starts with zero bytes downloaded until a
     * caller updates it.
     */
    var bytesDownloaded: Int = 0

    override fun toString(): String {
        // Renders all six fields as name and value pairs through Guava's helper.
        return MoreObjects.toStringHelper(this)
                .add("fragmentIndex", fragmentIndex)
                .add("downloadHandle", downloadHandle)
                .add("sizeInBytes", sizeInBytes)
                .add("startedTimeMillis", startedTimeMillis)
                .add("timeAllowedMillis", timeAllowedMillis)
                .add("bytesDownloaded", bytesDownloaded)
                .toString()
    }
}
