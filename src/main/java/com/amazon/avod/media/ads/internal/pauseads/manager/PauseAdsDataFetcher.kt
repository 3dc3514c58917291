package com.amazon.avod.media.ads.internal.pauseads.manager

import com.amazon.avod.media.ads.internal.pauseads.configurations.PauseAdsServerConfig
import com.amazon.avod.media.ads.internal.pauseads.dataobjects.prs.PauseBehavior
import com.amazon.avod.media.ads.internal.pauseads.dataobjects.regolith.RegolithResponse
import com.amazon.avod.media.ads.internal.pauseads.reporting.PauseAdsClientMetric
import com.amazon.avod.media.ads.internal.pauseads.reporting.PauseAdsMetrics
import com.amazon.avod.media.ads.internal.pauseads.reporting.PauseAdsReporter
import com.amazon.avod.media.ads.internal.pauseads.reporting.PauseEventErrors
import com.amazon.avod.util.URLUtils
import java.net.URL
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 *  Main entry point for interacting with Regolith.
 */
internal class PauseAdsDataFetcher(
    val pauseAdsReporter: PauseAdsReporter,
    private var pauseBehaviorString: String? = null,
    private val pauseAdsServerConfig: PauseAdsServerConfig = PauseAdsServerConfig.getInstance(),
    private val regolithServiceAccessor: RegolithServiceAccessor = RegolithServiceAccessor(),
) {

    // initiate pause behavior from PRS data
    private val pauseBehavior: PauseBehavior by lazy { PauseBehavior.fromJson(pauseBehaviorString) }

    /**
     * Last URL used for Regolith. After a bid that returns a token, it also carries that token as
     * a query parameter.
     */
    private var regolithUrl: URL? = null
    private val requestTokenKey = "requestToken"

    /**
     * Call [PauseBehavior.adRequestUrl] to fetch pause ads data from Regolith. Returns null
     * when pause ads are disabled, the URL is missing or malformed, or no response is received.
     */
    public suspend fun fetchPauseAds(): RegolithResponse? {

        // A disabled config returns before any metric is reported or any network call is made.
        if (!pauseAdsServerConfig.isPauseAdsEnabled) {
            return null
        }

        val adRequestUrl = pauseBehavior.adRequestUrl
        // A missing URL and an empty URL are both reported as REGOLITH_NULL_URL.
        if (adRequestUrl.isNullOrEmpty()) {
            pauseAdsReporter.reportSpecificCounterMetric(
                PauseAdsMetrics.PAUSE_ADS_ERROR,
                PauseEventErrors.REGOLITH_NULL_URL
            )
            return null
        }

        val url = URLUtils.nullWhenMalformed(adRequestUrl)
        if (url == null) {
            pauseAdsReporter.reportSpecificCounterMetric(
                PauseAdsMetrics.PAUSE_ADS_ERROR,
                PauseEventErrors.REGOLITH_MALFORMED_URL
            )
            return null
        }
        // Set only once the URL parses. A fetch that later returns nothing still leaves it set.
        regolithUrl = url

        // A null response is passed back as null without reporting a metric here.
        val response = regolithServiceAccessor.fetchPauseAdsResponse(url.toURI()) ?: return null

        // check if we have a refresh token
        if (response.requestToken.isNotEmpty()) {
            // Successful bid and token. Record a success counter to be used to calculate Fill Rate.
            pauseAdsReporter.reportSpecificCounterMetric(
                PauseAdsMetrics.CLIENT_METRIC,
                PauseAdsClientMetric.REGOLITH_SUCCESSFUL_BID
            )
            updateRegolithToken(url, response.requestToken)
        } else {
            // No token. Report an error.
            pauseAdsReporter.reportSpecificCounterMetric(
                PauseAdsMetrics.PAUSE_ADS_ERROR,
                PauseEventErrors.REGOLITH_MISSING_REFRESH_TOKEN
            )
        }

        return response
    }

    /**
     * setQueryParameter replaces any existing requestToken rather than adding a second one, e.g.
     * ...?requestToken=a becomes ...?requestToken=b.
     */
    private fun updateRegolithToken(regolithUrl: URL, requestToken: String) {
        this.regolithUrl = regolithUrl.toString().toHttpUrl()
            .newBuilder()
            .setQueryParameter(requestTokenKey, requestToken)
            .build().toUrl()
    }
}
