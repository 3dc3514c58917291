/*
 * Measures how quickly each CDN that shares the default URL set's origin answers a request for the
 * latest video fragment, and posts the results as a CDN rank event. initialize keeps only the URL
 * sets with a matching origin and schedules one manifest fetch on a single-thread executor. A
 * successful fetch reads the MPD's BaseURL and calls enable, which can schedule process at a fixed
 * delay. setFragment supplies the latest video fragment from outside; process rebuilds that
 * fragment's URL under each URL set, times a HEAD or ranged GET for it, and turns the results into
 * CdnInfo entries. The isInitialized and isEnabled flags, together with the config switch, gate
 * each entry point.
 */
package com.amazon.avod.sonarclientsdk.controller

import android.net.Uri
import android.util.Xml
import com.amazon.avod.http.HttpRequestBuilder
import com.amazon.avod.http.RequestBuildException
import com.amazon.avod.http.ServiceClient
import com.amazon.avod.perf.Profiler
import com.amazon.avod.service.ResponseRetryPolicy
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.event.FragmentAcquisitionEvent
import com.amazon.avod.sonarclientsdk.event.RetrievedPlaybackUrlSet
import com.amazon.avod.sonarclientsdk.event.RetrievedPlaybackUrls
import com.amazon.avod.sonarclientsdk.event.SonarCdnRankEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.AssetType
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.threading.ScheduledExecutorBuilder
import com.amazon.avod.util.DLog
import com.amazon.bolthttp.Request
import com.amazon.pvsonaractionservice.CdnInfo
import com.amazon.pvsonaractionservice.metricType
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.common.annotations.VisibleForTesting
import com.google.common.base.Optional
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URI
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * httpRequestBuilder is one shared, mutable builder: each request sets its URI, method and handler
 * on it and then calls build, so requests are built one at a time on the executor thread.
 */
class SonarCdnRankController(
    val httpServiceClient: ServiceClient,
    val httpRequestBuilder: HttpRequestBuilder<Any>) {

    /**
     * Most recent video media fragment accepted by setFragment; process returns an empty list
     * while this is null.
     */
    @VisibleForTesting
    var currentFragment: FragmentAcquisitionEvent? = null
    /**
     * URL sets whose origin matches the default URL set; ranking needs at least two of them.
     */
    @VisibleForTesting
    var playbackUrls: List<RetrievedPlaybackUrlSet> = listOf()
    /**
     * Set only after the manifest body has been parsed without error.
     */
    @VisibleForTesting
    var sessionManifestBodyStream: InputStream? = null
    /**
     * History holds at most five accepted fragments; when full, the oldest is dropped before the
     * new one is added.
     */
    private val fragmentsHistoryMaxSize = 5
    private val fragmentsHistory = mutableListOf<FragmentAcquisitionEvent>()

    private lateinit var sonarConfig: SonarConfigInterface
    private lateinit var sonarEventBus: SonarEventBus
    private lateinit var sonarContext: SonarInternalContext
    private var sonarExceptionHandler: SonarExceptionHandler? = null
    @VisibleForTesting
    var baseUrlFromManifest: String? = null
    /**
     * True only when the bootstrap response asks for CDN_RANKINGS; without it, process never ranks
     * even when enabled.
     */
    private var shouldRankCdnPeriodically = false

    @VisibleForTesting
    lateinit var taskExecutor: ScheduledThreadPoolExecutor

    var isEnabled = false
    var isInitialized = false

    fun initialize(
        sonarEventBus: SonarEventBus,
        sonarConfig: SonarConfigInterface,
        playbackUrls: RetrievedPlaybackUrls,
        sonarContext: SonarInternalContext,
        sonarExceptionHandler: SonarExceptionHandler) {

        // Computed before the early return below, so it is set even when the controller stays
        // uninitialized.
        shouldRankCdnPeriodically =
            sonarContext.bootstrapResponse.desiredDeviceMetrics
                .any { metric -> metric.id == metricType.CDN_RANKINGS }

        // Returning here leaves the lateinit fields unset and isInitialized false;
        // shouldBeEnabled, disable and reportMetric check for that before touching them.
        if (!sonarConfig.isSonarCdnRankingEnabled ||
            playbackUrls.urlSets[playbackUrls.defaultUrlSetId] == null) {
            return
        }

        this.sonarEventBus = sonarEventBus
        this.sonarConfig = sonarConfig
        this.sonarContext = sonarContext
        this.sonarExceptionHandler = sonarExceptionHandler

        // A single thread means the delayed manifest fetch and the periodic process runs never
        // overlap.
        taskExecutor = ScheduledExecutorBuilder.newBuilderFor("SonarCdnRankController")
            .withFixedThreadPoolSize(1)
            .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
            .build()

        val sessionManifestUrlSet = playbackUrls.urlSets[playbackUrls.defaultUrlSetId]
        // Only rank the URL sets that share the origin of the default URL set
        this.playbackUrls = playbackUrls.urlSets.values.filter {
            sessionManifestUrlSet?.origin == it.origin
        }

        isInitialized = true

        // The manifest fetch runs once, after the configured session-start delay; enabling happens
        // only from inside that fetch.
        taskExecutor.schedule(
            {
                sessionManifestUrlSet?.let { urlSet -> fetchManifest(
                    urlSet.manifestUrl,
                    sonarConfig.sonarCdnRankingManifestRequestMaxRetries,
                    sonarConfig.sonarCdnRankingManifestRequestTimeoutMillis) }
            },
            sonarConfig.sonarCdnRankingSessionStartDelayMillis,
            TimeUnit.MILLISECONDS)
    }

    /**
     * No-op unless initialized and allowed by config, and repeat calls do nothing once enabled.
     */
    fun enable() {
        if (!isInitialized) {
            return
        }

        if (!sonarConfig.isSonarCdnRankingEnabled) {
            return
        }

        if (isEnabled) {
            return
        }

        // Without cadence the controller is still marked enabled, but process runs only when
        // something else calls it.
        if (sonarConfig.shouldSonarCdnRankingUseCadence) {
            taskExecutor.scheduleWithFixedDelay(
                { process() },
                sonarConfig.sonarCdnRankingCadenceMillis,
                sonarConfig.sonarCdnRankingCadenceMillis,
                TimeUnit.MILLISECONDS)
        }

        isEnabled = true
    }

    fun disable() {
        // The executor is shut down whenever initialized, even if never enabled. After shutdown
        // this executor accepts no new tasks.
        if (!shouldBeEnabled()) {
            if (isInitialized && !taskExecutor.isShutdown) {
                taskExecutor.shutdown()
            }
            return
        }

        // Reached only when initialized and enabled, so taskExecutor is set here.
        if (!taskExecutor.isShutdown) {
            taskExecutor.shutdown()
        }

        isEnabled = false
    }

    @VisibleForTesting
    fun process(): List<CdnInfo> {
        var cdnPriorityInfoList: List<CdnInfo>

        if (!shouldBeEnabled() || !shouldRankCdnPeriodically) {
            cdnPriorityInfoList = listOf()
        } else {
            if (playbackUrls.isEmpty() ||
                playbackUrls.size == 1) {
                cdnPriorityInfoList = listOf()
            } else {
                if (currentFragment == null) {
                    cdnPriorityInfoList = listOf()
                } else {
                    cdnPriorityInfoList = processCdnUrls(currentFragment!!)
                    reportSonarCdnRankEvent(cdnPriorityInfoList)
                }
            }
        }

        return cdnPriorityInfoList
    }

    @VisibleForTesting
    fun reportSonarCdnRankEvent(cdnInfoList: List<CdnInfo>) {
        var sonarCdnRankEvent: SonarCdnRankEvent = SonarCdnRankEvent(cdnInfoList)
        sonarEventBus.postEvent(sonarCdnRankEvent)
        DLog.logf("Successfully ran all CDN requests. Reporting CDN rank event: %s",
            ObjectMapper().writeValueAsString(sonarCdnRankEvent))
    }

    /**
     * Requests run one after another and synchronously, so one pass takes about the sum of all CDN
     * latencies. Each URL set gets exactly one entry; any failure is stored with -1 as both
     * latency and status code, so failing CDNs still appear in the output.
     */
    fun processCdnUrls(fragment: FragmentAcquisitionEvent): MutableList<CdnInfo> {
        if (!shouldBeEnabled() ||
            playbackUrls.isEmpty() ||
            playbackUrls.size == 1) {
            return mutableListOf<CdnInfo>()
        }

        if (currentFragment == null) {
            return mutableListOf<CdnInfo>()
        }

        if (fragment.fragmentUrl.isEmpty()) {
            return mutableListOf<CdnInfo>()
        }

        // Keyed by urlSetId; two URL sets with the same id would overwrite each other's entry.
        val urlSetMetadataById = mutableMapOf<String, CdnRankMetadataEntry>()
        for (urlSet in playbackUrls) {
            val currentFragmentUrlWithNewCdn = constructFragmentUrl(fragment, urlSet.manifestUrl)

            val fragmentUrlRequest = buildFragmentUrlRequest(currentFragmentUrlWithNewCdn)
            if (fragmentUrlRequest == null) {
                urlSetMetadataById[urlSet.urlSetId] = CdnRankMetadataEntry(
                    INVALID_REQUEST_METADATA_FIELD.toLong(),
                    currentFragmentUrlWithNewCdn,
                    INVALID_REQUEST_METADATA_FIELD
                )
                continue
            }

            val serviceCall = httpServiceClient.executeSync(fragmentUrlRequest)
            // Latency is read before the failure check but is stored only for successful calls.
            val latencyInMillis = TimeUnit.NANOSECONDS.toMillis(
                serviceCall.downloadStatistics.latencyInNanos)

            if (serviceCall.hasException() || serviceCall.value == null) {
                DLog.errorf(
                    "Unable to reach fragment URL, %s, from CDN, %s, due to %s",
                    currentFragmentUrlWithNewCdn,
                    urlSet.cdnName,
                    serviceCall.exception?.message)
                urlSetMetadataById[urlSet.urlSetId] = CdnRankMetadataEntry(
                    INVALID_REQUEST_METADATA_FIELD.toLong(),
                    currentFragmentUrlWithNewCdn,
                    INVALID_REQUEST_METADATA_FIELD)

                reportMetric(SonarCounterMetric.SONAR_CDN_RANK_CONTROLLER_EXCEPTION, ComponentMethod.FETCH_FRAGMENT)
                continue
            }

            // The fragment response handler returns the status code, so a successful call yields
            // an Int; any other value is recorded as an invalid request.
            val httpResponseCode = serviceCall.value as? Int
            if (httpResponseCode == null) {
                urlSetMetadataById[urlSet.urlSetId] = CdnRankMetadataEntry(
                    INVALID_REQUEST_METADATA_FIELD.toLong(),
                    currentFragmentUrlWithNewCdn,
                    INVALID_REQUEST_METADATA_FIELD)
                continue
            }
            urlSetMetadataById[urlSet.urlSetId] = CdnRankMetadataEntry(
                latencyInMillis,
                currentFragmentUrlWithNewCdn,
                httpResponseCode)

            // The success metric counts only entries that got a status code, whatever its value.
            reportMetric(SonarCounterMetric.SONAR_CDN_RANK_CONTROLLER, ComponentMethod.FETCH_FRAGMENT)
        }

        return createCdnInfoResponse(urlSetMetadataById)
    }

    @VisibleForTesting
    fun buildFragmentUrlRequest(currentFragmentUrl: String): Request<Any>? {
        return try {
            // The URI and a handler returning only the status code are set first; the method, and
            // for GET the Range header, are added in the branch below before build.
            httpRequestBuilder
                .setUri(Uri.parse(currentFragmentUrl))
                .setResponseHandler { httpResponse -> httpResponse.responseCode as Any }

            var ret: Request<Any>
            if (sonarConfig.shouldSonarCdnRankingUseGet) {
                // The range end is inclusive, so a size of 1024 gives "bytes=0-1023".
                val rangeHeader = "bytes=0-" + (sonarConfig.sonarCdnRankingRequestSizeBytes - 1).toString()
                ret = httpRequestBuilder
                    .setHttpMethod(Request.HttpMethod.GET)
                    .setHeaders(mapOf("Range" to Optional.of(rangeHeader)))
                    .build()
            } else {
                // HEAD asks for headers only, so the timing covers the CDN response without any
                // body.
                ret = httpRequestBuilder
                    .setHttpMethod(Request.HttpMethod.HEAD)
                    .build()
            }

            reportMetric(SonarCounterMetric.SONAR_CDN_RANK_CONTROLLER, ComponentMethod.FRAGMENT_REQUEST_BUILD)
            ret
        } catch (e: RequestBuildException) {
            reportMetric(SonarCounterMetric.SONAR_CDN_RANK_CONTROLLER_EXCEPTION, ComponentMethod.FRAGMENT_REQUEST_BUILD)
            null
        }
    }

    /**
     * Ignored unless enabled. Accepts only VIDEO assets whose URL contains "cenc_video" but not
     * "init.mp4", so init segments and other media never replace currentFragment.
     */
    fun setFragment(fragmentEvent: FragmentAcquisitionEvent) {
        if (!shouldBeEnabled()) {
            return
        }

        val fragmentUrl = fragmentEvent.fragmentUrl

        val assetType = fragmentEvent.assetType
        val isVideo = assetType == AssetType.VIDEO
        val isFragment = fragmentUrl.contains("cenc_video") && !fragmentUrl.contains("init.mp4")

        if (isVideo && isFragment) {
            currentFragment = fragmentEvent
            addToFragmentHistory(fragmentEvent)
        }
    }

    private fun addToFragmentHistory(fragmentEvent: FragmentAcquisitionEvent) {
        if (fragmentsHistory.size >= fragmentsHistoryMaxSize) {
            fragmentsHistory.removeAt(0)
        }
        fragmentsHistory.add(fragmentEvent)
    }

    /**
     * Returns the last size entries, or the live history list itself when it holds no more than
     * size. Example: with 5 stored, size 3 gives the newest 3 and size 10 gives all 5.
     */
    fun getFragmentsFromHistory(size: Int): List<FragmentAcquisitionEvent> {
        return if (fragmentsHistory.size > size) {
            fragmentsHistory.takeLast(size)
        } else {
            fragmentsHistory
        }
    }

    @VisibleForTesting
    fun createCdnInfoResponse(urlSetMetadataById: Map<String, CdnRankMetadataEntry>): MutableList<CdnInfo> {
        val cdnInfoList = mutableListOf<CdnInfo>()
        for (urlSet in playbackUrls) {
            val metadataEntry = urlSetMetadataById[urlSet.urlSetId]
            if (metadataEntry == null) {
                continue
            }
            val cdnInfoBuilder = CdnInfo.Builder()
                cdnInfoBuilder.urlSetId = urlSet.urlSetId
                cdnInfoBuilder.cdnName = urlSet.cdnName
                cdnInfoBuilder.origin = urlSet.origin
                cdnInfoBuilder.fragmentUrl = metadataEntry.fragmentUrl
                cdnInfoBuilder.latencyInMillis = metadataEntry.latencyInMillis
                cdnInfoBuilder.httpResponseCode = metadataEntry.httpResponseCode
                val cdnInfo = cdnInfoBuilder.build()
                cdnInfoList.add(cdnInfo)
            }

        return cdnInfoList
    }

    @VisibleForTesting
    fun fetchManifest(
        manifestUrl: String,
        maxRequestAttempts: Int,
        downloadTimeoutMillis: Long) {

        try {
            val manifestUrlRequest = buildManifestUrlRequest(manifestUrl, maxRequestAttempts, downloadTimeoutMillis)

            val serviceCall = httpServiceClient.executeSync(manifestUrlRequest)

            if (serviceCall.hasException() || serviceCall.value == null) {
                DLog.errorf("Unable to fetch manifest with URL, %s, due to %s", manifestUrl, serviceCall.exception?.message)
                reportMetric(SonarCounterMetric.SONAR_CDN_RANK_CONTROLLER_EXCEPTION, ComponentMethod.FETCH_MANIFEST)
                return
            }
            reportMetric(SonarCounterMetric.SONAR_CDN_RANK_CONTROLLER, ComponentMethod.FETCH_MANIFEST)

            // The manifest handler returns the body, so the value is cast to ByteArray; a failed
            // cast falls into the general catch and counts as a parse failure.
            val manifestBodyStream = ByteArrayInputStream(serviceCall.value as ByteArray)
            parseManifestStream(manifestBodyStream)
            reportMetric(SonarCounterMetric.SONAR_CDN_RANK_CONTROLLER, ComponentMethod.PARSE_MANIFEST)

            sessionManifestBodyStream = manifestBodyStream
            enable()
        } catch (e: RequestBuildException) {
            DLog.errorf("Unable to build manifest request with URL, %s, due to %s", manifestUrl, e.message)
            reportMetric(SonarCounterMetric.SONAR_CDN_RANK_CONTROLLER_EXCEPTION, ComponentMethod.MANIFEST_REQUEST_BUILD)
        } catch (e: Exception) {
            DLog.errorf("Unable to parse manifest with URL, %s, due to %s", manifestUrl, e.message)
            reportMetric(SonarCounterMetric.SONAR_CDN_RANK_CONTROLLER_EXCEPTION, ComponentMethod.PARSE_MANIFEST)
        }
    }

    @Throws(RequestBuildException::class)
    private fun buildManifestUrlRequest(manifestUrl: String, maxRequestAttempts: Int, downloadTimeoutMillis: Long): Request<Any> {
        val responseRetryPolicy = ResponseRetryPolicy(maxRequestAttempts, downloadTimeoutMillis)
        val manifestUrlRequest = httpRequestBuilder
            .setUri(Uri.parse(manifestUrl))
            .setHttpMethod(Request.HttpMethod.GET)
            .setResponseHandler { httpResponse -> httpResponse.body as Any }
            .setResponseRetryPolicy(responseRetryPolicy)
            .build()

        reportMetric(SonarCounterMetric.SONAR_CDN_RANK_CONTROLLER, ComponentMethod.MANIFEST_REQUEST_BUILD)
        return manifestUrlRequest
    }

    @VisibleForTesting
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseManifestStream(inputStream: InputStream) {
        inputStream.use {
            val parser: XmlPullParser = Xml.newPullParser() ?: return
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(it, null)
            parser.nextTag()
            fetchBaseUrlTag(parser)
        }
    }

    @VisibleForTesting
    @Throws(IOException::class, XmlPullParserException::class)
    fun fetchBaseUrlTag(parser: XmlPullParser) {
        parser.require(XmlPullParser.START_TAG, null, "MPD")
        // Child elements other than BaseURL are skipped whole, so the loop ends at the MPD
        // END_TAG unless a BaseURL is found first.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            val baseUrlTagName = parser.name
            if (baseUrlTagName == BASE_URL_STRING) {
                readBaseUrlTag(parser)
                break
            }
            skipTag(parser)
        }
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun skipTag(parser: XmlPullParser) {
        // Starts at depth 1 for the tag already opened. Example for <Period><A/></Period>: START A
        // gives 2, END A gives 1, END Period gives 0 and stops.
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readBaseUrlTag(parser: XmlPullParser) {
        parser.require(XmlPullParser.START_TAG, null, BASE_URL_STRING)
        if (parser.next() == XmlPullParser.TEXT) {
            baseUrlFromManifest = parser.text
            parser.nextTag()
        }

        parser.require(XmlPullParser.END_TAG, null, BASE_URL_STRING)
    }

    @VisibleForTesting
    fun constructFragmentUrl(fragment: FragmentAcquisitionEvent, manifestUrl: String): String {
        val fragmentUri = URI(fragment.fragmentUrl)

        val fragmentFileName = fragmentUri.path.split(URL_PATH_SEPARATOR).last()
        val currentFragmentUrlWithNewCdn =
            if (baseUrlFromManifest != null) {
                val manifestUri = URI(manifestUrl)
                val manifestBaseUri = manifestUri.resolve(baseUrlFromManifest)
                manifestBaseUri.toString() + fragmentFileName
            } else {
                manifestUrl.substring(0, manifestUrl.lastIndexOf(URL_PATH_SEPARATOR)) +
                    URL_PATH_SEPARATOR + fragmentFileName
            }

        // Keep the query of the original fragment URL
        return if (fragmentUri.query != null) {
            currentFragmentUrlWithNewCdn + "?" + fragmentUri.query
        } else {
            currentFragmentUrlWithNewCdn
        }
    }

    /**
     * isInitialized is checked first so that sonarConfig is never read while still unset.
     */
    private fun shouldBeEnabled(): Boolean {
        if (!isInitialized || !isEnabled) {
            return false
        }

        if (!sonarConfig.isSonarCdnRankingEnabled) {
            return false
        }

        return true
    }

    private fun reportMetric(counterMetric: SonarCounterMetric, componentMethod: ComponentMethod) {
        // Guards against initialize having returned before sonarContext was assigned; metrics are
        // then silently dropped.
        if (this::sonarContext.isInitialized) {
            sonarContext.metricReporter.reportCounter(
                counterMetric,
                componentMethod)
        }
    }

    companion object {
        const val BASE_URL_STRING = "BaseURL"
        /**
         * Marks a failed request in both the latency and the status-code fields of a metadata
         * entry.
         */
        const val INVALID_REQUEST_METADATA_FIELD = -1
        const val EMPTY_STRING = ""
        const val URL_PATH_SEPARATOR = "/"
    }
}
