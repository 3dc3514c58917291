package com.amazon.avod.content.urlvending

import com.amazon.avod.media.downloadservice.internal.EdgeDeliveryTokenAuthMetric
import com.amazon.avod.metrics.pmet.ValidatedCounterMetricBuilder
import com.google.common.annotations.VisibleForTesting
import com.google.common.base.Preconditions

/**
 * A utility class for [ContentUrlSelector].
 */
object ContentUrlSelectorUtil {
    private const val HTTP_PREFIX = "http"
    private const val HTTPS_PREFIX = "https"

    /**
     * Convert url to HTTPS, allow the case when url is already HTTPS. In the case when url is HTTPS already, it
     * will just return the url. In another case when url is not HTTPS, this code will assume url starts with
     * http, and it will just replace first four characters with http -> https.
     */
    fun convertToHttpsContentUrl(contentUrl: ContentUrl): ContentUrl {
        // Only the url is rewritten; sessionId, cdnName and origin are carried over unchanged.
        return ContentUrl(convertToHttpsUrl(contentUrl.url), contentUrl.sessionId, contentUrl.cdnName, contentUrl.origin)
    }

    @VisibleForTesting
    fun convertToHttpsUrl(url: String): String {
        Preconditions.checkArgument(url.length > HTTP_PREFIX.length + 3, "Url length should be at least 7 characters long -> http://[something]")
        Preconditions.checkArgument(url.substring(0, HTTP_PREFIX.length).equals(HTTP_PREFIX, true), "url should start with http")

        // Only the fifth character is inspected: any url starting "https" (any case) is returned
        // as is.
        return if (url[HTTP_PREFIX.length] == 's' || url[HTTP_PREFIX.length] == 'S') {
            // We could optimize this by checking rest of the characters are "https", but they must be for a well formatted https url
            url;
        } else {
            val urlWithoutScheme = url.substring(HTTP_PREFIX.length)
            // The builder is presized to the exact result length: 5 plus the rest of the url.
            StringBuilder(HTTPS_PREFIX.length + urlWithoutScheme.length).
                    append(HTTPS_PREFIX).
                    append(urlWithoutScheme).
                    toString();
        }
    }

    /**
     * Reports a failover counter for the token auth compatibility of the old and the new URL.
     */
    fun emitEdgeDeliveryFailoverMetrics(oldContentUrl: ContentUrl, newContentUrl: ContentUrl) {
        // The four checks are mutually exclusive, so exactly one failover counter is reported per
        // call.
        val oldUrlTokenAuthCompatible = oldContentUrl.isTokenAuthCompatible()
        val newUrlTokenAuthCompatible = newContentUrl.isTokenAuthCompatible()
        if (!oldUrlTokenAuthCompatible && !newUrlTokenAuthCompatible) {
            val nonTANonTAFailover = ValidatedCounterMetricBuilder(EdgeDeliveryTokenAuthMetric.FAILOVER_NON_TA_NON_TA)
            nonTANonTAFailover.report()
        }
        if (!oldUrlTokenAuthCompatible && newUrlTokenAuthCompatible) {
            val nonTATAFailover = ValidatedCounterMetricBuilder(EdgeDeliveryTokenAuthMetric.FAILOVER_NON_TA_TA)
            nonTATAFailover.report()
        }
        if (oldUrlTokenAuthCompatible && !newUrlTokenAuthCompatible) {
            val taNonTAFailover = ValidatedCounterMetricBuilder(EdgeDeliveryTokenAuthMetric.FAILOVER_TA_NON_TA)
            taNonTAFailover.report()
        }
        if (oldUrlTokenAuthCompatible && newUrlTokenAuthCompatible) {
            val taTAFailover = ValidatedCounterMetricBuilder(EdgeDeliveryTokenAuthMetric.FAILOVER_TA_TA)
            taTAFailover.report()
        }
    }
}
