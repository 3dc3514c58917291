/*
 * Fetches a pause ad for a playback session and hands the parsed result, or a failure reason, to
 * every registered callback. onPrepared attaches an ad plan listener to an ad-enabled
 * presentation, but only when the server config enables the feature. Each plan update then either
 * clears the data fetcher or replaces it with one built from the plan's pause behavior.
 * fetchPauseAds runs whichever fetcher is current on the network scope, and
 * validateRegolithResponse turns the response into PauseAdsData or reports why it cannot.
 * onDestroy detaches the listener, drops the fetcher and cancels both scopes, which also cancels
 * any fetch or fetcher build still running.
 */
package com.amazon.video.sdk.player.pauseads

import android.view.ViewGroup

import com.amazon.avod.media.ads.AdEnabledVideoPresentation
import com.amazon.avod.media.ads.AdPlan
import com.amazon.avod.media.ads.internal.pauseads.configurations.PauseAdsServerConfig
import com.amazon.avod.media.ads.internal.pauseads.dataobjects.prs.PauseBehavior
import com.amazon.avod.media.ads.internal.pauseads.dataobjects.regolith.PauseAds
import com.amazon.avod.media.ads.internal.pauseads.dataobjects.regolith.RegolithResponse
import com.amazon.avod.media.ads.internal.pauseads.manager.PauseAdsDataFetcher
import com.amazon.avod.media.ads.internal.pauseads.reporting.PauseAdsMetrics
import com.amazon.avod.media.ads.internal.pauseads.reporting.PauseAdsReporter
import com.amazon.avod.media.ads.internal.pauseads.reporting.PauseEventErrors
import com.amazon.avod.media.ads.internal.state.AdPlanUpdateListener
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.media.playback.pauseads.FetchPauseAdsCallback
import com.amazon.avod.media.playback.pauseads.PauseAdsData
import com.amazon.avod.media.playback.pauseads.PauseAdsFailureType
import com.amazon.avod.media.playback.pauseads.PauseAdsPlayerFeature
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.URLUtils
import com.amazon.video.sdk.player.AdEvent
import com.amazon.video.sdk.player.PlaybackSessionLifecycle

import java.util.concurrent.ConcurrentHashMap

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * An implementation of PauseAdsPlayerFeature that fetches pause ads for the current ad plan
 * and notifies the registered callbacks with the result.
 */
class PauseAdsPlayerFeatureImpl internal constructor(
    pauseAdsDataFetcher : PauseAdsDataFetcher? = null,
    networkCoroutineDispatcher : CoroutineDispatcher = Dispatchers.IO,
    parsingCoroutineDispatcher : CoroutineDispatcher = Dispatchers.Default,
    private val pauseAdsServerConfig : PauseAdsServerConfig = PauseAdsServerConfig.getInstance(),
    val pauseAdsReporter : PauseAdsReporter = PauseAdsReporter.getInstance(),
) : PauseAdsPlayerFeature, PlaybackSessionLifecycle {
    /**
     * Mutable so plan updates can swap it; while it is null, a fetch gets a null response, which
     * is reported to callbacks as SERVICE_RESPONSE_NULL.
     */
    internal var pauseAdsDataFetcher: PauseAdsDataFetcher? = pauseAdsDataFetcher

    private val mutex = Mutex()
    /**
     * Each scope gets its own parent Job so onDestroy can cancel every coroutine launched in that
     * scope with one call.
     */
    private val networkJob = Job()
    private val networkFeatureScope = CoroutineScope(networkCoroutineDispatcher + networkJob)
    private val parsingJob = Job()
    private val parsingFeatureScope = CoroutineScope(parsingCoroutineDispatcher + parsingJob)

    /**
     * Holds only the Job of the latest fetchPauseAds call; earlier fetches keep running in the
     * network scope.
     */
    private var fetchCoroutineRequest: Job? = null
    private var pauseBehavior: PauseBehavior? = null
    private var adEnabledVideoPresentation: AdEnabledVideoPresentation? = null

    /**
     * A concurrent set lets callbacks be added or removed from any thread while a fetch coroutine
     * iterates it; registering the same callback twice keeps one entry.
     */
    private val fetchPauseAdsCallbacks = ConcurrentHashMap.newKeySet<FetchPauseAdsCallback>()

    override fun onPrepared(videoPresentation: VideoPresentation) {
        // When disabled, no listener is attached, so plan updates never build a fetcher.
        if (!pauseAdsServerConfig.isPauseAdsEnabled) {
            PlayerDLog.devf("PauseAdsPlayerFeature: Feature not enabled")
            return
        }

        synchronized(mutex) {
            // A presentation without ad support leaves the field null and no listener is added.
            adEnabledVideoPresentation = videoPresentation as? AdEnabledVideoPresentation
            adEnabledVideoPresentation?.addAdPlanUpdateListener(adPlanUpdateListener)
        }
    }

    override fun onTerminate() {
        // Not used
    }

    override fun onDestroy() {
        pauseAdsDataFetcher = null
        pauseBehavior = null
        // The listener is removed before the reference is cleared so the presentation stops
        // calling back into this object.
        adEnabledVideoPresentation?.removeAdPlanUpdateListener(adPlanUpdateListener)
        adEnabledVideoPresentation = null
        networkJob.cancel()
        parsingJob.cancel()
    }

    /**
     * Callbacks run on the network dispatcher's thread; success is sent only when validation
     * yields data, while failures are sent from inside validateRegolithResponse.
     */
    override fun fetchPauseAds() {
        fetchCoroutineRequest = networkFeatureScope.launch {
            // The fetcher is read when the coroutine runs, so a plan update racing with this call
            // decides which fetcher is used.
            val regolithResponse = pauseAdsDataFetcher?.fetchPauseAds()
            val pauseAdsData = validateRegolithResponse(regolithResponse)
            pauseAdsData?.apply {
                fetchPauseAdsCallbacks.forEach {
                    it.onFetchPauseAdsSuccess(pauseAdsData)
                }
            }
        }
    }

    override fun on(callback: FetchPauseAdsCallback) {
        fetchPauseAdsCallbacks.add(callback)
    }

    override fun off(callback: FetchPauseAdsCallback) {
        fetchPauseAdsCallbacks.remove(callback)
    }

    private val adPlanUpdateListener = object : AdPlanUpdateListener {
        override fun onPlanUpdated(plan: AdPlan) {
            PlayerDLog.logf("PauseAdsPlayerFeatureImpl#onPlanUpdated: ${plan.pauseBehavior}")
            // A plan without pause behavior turns fetching off until a later plan supplies one.
            plan.pauseBehavior ?: run {
                this@PauseAdsPlayerFeatureImpl.pauseAdsDataFetcher = null
                return
            }

            // The fetcher is built asynchronously, so a fetch started right after a plan update
            // may still see the previous fetcher or null.
            parsingFeatureScope.launch {
                this@PauseAdsPlayerFeatureImpl.pauseAdsDataFetcher = PauseAdsDataFetcher(pauseAdsReporter, plan.pauseBehavior)
            }
        }

        override fun onTimelineUpdated() {
            // Not used
        }
    }

    override fun onParentViewChanged(parentView: ViewGroup) {
        PlayerDLog.devf("PauseAdsPlayerFeatureImpl#onParentViewChanged")
    }

    /**
     * Checks run in order: null response, call failure, empty ad list, impression URLs, then image
     * URL, and the first failing check returns null. Only the first three notify callbacks; URL
     * problems only count an error metric.
     */
    private fun validateRegolithResponse(regolithResponse: RegolithResponse?): PauseAdsData? {
        regolithResponse ?: kotlin.run {
            fetchPauseAdsCallbacks.forEach {
                it.onFetchPauseAdsFailure(PauseAdsFailureType.SERVICE_RESPONSE_NULL)
            }
            return null
        }

        regolithResponse.callFailure?.apply {
            fetchPauseAdsCallbacks.forEach {
                it.onFetchPauseAdsFailure(this)
            }
            return null
        }

        if (regolithResponse.pauseAds.isEmpty()) {
            fetchPauseAdsCallbacks.forEach {
                it.onFetchPauseAdsFailure(PauseAdsFailureType.SERVICE_RESPONSE_EMPTY_PAUSE_ADS)
            }
            return null
        }

        // Only the first template supplies the image, impression URLs and creative id;
        // call-to-action data comes from every template.
        val pauseAdsTemplate = regolithResponse.pauseAds[0]

        val impressionUrlStrings = pauseAdsTemplate.impressionUrls

        val impressionUrls = if (!impressionUrlStrings.isNullOrEmpty()) {
            impressionUrlStrings.map { urlString ->
                urlString.takeIf { it.isNotEmpty() }?.let {
                    URLUtils.nullWhenMalformed(urlString) ?: run {
                        pauseAdsReporter.reportSpecificCounterMetric(
                            PauseAdsMetrics.PAUSE_ADS_ERROR,
                            PauseEventErrors.REGOLITH_MALFORMED_IMPRESSION_URL
                        )
                        return null
                    }
                } ?: run {
                    pauseAdsReporter.reportSpecificCounterMetric(
                        PauseAdsMetrics.PAUSE_ADS_ERROR,
                        PauseEventErrors.REGOLITH_BLANK_IMPRESSION_URL
                    )
                    return null
                }
            }
        } else {
            pauseAdsReporter.reportSpecificCounterMetric(
                PauseAdsMetrics.PAUSE_ADS_ERROR,
                PauseEventErrors.REGOLITH_EMPTY_IMPRESSION_URLS
            )
            return null
        }

        val imageUrl =
            URLUtils.nullWhenMalformed(pauseAdsTemplate.mediaUrl) ?: run {
                pauseAdsReporter.reportSpecificCounterMetric(
                    PauseAdsMetrics.PAUSE_ADS_ERROR,
                    PauseEventErrors.MALFORMED_IMAGE_URL
                )
                return null
            }

        val fetchTimeInEpochTimeSeconds = regolithResponse.fetchTimeInEpochTimeSeconds

        val timeToLiveInSeconds =
            regolithResponse.adsDeliveryRules.adsDisplayPolicy.timeToLiveInSeconds

        // Converts the seconds value to a Duration; for example, 300 becomes five minutes.
        val minDurationBetweenFetchInSeconds =
            regolithResponse.adsDeliveryRules.adsFetchPolicy.minDurationBetweenFetchInSeconds.toDuration(
                DurationUnit.SECONDS
            )

        // Requires the first ad to be a PauseAds.PauseAdsTemplate; any other subtype makes the
        // cast throw inside the fetch coroutine.
        val creativeId =
            (regolithResponse.pauseAds[0] as PauseAds.PauseAdsTemplate).creativeId

        // Ads without an actionable map to null and are dropped by filterNotNull below, so ctaData
        // can be shorter than the ad list.
        val actionables = regolithResponse.pauseAds.map { it.actionable }

        // The locale comes from the first ad and falls back to en_US when that ad's locale is
        // null.
        return PauseAdsData(
            imageUrl = imageUrl,
            impressionUrls = impressionUrls,
            timeOfFetchInEpochTimeSec = fetchTimeInEpochTimeSeconds,
            timeToLiveInSec = timeToLiveInSeconds,
            minDurationBetweenFetch = minDurationBetweenFetchInSeconds,
            creativeId = creativeId,
            ctaData = actionables.filterNotNull(),
            locale = regolithResponse.pauseAds.getOrNull(0)?.locale ?: "en_US"
        )
    }
}
