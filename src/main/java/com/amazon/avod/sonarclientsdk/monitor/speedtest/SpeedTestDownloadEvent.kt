/*
 * Carries the statistics and timing of one speed-test download as a ContentEventBase bound to a
 * fixed PlayableContent and the DOWNLOAD session type. Each getter reads from either the
 * DownloadStatistics or the SpeedTestFileInformationHolder. getResponseHeaders flattens
 * multi-valued headers into single strings, and getResponseCode turns the download result type
 * into an HTTP status.
 */
package com.amazon.avod.sonarclientsdk.monitor.speedtest

import com.amazon.avod.content.ContentSessionType
import com.amazon.avod.content.PlayableContent
import com.amazon.avod.content.event.ContentEventBase
import com.amazon.avod.media.downloadservice.BlockingDownloadAdapter.BlockingDownloadResult
import com.amazon.avod.media.downloadservice.DownloadStatistics
import com.amazon.avod.media.downloadservice.DownloadStatistics.DownloadStatisticsBuilder
import com.google.common.collect.ImmutableMap
import java.net.HttpURLConnection

class SpeedTestDownloadEvent(
     private val downloadStatistics: DownloadStatistics,
     private val speedTestFileInformationHolder: SpeedTestFileInformationHolder,
     private val type: BlockingDownloadResult.ResultType ) :

    ContentEventBase(PlayableContent("SpeedTestFile", false, false), ContentSessionType.DOWNLOAD) {


    /**
     * Fallback for a download that returned no statistics: it has empty statistics, zero bytes and
     * zero timestamps, and the CANCELLED type, so getResponseCode reports 400 and the getters
     * return builder defaults.
     */
    constructor(url: String): this(DownloadStatisticsBuilder().build(),
                    SpeedTestFileInformationHolder(url, 0, 0, 0),
                    BlockingDownloadResult.ResultType.CANCELLED)

     /**
     * retrieve time to first byte, in nanoseconds
     */
    fun getTimeToFirstByteInNanos() : Long {
        return downloadStatistics.getLatencyInNanos()
    }

    /**
     * retrieve time to last byte, in nanoseconds
     */
    fun getTimeToLastByteInNanos() : Long {
        return downloadStatistics.getTotalTimeInNanos()
    }

    /**
     * retrieve total file size
     */
    fun getFragmentSizeBytes() : Long {
        return downloadStatistics.getBytesProcessed()
    }

    /**
     * retrieve average bandwidth
     */
    fun getBandwidthBps() : Long {
        return downloadStatistics.getBandwidth()
    }

    /**
     * retrieve URL
     */
    fun getUrl(): String {
        return speedTestFileInformationHolder.mAbsoluteUrl
    }

    /**
     * retrieve Epoch Time when the request was initiated, in milliseconds
     */
    fun getStartTimestampMs(): Long {
        return speedTestFileInformationHolder.mStartTimestampMs
    }

    /**
     * retrieve Epoch Time when the request was completed, in milliseconds
     */
    fun getEndTimestampMs() : Long {
        return speedTestFileInformationHolder.mEndTimestampMs
    }

    /**
     * retrieve Reponse Headers as ImmutableMap
     */
     fun getResponseHeaders() : ImmutableMap<String, String> {
         val mapBuilder = ImmutableMap.Builder<String, String>()
         val unformattedHeaders = downloadStatistics.getUnformattedHeaders()
         // With no headers at all, the result is an empty map rather than null.
         if (null != unformattedHeaders) {
             for ((key,value) in unformattedHeaders.entries) {
                 // Entries with a null key are dropped, because ImmutableMap rejects null keys and
                 // build would otherwise fail.
                 if (key != null) {
                     // Multiple values for one header are joined with ';', so the values ["a",
                     // "b"] become "a;b".
                     mapBuilder.put(key, value.joinToString(";"))
                 }
             }
         }
         return mapBuilder.build()
     }

    /**
     * retrieve response code
     */
    fun getResponseCode() : Int {
        // Only SUCCESS maps to 200. Every other result type becomes 400, including CANCELLED from
        // the fallback constructor, so this is not the server's real status code.
        when(type) {
            BlockingDownloadResult.ResultType.SUCCESS ->
                return HttpURLConnection.HTTP_OK
            else ->
                return HttpURLConnection.HTTP_BAD_REQUEST
        }
    }

}
