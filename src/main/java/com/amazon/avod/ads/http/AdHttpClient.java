/*
 * Builds beacon and request URLs for the ads servers and hands the network work to subclasses
 * through three abstract methods. A beacon call first builds a map from placeholder tokens to
 * values, then processMacros puts the URL-encoded values into the URL string, then pingHttpServer
 * sends it with the beacon retry count and timeout from HttpParameters. Requests use the request
 * retries and timeout instead. URL building failures are wrapped in AdNetworkException. Shared
 * helpers cover cookies, encoding, connection setup and reading bodies, plus a nested config
 * singleton.
 */
package com.amazon.avod.ads.http;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.ads.api.AdBreakErrorCode;
import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.api.Duration;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines helper methods for sending beacon to the ads server.
 */
public abstract class AdHttpClient {

    /**
     * Placeholder tokens looked for in beacon URLs; processMacros matches them in raw or
     * URL-encoded form.
     */
    static final String VAST_CONTENTPLAYHEAD = "[CONTENTPLAYHEAD]";
    static final String VAST_ASSETURI = "[ASSETURI]";
    static final String VAST_ERRORCODE = "[ERRORCODE]";
    static final String VAST_CACHEBUSTING = "[CACHEBUSTING]";
    static final String VAST_CONSUMPTIONID = "[CONSUMPTIONID]";
    static final String VAST_ATTIME = "[ATTIME]";
    static final String VMAP_ERROR_CODE = "[ERROR_CODE]";
    static final String VMAP_ERROR_MESSAGE = "[ERROR_MESSAGE]";

    private final HttpParameters mParameters;
    protected final HttpCookieStore mCookieStore;
    private final Random mRandom;
    private final AdHttpClientConfig mAdsConfig;

    /**
     * Creates an HTTP client with given parameters that does not persist cookies.
     */
    public AdHttpClient(final HttpParameters parameters) {
        this(parameters, new NoopCookieStore());
    }

    public AdHttpClient(final HttpParameters parameters, final HttpCookieStore cookieStore) {
        // Uses a fresh Random for cache-busting values and the shared config singleton.
        this(parameters, cookieStore, new Random(), AdHttpClientConfig.getInstance());
    }

    /**
     * Package-private so code in this package can supply its own Random, for example a seeded one
     * for repeatable cache-busting numbers, and its own config.
     */
    AdHttpClient(final HttpParameters parameters, final HttpCookieStore cookieStore, final Random random,
             final AdHttpClientConfig adsConfig) {
        this.mParameters = Preconditions.checkNotNull(parameters);
        this.mCookieStore = Preconditions.checkNotNull(cookieStore);
        this.mRandom = random;
        this.mAdsConfig = adsConfig;
    }

    /**
     * Sends a beacon to one or more URIs per the VAST specification.
     *
     * @param beaconUris         URIs to ping. Each beaconUri may also contain zero or more VAST
     *                           macros, as defined in the VAST specification.
     * @param timePoint          Playback position of the media content.
     * @param assetUri           Asset URI identifying a media file accessed by the player. Unused
     *                           if null is passed.
     * @param errorCode          Error code in case the beacon notifies an error. This field may be
     *                           null for non-error beacons.
     * @param consumptionId      Consumption id substituted for its macro. Unused if null is passed.
     */
    public void sendVastBeacon(final List<URI> beaconUris, final Duration timePoint, final URI assetUri, final String errorCode,
            final String consumptionId) throws AdNetworkException {
        // URIs are sent one by one in list order; an exception from one stops the rest.
        for (final URI uri : beaconUris) {
            sendVastBeacon(uri, timePoint, assetUri, errorCode, consumptionId);
        }
    }

    public void sendVastBeacon(final List<URI> beaconUris, final Duration timePoint, final URI assetUri, final String consumptionId)
            throws AdNetworkException {
        // Passing a null error code leaves [ERRORCODE] out of the macro map, so that token, if
        // present, stays unchanged in the URL.
        sendVastBeacon(beaconUris, timePoint, assetUri, null, consumptionId);
    }

    public void sendVastBeacon(final URI beaconUri, final Duration timePoint, final URI assetUri, final String consumptionId) throws AdNetworkException {
        sendVastBeacon(beaconUri, timePoint, assetUri, null, consumptionId);
    }

    public void sendSimpleBeacon(final URI beaconUri) throws AdNetworkException {
        // Unlike sendVastBeacon, macros are not replaced here.
        try {
            // Goes through the URI string, so a malformed result surfaces as
            // MalformedURLException, an IOException, and is wrapped below.
            final URL url = new URL(beaconUri.toString());
            PlayerDLog.logf("Sending beacon: %s", url);
            pingHttpServer(url, mParameters.getBeaconRetries(), mParameters.getBeaconTimeout());
        } catch (final IOException e) {
            throw new AdNetworkException(e);
        }
    }

    public void sendVastBeacon(final URI beaconUri, final Duration timePoint, final URI assetUri, final String errorCode,
            final String consumptionId) throws AdNetworkException {

        final Map<String, String> macroMap = createVastMacroMap(timePoint, assetUri, errorCode, consumptionId);
        sendBeacon(beaconUri, macroMap);
    }

    /**
     * Sends a ping beacon to VMAP server.
     */
    public void sendVmapBeacon(final URI beaconUri) throws AdNetworkException {
        sendVmapBeacon(beaconUri, null, null);
    }

    /**
     * Null code or message just leaves the matching VMAP token unreplaced.
     */
    public void sendVmapBeacon(final URI beaconUri, final AdBreakErrorCode code, final String message) throws AdNetworkException {
        final Map<String, String> macroMap = createVmapMacroMap(code, message);
        sendBeacon(beaconUri, macroMap);
    }

    private void sendBeacon(final URI beaconUri, final Map<String, String> macroMap) throws AdNetworkException {
        try {
            // toURL throws IllegalArgumentException for a relative URI and MalformedURLException
            // for an unknown scheme; both are caught and wrapped below.
            URL url = beaconUri.toURL();
            // Macros are replaced before logging, so the log shows the URL actually sent.
            url = processMacros(url, macroMap);

            PlayerDLog.logf("Sending beacon: %s", url);
            pingHttpServer(url, mParameters.getBeaconRetries(), mParameters.getBeaconTimeout());
        } catch (IllegalArgumentException | IOException e) {
            throw new AdNetworkException(e);
        }
    }

    public void sendIVAVastBeacon(final URI beaconUri, final String errorCode, final String atValue) throws AdNetworkException {
        // Unlike the VAST map, [ATTIME] is always put in, whatever atValue holds.
        final Map<String, String> macroMap = createIVAVastMacroMap(errorCode, atValue);
        sendBeacon(beaconUri, macroMap);
    }

    /**
     * The URL is sent as given, with no macro replacement.
     */
    public void sendIVACreativeBeacon(@Nonnull final URL urlRequest) throws AdNetworkException {
        pingHttpServer(urlRequest, mParameters.getBeaconRetries(), mParameters.getBeaconTimeout());
    }

    /**
     * Sends a request to the URI and returns the response body
     *
     * @return response body of the request.
     */
    @Nullable
    public String processRequest(final URI uri) throws AdNetworkException {
        // Returns whatever the subclass returns, which may be null.
        try {
            final URL url = uri.toURL();
            return processHttpRequest(url, mParameters.getRequestRetries(), mParameters.getRequestTimeout());

        } catch (IllegalArgumentException | MalformedURLException e) {
            throw new AdNetworkException(e);
        }
    }

    /**
     * Sends a request to the URL and returns the response body and headers
     *
     * @return AuditPingResponse including response body and headers of the request.
     */
    @Nullable
    public AuditPingResponse processAuditPingRequest(final URI uri) throws AdNetworkException {
        try {
            final URL url = uri.toURL();
            return processAuditPingHttpRequest(url, mParameters.getRequestRetries(), mParameters.getRequestTimeout());

        } catch (IllegalArgumentException | MalformedURLException e) {
            throw new AdNetworkException(e);
        }
    }

    /**
     * Defines the actual beacon sending logic.
     */
    protected abstract void pingHttpServer(final URL url, final int numRetries, final int connectionTimeoutMs) throws AdNetworkException;

    /**
     * Defines the actual HTTP request sending logic.
     */
    protected abstract String processHttpRequest(final URL url, final int numRetries, final int connectionTimeoutMs)
            throws AdNetworkException;

    protected abstract AuditPingResponse processAuditPingHttpRequest(final URL url, final int numRetries, final int connectionTimeoutMs) throws AdNetworkException;


    protected HttpParameters getHttpParameters() {
        return mParameters;
    }

    /**
     * Only non-null arguments become entries, so each missing value leaves its token untouched;
     * the cache-busting entry is always present.
     */
    Map<String, String> createVastMacroMap(final Duration timePoint, final URI assetUri, final String errorCode, final String consumptionId) {
        final Map<String, String> macroMap = Maps.newHashMap();
        if (timePoint != null) {
            macroMap.put(VAST_CONTENTPLAYHEAD, timePoint.toBeaconString());
        }
        if (assetUri != null) {
            macroMap.put(VAST_ASSETURI, assetUri.toString());
        }
        if (errorCode != null) {
            macroMap.put(VAST_ERRORCODE, errorCode);
        }
        if (consumptionId != null) {
            macroMap.put(VAST_CONSUMPTIONID, consumptionId);
        }
        // nextInt(90000000) gives 0 to 89,999,999, so the sum is always an eight-digit number from
        // 10,000,000 to 99,999,999; a draw of 42 yields "10000042".
        macroMap.put(VAST_CACHEBUSTING, String.valueOf(10000000 + (long)mRandom.nextInt(90000000)));
        return macroMap;
    }

    Map<String, String> createIVAVastMacroMap(final String errorCode, final String atValue) {
        final Map<String, String> macroMap = Maps.newHashMap();
        if (errorCode != null) {
            macroMap.put(VAST_ERRORCODE, errorCode);
        }
        macroMap.put(VAST_ATTIME, atValue);
        return macroMap;
    }

    Map<String, String> createVmapMacroMap(final AdBreakErrorCode code, final String message) {
        final Map<String, String> macroMap = Maps.newHashMap();
        if (message != null) {
            macroMap.put(VMAP_ERROR_MESSAGE, message);
        }
        if (code != null) {
            // The code goes in as the decimal string of getErrorCode.
            macroMap.put(VMAP_ERROR_CODE, String.valueOf(code.getErrorCode()));
        }
        return macroMap;
    }

    /**
     * For each macro, if the raw token such as [CACHEBUSTING] occurs it is replaced everywhere;
     * otherwise its encoded form %5BCACHEBUSTING%5D is replaced. Values are always form-encoded,
     * so "a b" becomes "a+b". Tokens that match neither form stay as they are, and new URL throws
     * MalformedURLException if the result is not a valid URL.
     */
    URL processMacros(final URL beaconUrl, final Map<String, String> macroMap) throws IOException {
        String beacon = beaconUrl.toString();
        for (final Map.Entry<String, String> entry : macroMap.entrySet()) {
            // Replace the raw macro if present, otherwise its URL-encoded form.
            if (beacon.contains(entry.getKey())) {
                beacon = beacon.replace(entry.getKey(), urlEncode(entry.getValue()));
            } else {
                final String encodedKey = urlEncode(entry.getKey());
                beacon = beacon.replace(encodedKey, urlEncode(entry.getValue()));
            }
        }
        return new URL(beacon);
    }

    /**
     * Parses the response headers and updates {@code mCookieStore} with any cookies sent from the
     * server.
     */
    protected void setCookies(final HttpURLConnection connection) {
        // Null when the response has no Set-Cookie header, in which case nothing is stored;
        // otherwise each header value is stored against the connection's URL.
        final List<String> cookieRespones = connection.getHeaderFields().get("Set-Cookie");
        final URL url = connection.getURL();
        if (cookieRespones != null) {
            for (final String cookieResponse : cookieRespones) {
                mCookieStore.setCookie(url, cookieResponse);
            }
        }
    }

    /**
     * Form encoding in UTF-8, so spaces become "+" and reserved characters become %XX escapes.
     */
    static String urlEncode(final String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Must run before the connection connects, since HttpURLConnection rejects request properties
     * after that.
     */
    static void updateParameters(final HttpURLConnection connection, final HttpParameters parameters) {
        connection.setInstanceFollowRedirects(parameters.getFollowRedirects());
        connection.setRequestProperty("User-Agent", parameters.getUserAgent());
    }

    static String convertStreamToString(final InputStream inputStream) {
        // "\\A" matches only at the start of input, so the single token is the whole stream; an
        // empty stream gives "". The stream is not closed here.
        final Scanner s = new Scanner(inputStream, Charsets.UTF_8.name()).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Client-side config under its own namespace; the holder class defers creating the singleton
     * until the first getInstance call, and class loading makes that creation happen once.
     */
    static class AdHttpClientConfig extends ConfigBase {

        private static final String LOCAL_NAMESPACE = "com.amazon.avod.ads.http";

        public final static AdHttpClientConfig getInstance() {
            return InstanceHolder.INSTANCE;
        }

        private AdHttpClientConfig() {
            super(LOCAL_NAMESPACE);
        }

        private final ConfigurationValue<Boolean> mShouldEnableEmptyAdsManifestParsingOptimization =
                newBooleanConfigValue("ads_ShouldEnableEmptyAdsManifestParsingOptimization", true, ConfigType.SERVER);

        public boolean shouldEnableEmptyAdsManifestParsingOptimization() {
            return mShouldEnableEmptyAdsManifestParsingOptimization.getValue();
        }

        private static class InstanceHolder {
            public static final AdHttpClientConfig INSTANCE = new AdHttpClientConfig();
        }

    }

}
