package com.amazon.avod.media.ads.internal;

import android.net.Uri;

import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.api.Beacon;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.http.AuditPingResponse;
import com.amazon.avod.ads.http.BoltHttpAdClient;
import com.amazon.avod.ads.http.HttpParameters;
import com.amazon.avod.http.HttpRequestBuilder;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsEvent;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticEvent;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticsReporter;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.qahooks.PlaybackQAEvent;
import com.amazon.avod.qahooks.PlaybackQAMetric;
import com.amazon.avod.qahooks.QALog;
import com.amazon.avod.qos.reporter.AloysiusDiagnosticsState;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.hash.Hashing;

import java.net.URI;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Ad reporting utils
 */
public class AdReportingUtils {

    /**
     * Holder-class idiom: the instance is created on the first call, and the JVM's
     * class-initialisation locking makes that creation thread-safe without explicit
     * synchronisation.
     */
    public static AdReportingUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final AdReportingUtils INSTANCE = new AdReportingUtils();
    }

    /**
     * The constructor is private, so getInstance() is the only way to obtain an instance.
     */
    private AdReportingUtils() {
    }

    /**
     * This method pings audit beacon urls and emits related metrics containing the information from the
     * response.
     *
     * @param beacon           {@link Beacon} containing the URL and parameters used for the ping.
     * @param executorService  {@link ExecutorService} on which to execute the request to ping a beacon.
     * @param customMetricsReporter the {@link AloysiusCustomMetricsReporter} used to deliver custom metrics.
     * @param diagnosticsReporter the {@link AloysiusDiagnosticsReporter} used to emit the metrics.
     * @param uri the uri for which the ping operation happens. Used for diagnostics reporting.
     * @param isStart a boolean to differentiate audit ping start from ping end.
     */
    public void pingBeacon(@Nonnull final Beacon beacon, @Nonnull final ExecutorService executorService,
            @Nonnull final AloysiusCustomMetricsReporter customMetricsReporter,
            @Nonnull final AloysiusDiagnosticsReporter diagnosticsReporter,
            @Nonnull final URI uri, final boolean isStart) {

        // Only these two are checked, on the caller's thread before the task is queued. A null
        // reporter or uri fails later inside the task, where only AdNetworkException is caught.
        checkNotNull(beacon, "beacon");
        checkNotNull(executorService, "executorService");

        // The ping runs asynchronously. This method returns before any request is made, and
        // results surface only through metrics, diagnostics and QA logs.
        executorService.execute(() -> {
            try {
                PlayerDLog.devf("AdReportingUtils: submitting beacon request, type: %s", beacon.getEvent().getEventType());
                AuditPingResponse auditPingResponse = beacon.pingEventWithResponse();
                PlayerDLog.logf("AdReportingUtils: Nielsen response: %s", auditPingResponse);

                // Emit one metric for ping start, end or failure
                final int statusCode = auditPingResponse.getStatusCode();
                // Any status below 200 or at 400 and above counts as a failure: 302 is a success,
                // 404 is "Audit_Ping_Failed". Start and end are told apart only on success.
                String metricName = statusCode < 200 || statusCode >= 400 ? "Audit_Ping_Failed" : (isStart ? "Audit_Ping_Start" : "Audit_Ping_End");
                final ImmutableMap<String, Double> metricMap = ImmutableMap.of(metricName, 1.0d);
                customMetricsReporter.reportMetrics(new AloysiusCustomMetricsEvent(metricMap));

                // Locale.US keeps the number formatting independent of the device locale. A
                // missing message or redirect is written as the literal text "null".
                String diagnosticMessage = String.format(Locale.US, "Url:%s,Status:%d,Msg:%s,Redirect:%s",
                        uri.toString(),
                        auditPingResponse.getStatusCode(),
                        auditPingResponse.getResponseMessage() != null ?
                                auditPingResponse.getResponseMessage() : "null",
                        auditPingResponse.getRedirectUrl() != null ?
                                auditPingResponse.getRedirectUrl() : "null");
                diagnosticsReporter.handleDiagnosticsEvent(new AloysiusDiagnosticEvent(
                        "AdBeaconResponse", diagnosticMessage, AloysiusDiagnosticsState.Discrete));

                // Emit QA metric for success pinging for audit ping.
                final QALog logData = QALog.newQALog(PlaybackQAEvent.AUDIT_PING_SENT)
                        .addMetric(PlaybackQAMetric.AUDIT_PING_URL, beacon.getEvent().getUri());
                logData.send();

            } catch (final AdNetworkException ae) {

                // Emit QA metric for audit ping failure
                final QALog logData = QALog.newQALog(PlaybackQAEvent.AUDIT_PING_ERROR)
                        .addMetric(PlaybackQAMetric.AUDIT_PING_URL, beacon.getEvent().getUri());
                // On a network failure no custom metric or diagnostic event is emitted; only this
                // QA error entry is sent.
                logData.send();
            }
        });
    }

    /**
     * Construct the audit ping URL for Nielsen audit beacons. It consists of
     * an audit ping url, sha256 hashed streamId, sha256 hashed sessionId, pingtype, uoo,
     * createTime and advertising device id.
     *
     * @param adInfo The {@link AdvertisingIdCollector.AdvertisingInfo} used to construct Nielsen audit-ping URLs.
     * @param auditPingUrl Url for the audit ping.
     * @param sessionId Session ID for the Nielsen audit ping.
     * @param streamId Stream id for the Nielsen audit ping.
     * @param createTime Time in milliseconds for the creation time of this ping attempt.
     * @param pingType the ping type.
     * @param uoo the uoo value used when the user has not opted out.
     * @param optOutUoo the uoo value used when the user has opted out.
     * @return the url string.
     */
    @Nullable
    public String constructNielsenAuditPingUrl(@Nonnull final AdvertisingIdCollector.AdvertisingInfo adInfo,
                                               @Nonnull final String auditPingUrl,
                                               @Nonnull final String sessionId,
                                               @Nonnull final String streamId,
                                               final long createTime,
                                               final int pingType,
                                               final int uoo,
                                               final int optOutUoo) {
        // Only Boolean.TRUE counts as opted out. A null opt-out flag is treated as not opted out,
        // and the null check avoids unboxing it. When opted out, the opt-out uoo value replaces
        // uoo and the device id is blanked.
        int uooVal = uoo;
        String advertisingTrackId = adInfo.getAdId();
        final Boolean isOptOut = adInfo.isOptOut();
        if (isOptOut != null && isOptOut) {
            uooVal = optOutUoo;
            advertisingTrackId = "";
        }

        // Any query parameters already in auditPingUrl are kept. appendQueryParameter encodes each
        // value.
        final Uri uri = Uri.parse(auditPingUrl);
        final Uri.Builder uriBuilder = uri.buildUpon();
        // Stream and session ids are SHA-256 hashed over their UTF-8 bytes and sent as 64
        // lowercase hex characters, never in plain form.
        uriBuilder.appendQueryParameter("streamid", Hashing.sha256().hashString(streamId, Charsets.UTF_8).toString());
        uriBuilder.appendQueryParameter("sessionid", Hashing.sha256().hashString(sessionId, Charsets.UTF_8).toString());
        uriBuilder.appendQueryParameter("pingtype", String.valueOf(pingType));
        uriBuilder.appendQueryParameter("uoo", String.valueOf(uooVal));
        uriBuilder.appendQueryParameter("createtm", String.valueOf(createTime));
        // The devid parameter is always appended, and carries no value when the user has opted
        // out.
        uriBuilder.appendQueryParameter("devid", advertisingTrackId);
        return uriBuilder.build().toString();

    }

    /**
     * @param adsConfig the ads specific configurations.
     * @return a new HTTP client for beacon and VAST requests. This will not return null.
     */
    @Nonnull
    public AdHttpClient createAdHttpClient(@Nonnull final AdsConfig adsConfig) {

        // Set the user agent to be that of the platform
        final String platformUserAgent = System.getProperty("http.agent");
        final String unsanitizedUserAgent;

        // The platform's http.agent property wins, and the configured agent is used only when that
        // property is null or empty.
        unsanitizedUserAgent = Strings.isNullOrEmpty(platformUserAgent) ?
                adsConfig.getUserAgent() : platformUserAgent;

        // Remove characters that are not valid in a user agent
        final String userAgent = HttpRequestBuilder.sanitizeUserAgent(unsanitizedUserAgent);

        // The timeouts are narrowed from long milliseconds to int, so a duration over
        // 2,147,483,647 ms would wrap. The beacon timeout comes from the live beacon timeout
        // setting.
        final HttpParameters params = new HttpParameters.Builder()
                .followRedirects(true)
                .withBeaconRetryCount(adsConfig.getBeaconRetries())
                .withBeaconTimeout(
                        (int) adsConfig.getLiveBeaconTimeout().getTotalMilliseconds())
                .withRequestRetryCount(adsConfig.getRequestRetries())
                .withRequestTimeout((int) adsConfig.getRequestTimeout().getTotalMilliseconds())
                .withUserAgent(userAgent)
                .build();

        PlayerDLog.devf("userAgent for Ads Beacon = %s", userAgent);
        return new BoltHttpAdClient(params);
    }
}
