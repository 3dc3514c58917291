/*
 * Keeps one EdgeDeliveryToken and, unless it was built as a starting token, swaps it on every
 * get() for a token obtained through a blocking HTTP call to a refresh URL. The call reads the new
 * token from the x-pv-cdn-access-token response header and its lifetime from the maxAgeSec field
 * of the JSON body. Every outcome of the exchange builds a TokenExchangeMetrics, reports a counter
 * plus a latency timer through reportToMinerva, and attaches the metrics to whichever token ends
 * up cached. A 401 or 403 received after the refresh URL's own expiry escapes get() as an
 * unchecked exception.
 */
package com.amazon.avod.media.downloadservice.internal;

import android.os.SystemClock;

import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.metrics.pmet.ValidatedCounterMetricBuilder;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.SimpleTimerMetric;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;

/**
 * Supplies an {@link EdgeDeliveryToken}, refreshing it through a token exchange call unless it is a starting token.
 *
 * If the exchange fails with a 401 or 403 after the access token url has expired, an
 * {@link EdgeDeliveryRefreshTokenExpiredException} is thrown.
 */
public class EdgeDeliveryTokenSupplier implements Supplier<EdgeDeliveryToken> {
    private static final String TAG = "EdgeDeliveryTokenSupplier";
    private static final String ACCESS_TOKEN_MAX_AGE_SEC_KEY = "maxAgeSec";
    /**
     * Response header whose value becomes the new access token; an absent or empty value is
     * treated as a failed exchange.
     */
    private static final String X_PV_CDN_ACCESS_TOKEN_HEADER_FIELD = "x-pv-cdn-access-token";
    /**
     * Ceiling for reported latency: a call lasting 90,000 ms is reported as 60,000 ms.
     */
    private static final long LATENCY_UPPER_LIMIT_CLAMP_MS = TimeUnit.MINUTES.toMillis(1);
    private static final String TOKEN_EXCHANGE_LATENCY = "EdgeDeliveryTokenAuth:TokenExchangeLatency";

    private final ObjectMapper objectMapper = JacksonCache.OBJECT_MAPPER;
    /**
     * The client comes from a shared factory when the supplier is constructed, so every supplier
     * sends its exchange calls through that one client.
     */
    private final OkHttpClient client = EdgeDeliveryOkHttpClientFactory.getInstance().getOkHttpClient();

    /**
     * When true, get() never contacts the network and keeps returning the token given to the
     * constructor.
     */
    private final boolean isStartingToken;
    /**
     * Epoch milliseconds after which the refresh URL is considered stale; null disables the
     * restart check in getResultMetricPair.
     */
    private final Long accessTokenUrlExpirationUTCMillis;
    /**
     * Replaced only by a successful exchange; after a failure the previous token stays and only
     * its metrics change.
     */
    private EdgeDeliveryToken cachedToken;
    /**
     * Built once from the refresh URL; null when that URL could not be parsed, which makes every
     * exchange fail without a network call.
     */
    private final Request tokenRefreshRequest;

    /**
     * Delegates with isStartingToken set to false, so each get() performs an exchange.
     */
    public EdgeDeliveryTokenSupplier(@Nonnull String tokenRefreshUrl,
                                     @Nonnull EdgeDeliveryToken cachedToken,
                                     Long accessTokenUrlExpirationUTCMillis) {
        this(tokenRefreshUrl, cachedToken, accessTokenUrlExpirationUTCMillis, false);
    }

    public EdgeDeliveryTokenSupplier(@Nonnull String tokenRefreshUrl,
                                     @Nonnull EdgeDeliveryToken cachedToken,
                                     Long accessTokenUrlExpirationUTCMillis,
                                     boolean isStartingToken) {
        this.cachedToken = cachedToken;
        this.isStartingToken = isStartingToken;
        this.accessTokenUrlExpirationUTCMillis = accessTokenUrlExpirationUTCMillis;
        // Parsing happens here, once, so a malformed URL is logged only at construction time.
        this.tokenRefreshRequest = createRequestObject(tokenRefreshUrl);
    }

    /**
     * Synchronized on this, as are refreshToken and getResultMetricPair, so concurrent callers
     * wait while one blocking exchange runs and then each performs its own.
     * EdgeDeliveryRefreshTokenExpiredException thrown during the exchange propagates out of this
     * method.
     */
    @Override
    @Nonnull
    public synchronized EdgeDeliveryToken get() {
        if (!isStartingToken) {
            refreshToken();
        }
        PlayerDLog.logf("%s Returning cached token", TAG);
        // After a failed exchange this is the previous token, possibly already past its expiry.
        return cachedToken;
    }

    /**
     * Refresh the access token and save it in the cache, attaching the exchange metrics to the cached token.
     */
    private synchronized void refreshToken() {
        PlayerDLog.devf("%s Attempting to refresh cached token", TAG);
        // Returns normally for every failure except the expired-URL 401/403 case; a null result
        // marks failure.
        final EdgeDeliveryTokenExchangeResultMetricPair resultAndMetricPair = getResultMetricPair();
        final EdgeDeliveryTokenExchangeResult result = resultAndMetricPair.result;
        if (result != null) {
            // Expiry is an absolute wall-clock time: a maxAgeSec of 300 yields now plus 300,000
            // ms.
            final long accessTokenExpirationMillis = DateTime.now().plusSeconds(result.maxAgeSecs).getMillis();
            this.cachedToken = new EdgeDeliveryToken(result.accessToken, accessTokenExpirationMillis);
            PlayerDLog.devf("%s Updating cached token", TAG);
        }
        // Runs on both paths, so a failure's metrics overwrite whatever metrics the retained token
        // carried.
        cachedToken.setMetrics(resultAndMetricPair.metrics);
    }

    private synchronized EdgeDeliveryTokenExchangeResultMetricPair getResultMetricPair() {
        // Latency is calculated using SystemClock.elapsedRealtime(), which is not affected by system clock adjustments.
        final long exchangeCallStartTimeMs = SystemClock.elapsedRealtime();
        // A null request comes from a malformed URL; this failure is still reported, with
        // near-zero latency.
        if (tokenRefreshRequest == null) {
            final EdgeDeliveryToken.TokenExchangeMetrics metrics = new EdgeDeliveryToken.TokenExchangeMetrics(
                    EdgeDeliveryTokenAuthMetric.TOKEN_EXCHANGE_FAILURE_UNKNOWN_REASON);
            reportToMinerva(metrics, exchangeCallStartTimeMs);
            return new EdgeDeliveryTokenExchangeResultMetricPair(null, metrics);
        }
        // try-with-resources closes the response on every path, including the restart exception
        // thrown below.
        try (Response response = client.newCall(tokenRefreshRequest).execute()) {
            final int statusCode = response.code();
            // Every non-200 status, including other 2xx codes, is a failure. The restart exception
            // is thrown only when an expiry is known, the status is 401 or 403, and the current
            // time is past that expiry; otherwise the status is classified in reportAndLogFailure.
            if (statusCode != 200) {
                // Status code is not HTTP_OK. It could be a 401 or 403 due to stale token url.
                // Throw a player restart in such cases.
                if (accessTokenUrlExpirationUTCMillis != null &&
                        (statusCode == 403 || statusCode == 401) &&
                        DateTime.now().isAfter(accessTokenUrlExpirationUTCMillis)) {
                    PlayerDLog.devf("%s Access token url is expired. Throwing player restart exception", TAG);
                    final EdgeDeliveryToken.TokenExchangeMetrics metrics = new EdgeDeliveryToken.TokenExchangeMetrics(
                            EdgeDeliveryTokenAuthMetric.TOKEN_EXCHANGE_FAILURE_4XX_RESTART, String.valueOf(response.code()));
                    reportToMinerva(metrics, exchangeCallStartTimeMs);
                    // This is a RuntimeException, so the IOException handler below does not catch
                    // it; the metrics are reported first because they will not reach the cached
                    // token.
                    throw new EdgeDeliveryRefreshTokenExpiredException(response.code() +  " from CDN");
                }
                return reportAndLogFailure(statusCode, exchangeCallStartTimeMs);
            }
            // The header is read before the body checks, but it is only validated after the body
            // is confirmed to be present.
            final String newAccessToken = response.header(X_PV_CDN_ACCESS_TOKEN_HEADER_FIELD);
            if (response.body() == null) {
                PlayerDLog.warnf("%s Received an empty response body for token exchange call", TAG);
                final EdgeDeliveryToken.TokenExchangeMetrics metrics = new EdgeDeliveryToken.TokenExchangeMetrics(
                        EdgeDeliveryTokenAuthMetric.TOKEN_EXCHANGE_FAILURE_EMPTY_BODY);
                reportToMinerva(metrics, exchangeCallStartTimeMs);
                return new EdgeDeliveryTokenExchangeResultMetricPair(null, metrics);
            }
            if (Strings.isNullOrEmpty(newAccessToken)) {
                PlayerDLog.warnf("%s Received an empty %s header for token exchange call", TAG, X_PV_CDN_ACCESS_TOKEN_HEADER_FIELD);
                final EdgeDeliveryToken.TokenExchangeMetrics metrics = new EdgeDeliveryToken.TokenExchangeMetrics(
                        EdgeDeliveryTokenAuthMetric.TOKEN_EXCHANGE_FAILURE_MISSING_ACCESS_TOKEN_HEADER);
                reportToMinerva(metrics, exchangeCallStartTimeMs);
                return new EdgeDeliveryTokenExchangeResultMetricPair(null, metrics);
            }

            // The body is consumed as a string and parsed only after both the body and header
            // checks pass.
            final String responseBody = response.body().string();
            final JsonNode root = objectMapper.readTree(responseBody);
            final JsonNode newMaxAgeSecs = root.get(ACCESS_TOKEN_MAX_AGE_SEC_KEY);
            if (newMaxAgeSecs == null) {
                PlayerDLog.warnf("%s Did not receive a maxAge in response body for token exchange call", TAG);
                final EdgeDeliveryToken.TokenExchangeMetrics metrics = new EdgeDeliveryToken.TokenExchangeMetrics(
                        EdgeDeliveryTokenAuthMetric.TOKEN_EXCHANGE_FAILURE_MISSING_MAX_AGE);
                reportToMinerva(metrics, exchangeCallStartTimeMs);
                return new EdgeDeliveryTokenExchangeResultMetricPair(null, metrics);
            }

            // Jackson's asInt returns 0 for a non-numeric value, so a textual or non-number
            // maxAgeSec falls into the invalid-max-age branch below rather than throwing.
            final int maxAgeSecs = newMaxAgeSecs.asInt();
            if (maxAgeSecs <= 0) {
                final EdgeDeliveryToken.TokenExchangeMetrics metrics = new EdgeDeliveryToken.TokenExchangeMetrics(
                        EdgeDeliveryTokenAuthMetric.TOKEN_EXCHANGE_FAILURE_INVALID_MAX_AGE);
                reportToMinerva(metrics, exchangeCallStartTimeMs);
                return new EdgeDeliveryTokenExchangeResultMetricPair(null, metrics);
            }

            PlayerDLog.devf("%s Successfully refreshed token", TAG);
            final EdgeDeliveryToken.TokenExchangeMetrics metrics = new EdgeDeliveryToken.TokenExchangeMetrics(
                    EdgeDeliveryTokenAuthMetric.TOKEN_EXCHANGE_SUCCESS);
            reportToMinerva(metrics, exchangeCallStartTimeMs);
            // Only this path yields a non-null result; every earlier return carries null.
            final EdgeDeliveryTokenExchangeResult result = new EdgeDeliveryTokenExchangeResult(newAccessToken, maxAgeSecs);
            return new EdgeDeliveryTokenExchangeResultMetricPair(result, metrics);
        } catch (IOException e) {
            // Covers network failures as well as JSON parse errors from readTree, since both
            // surface as IOException.
            PlayerDLog.warnf("%s Could not refresh token. Received an exception calling CDN url %s: %s", TAG, tokenRefreshRequest.toString(), e);
            final EdgeDeliveryToken.TokenExchangeMetrics metrics = new EdgeDeliveryToken.TokenExchangeMetrics(
                    EdgeDeliveryTokenAuthMetric.TOKEN_EXCHANGE_FAILURE_UNKNOWN_REASON);
            reportToMinerva(metrics, exchangeCallStartTimeMs);
            return new EdgeDeliveryTokenExchangeResultMetricPair(null, metrics);
        }
    }

    /**
     * Maps the status to one of three metrics; the raw code also goes into the metrics, so 404 and
     * 500 share a metric yet stay distinguishable.
     */
    @Nonnull
    private EdgeDeliveryTokenExchangeResultMetricPair reportAndLogFailure(final int statusCode, final long exchangeCallStartTimeMs) {
        final EdgeDeliveryTokenAuthMetric authMetric;

        if (statusCode == 401) {
            authMetric = EdgeDeliveryTokenAuthMetric.TOKEN_EXCHANGE_FAILURE_401;
        } else if (statusCode == 403) {
            authMetric = EdgeDeliveryTokenAuthMetric.TOKEN_EXCHANGE_FAILURE_403;
        } else {
            authMetric = EdgeDeliveryTokenAuthMetric.TOKEN_EXCHANGE_FAILURE_NON_401_NON_403;
        }
        PlayerDLog.logf("%s Could not refresh token. Received status code %d.", TAG, statusCode);
        final EdgeDeliveryToken.TokenExchangeMetrics metrics = new EdgeDeliveryToken.TokenExchangeMetrics(
                authMetric, String.valueOf(statusCode));
        reportToMinerva(metrics, exchangeCallStartTimeMs);
        return new EdgeDeliveryTokenExchangeResultMetricPair(null, metrics);
    }

    /**
     * Returns null rather than throwing, so construction succeeds even with a bad URL.
     */
    private Request createRequestObject(final String tokenRefreshUrl) {
        URL url = null;
        try {
            url = new URL(tokenRefreshUrl);
        } catch (MalformedURLException e) {
            // Our URL is malformed; no request is created.
            PlayerDLog.logf("%s Could not refresh token. Received a malformed URL: %s", TAG, tokenRefreshUrl);
        }
        return url != null ? new Request.Builder().url(url).build() : null;
    }

    /**
     * Each call emits exactly one counter for the outcome and one latency timer measured from the
     * start time captured in getResultMetricPair.
     */
    private void reportToMinerva(final EdgeDeliveryToken.TokenExchangeMetrics tokenExchangeMetrics, final long exchangeCallStartTimeMs) {
        final long exchangeCallEndTimeMs = SystemClock.elapsedRealtime();
        final EdgeDeliveryTokenAuthMetric authMetric = tokenExchangeMetrics.getMetric();
        final ValidatedCounterMetricBuilder validatedCounterMetricBuilder =
                new ValidatedCounterMetricBuilder(authMetric);
        validatedCounterMetricBuilder.report();

        // Uses elapsedRealtime deltas, so wall-clock changes during the call do not skew the
        // reported latency.
        final SimpleTimerMetric tokenExchangeLatencyMetric = new SimpleTimerMetric(
                TOKEN_EXCHANGE_LATENCY,
                exchangeCallStartTimeMs,
                // Latency is clamped to an upper limit.
                Math.min(exchangeCallEndTimeMs - exchangeCallStartTimeMs, LATENCY_UPPER_LIMIT_CLAMP_MS),
                new MinervaEventData(MinervaEventData.MetricGroup.PLAYBACK_MISC,
                        MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID));
        Profiler.reportTimerMetric(tokenExchangeLatencyMetric);
    }

    /**
     * Unchecked so it can leave get(), which the Supplier interface declares without checked
     * exceptions.
     */
    public static class EdgeDeliveryRefreshTokenExpiredException extends RuntimeException {

        public EdgeDeliveryRefreshTokenExpiredException(final String message) {
            super(message);
        }
    }
}
