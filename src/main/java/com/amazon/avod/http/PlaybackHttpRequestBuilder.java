package com.amazon.avod.http;

import android.location.Location;
import android.net.Uri;
import android.os.Build;

import com.amazon.avod.config.HttpClientConfig;
import com.amazon.avod.config.ServiceDebugConfig;
import com.amazon.avod.http.internal.AndroidHttpLogger;
import com.amazon.avod.http.internal.UrlServiceNameProvider;
import com.amazon.avod.location.LocationCoordinator;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.session.ServiceSessionManager;
import com.amazon.avod.util.IETFUtils;
import com.amazon.bolthttp.HttpInterceptor;
import com.amazon.bolthttp.HttpResponse;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.policy.impl.Retryability;
import com.amazon.bolthttp.policy.impl.SimpleRetryPolicy;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Wraps an HttpRequestBuilder and adds the standard headers, URL params, metrics, logging and
 * retry policy when build() runs. build() writes those defaults into this builder's own maps and
 * adds a new event listener to the wrapped builder on every call.
 */
public class PlaybackHttpRequestBuilder<T> {
    public static final String APPLICATION_JSON_HEADER_VALUE = "application/json";

    private static final String VERSION_PARAM = "version";
    private static final String DISCOVERY_REQUEST_PRIORITY_PARAM_KEY = "priorityLevel";
    private static final String SWIFT_PRIORITY_LEVEL_PARAM_KEY = "swiftPriorityLevel";
    private static final MetricEventListener.ServiceNameProvider URL_SERVICE_NAME_PROVIDER = new UrlServiceNameProvider();
    //@formatter:off
    private static final Map<RequestPriority, String> REQUEST_PRIORITY_SWIFT_PRIORITY_LEVEL = Map.of(
            RequestPriority.BACKGROUND, RequestPriority.BACKGROUND.getPriorityString().toLowerCase(Locale.US),
            RequestPriority.CRITICAL, RequestPriority.CRITICAL.getPriorityString().toLowerCase(Locale.US),
            RequestPriority.NOTIFICATION, RequestPriority.BACKGROUND.getPriorityString().toLowerCase(Locale.US)
    );
    //@formatter:on

    private final HttpRequestBuilder<T> mHttpRequestBuilder;
    private final DeviceIdentity mDeviceIdentity;
    private final HttpRequestConfig mHttpRequestConfig;
    private final HttpClientConfig mHttpClientConfig;
    private final MetricEventListener.ServiceNameProvider mServiceNameProvider;
    private final ServiceSessionManager mServiceSessionManager;
    private final LocationCoordinator mLocationCoordinator;
    private final PlaybackAuthProvider mPlaybackAuthProvider;
    private final String mTerminatorId;
    private final ServiceDebugConfig mServiceDebugConfig;

    /**
     * This is a copy, so addRetryableExceptions grows only this builder's set and leaves
     * Retryability's shared set unchanged.
     */
    private Set<Class<? extends Exception>> mRetryableExceptions = new HashSet<>(Retryability.SAFE_RETRYABLE_NETWORK_EXCEPTIONS);
    private final Map<String, String> mUrlParamMap = new HashMap<>();
    /**
     * An absent value is how a suppressed Accept-Language is recorded, and it overrides any value
     * the caller supplied.
     */
    private final Map<String, Optional<String>> mHeaders = new HashMap<>();
    private Optional<String> mOverriddenEndpoint = Optional.absent();
    private boolean mShouldSuppressAcceptLanguageHeader = false;
    private boolean mShouldSuppressAtvUrlParams = false;
    private boolean mShouldRetry = true;

    @Nullable
    private HttpInterceptor mAuthInterceptor;

    @Nullable
    private String mUrlPath;

    @Nullable
    private MinervaEventData mMinervaEventData;

    /**
     * build() uses mResponseHandler when it is set, falls back to mParser, and throws when neither
     * is set.
     */
    private Parser<T> mParser = null;
    private HttpResponse.Handler<T> mResponseHandler = null;

    /**
     * Package private constructor
     */
    PlaybackHttpRequestBuilder(
            @Nonnull final HttpRequestBuilder httpRequestBuilder,
            @Nonnull final DeviceIdentity deviceProperties,
            @Nonnull final HttpRequestConfig httpRequestConfig,
            @Nonnull final HttpClientConfig config,
            @Nonnull final MetricEventListener.ServiceNameProvider serviceNameProvider,
            @Nonnull final ServiceSessionManager serviceSessionManager,
            @Nonnull final LocationCoordinator locationCoordinator,
            @Nonnull final PlaybackAuthProvider playbackAuthProvider,
            @Nonnull final String terminatorId,
            @Nonnull final ServiceDebugConfig serviceDebugConfig) {
        this.mHttpRequestBuilder = Preconditions.checkNotNull(httpRequestBuilder, "httpRequestBuilder");
        this.mDeviceIdentity = Preconditions.checkNotNull(deviceProperties, "deviceProperties");
        this.mHttpRequestConfig = Preconditions.checkNotNull(httpRequestConfig, "httpRequestConfig");
        this.mHttpClientConfig = Preconditions.checkNotNull(config, "config");
        this.mServiceNameProvider = Preconditions.checkNotNull(serviceNameProvider, "serviceNameProvider");
        this.mServiceSessionManager = Preconditions.checkNotNull(serviceSessionManager, "serviceSessionManager");
        this.mLocationCoordinator = Preconditions.checkNotNull(locationCoordinator, "locationCoordinator");
        this.mPlaybackAuthProvider = Preconditions.checkNotNull(playbackAuthProvider, "playbackAuthProvider");
        this.mTerminatorId = Preconditions.checkNotNull(terminatorId, "terminatorId");
        this.mServiceDebugConfig = Preconditions.checkNotNull(serviceDebugConfig, "serviceDebugConfig");
    }

    /**
     * Creates a new {@link PlaybackHttpRequestBuilder}.
     * <p>
     * NOTE: This call will block the calling thread until the media system has been initialized.
     *
     * @param <T> type returned by the response
     * @return A {@link PlaybackHttpRequestBuilder}, ready to be configured
     */
    public static <T> PlaybackHttpRequestBuilder<T> newBuilder() {
        return newBuilder(MediaSystemSharedDependencies.getInstance());
    }

    static <T> PlaybackHttpRequestBuilder<T> newBuilder(@Nonnull final MediaSystemSharedDependencies mediaSystemDependencies) {
        // Blocks until the media system dependencies are initialized
        mediaSystemDependencies.waitForInitializationUninterruptibly();
        // Each wrapper gets its own inner builder, so settings never leak between requests.
        final HttpRequestBuilder httpRequestBuilder = HttpRequestBuilder.newBuilder();

        return new PlaybackHttpRequestBuilder<>(
                httpRequestBuilder,
                mediaSystemDependencies.getDeviceIdentity(),
                HttpRequestConfig.getInstance(),
                HttpClientConfig.getInstance(),
                URL_SERVICE_NAME_PROVIDER,
                ServiceSessionManager.getInstance(),
                LocationCoordinator.getInstance(),
                mediaSystemDependencies.getPlaybackAuthProvider(),
                mediaSystemDependencies.getTerminatorId(),
                ServiceDebugConfig.getInstance());
    }

    @Nonnull
    public PlaybackHttpRequestBuilder<T> setHttpMethod(@Nonnull final Request.HttpMethod method) {
        mHttpRequestBuilder.setHttpMethod(method);
        return this;
    }

    @Nonnull
    public PlaybackHttpRequestBuilder<T> setUrlPath(@Nonnull final String urlPath) {
        mUrlPath = Preconditions.checkNotNull(urlPath, "urlPath");
        return this;
    }

    @Nonnull
    public PlaybackHttpRequestBuilder<T> setUrlParamMap(@Nonnull final Map<String, String> urlParamMap) {
        Preconditions.checkNotNull(urlParamMap, "urlParamMap");
        // Merges rather than replaces, and later keys win. At build time the standard params
        // overwrite caller values, except "version", which is only defaulted.
        mUrlParamMap.putAll(urlParamMap);
        return this;
    }

    @Nonnull
    public PlaybackHttpRequestBuilder<T> setUrlParamString(@Nullable final String urlParamString) {
        mHttpRequestBuilder.setUrlParamString(urlParamString);
        return this;
    }

    @Nonnull
    public PlaybackHttpRequestBuilder<T> setBody(@Nullable final Request.Body body) {
        mHttpRequestBuilder.setBody(body);
        return this;
    }

    /**
     * This method sets the request priority header from the given {@link RequestPriority}.
     *
     * @param priority - the request priority
     */
    @Nonnull
    public PlaybackHttpRequestBuilder<T> setRequestPriority(@Nonnull final RequestPriority priority) {
        setRequestPriority(priority, /* enableSwiftDiscoveryPriorityLevels= */ false);
        return this;
    }

    /**
     * This method sets the request priority header from the given {@link RequestPriority}.
     *
     * @param priority - the request priority
     * @param enableSwiftDiscoveryPriorityLevels - emits discovery priority level and swift priority level url parameter
     */
    @Nonnull
    public PlaybackHttpRequestBuilder<T> setRequestPriority(
            @Nonnull final RequestPriority priority,
            final boolean enableSwiftDiscoveryPriorityLevels) {
        Preconditions.checkNotNull(priority, "priority");
        // This key is shared with setHeaders. Whichever of the two calls runs last decides the
        // value.
        mHeaders.put("x-request-priority", Optional.of(priority.getPriorityString()));
        if (enableSwiftDiscoveryPriorityLevels) {
            // Mapping: CRITICAL becomes "2", BACKGROUND becomes "1", and NOTIFICATION falls
            // through to "0".
            DiscoveryRequestPriority discoveryRequestPriority = DiscoveryRequestPriority.DISCOVERY_UNSPECIFIED;
            if (priority == RequestPriority.CRITICAL) {
                discoveryRequestPriority = DiscoveryRequestPriority.DISCOVERY_FOREGROUND;
            } else if (priority == RequestPriority.BACKGROUND) {
                discoveryRequestPriority = DiscoveryRequestPriority.DISCOVERY_BACKGROUND;
            }
            mUrlParamMap.put(DISCOVERY_REQUEST_PRIORITY_PARAM_KEY, discoveryRequestPriority.getPriorityString());
            // NOTIFICATION is sent as the background level, so it becomes "background" and
            // CRITICAL becomes "critical". A new RequestPriority constant missing from the map
            // would put a null value here.
            mUrlParamMap.put(SWIFT_PRIORITY_LEVEL_PARAM_KEY, REQUEST_PRIORITY_SWIFT_PRIORITY_LEVEL.get(priority));
        }
        return this;
    }

    @Nonnull
    public PlaybackHttpRequestBuilder<T> setHeaders(@Nonnull final Map<String, Optional<String>> headers) {
        Preconditions.checkNotNull(headers, "headers");
        // A caller's Accept survives build(). Accept-Language, session, location and User-Agent
        // entries may be overwritten there.
        mHeaders.putAll(headers);
        return this;
    }

    /**
     * Indicates what {@link Parser} to use for the request response. The parser is only used if no response handler
     * has been set.
     *
     * @param parser {@link Parser} to parse the HTTP response
     * @return This {@link PlaybackHttpRequestBuilder} for chaining calls
     */
    @Nonnull
    @SuppressWarnings("unchecked")
    public <R> PlaybackHttpRequestBuilder<R> setResponseParser(@Nonnull final Parser<R> parser) {
        // The parser decides the response type, so the builder takes its type from the parser.
        mParser = (Parser<T>) Preconditions.checkNotNull(parser, "parser");
        return (PlaybackHttpRequestBuilder<R>) this;
    }

    /**
     * Indicates what {@link HttpResponse.Handler} to use for the response. Setting this will cause this handler to be
     * used instead of any parser.
     *
     * @param handler {@link HttpResponse.Handler} to handle the HTTP response
     * @return This {@link PlaybackHttpRequestBuilder} for chaining calls
     */
    @Nonnull
    @SuppressWarnings("unchecked")
    public <R> PlaybackHttpRequestBuilder<R> setResponseHandler(@Nonnull final HttpResponse.Handler<R> handler) {
        // The handler decides the response type, so the builder takes its type from the handler.
        mResponseHandler = (HttpResponse.Handler<T>) Preconditions.checkNotNull(handler, "responseHandler");
        return (PlaybackHttpRequestBuilder<R>) this;
    }

    /**
     * Sets the token key values used by a {@link PlaybackAuthHttpInterceptor} to authenticate this request.
     *
     * @param tokenKey map containing the token key values to be used for playback authentication, or {@code null}
     * @return This {@link PlaybackHttpRequestBuilder} for chaining calls
     */
    @Nonnull
    public PlaybackHttpRequestBuilder<T> setAuthentication(@Nullable final Map<String, String> tokenKey) {
        // A null tokenKey still installs an interceptor and passes the null through. Each call
        // replaces the previous interceptor.
        mAuthInterceptor = new PlaybackAuthHttpInterceptor(mPlaybackAuthProvider, tokenKey);
        return this;
    }

    /**
     * Overrides the endpoint to which the request will be sent. Only provide this if do not want to call the endpoint
     * obtained by {@link HttpClientConfig#getTerminatorServiceCallUrl(String)}.
     * <p>
     * NOTE: Because of the behavior of {@link Uri.Builder#path(String)} and because the {@link #build()} method appends
     * the URL path to the overridden endpoint that was passed in, the endpoint passed here should not include a path.
     *
     * @param endpoint The endpoint to override
     * @return This {@link PlaybackHttpRequestBuilder} for chaining calls
     */
    @Nonnull
    public PlaybackHttpRequestBuilder<T> setOverriddenEndpoint(@Nullable final String endpoint) {
        // Passing null clears an earlier override.
        mOverriddenEndpoint = Optional.fromNullable(endpoint);
        return this;
    }

    /**
     * Sets the {@link com.amazon.avod.perf.MinervaEventData} on this request. It will be used to report metrics data
     * for this request.
     *
     * @param minervaEventData <code>MinervaEventData</code> that will be added to this request
     * @return This {@link PlaybackHttpRequestBuilder} for chaining calls
     */
    @Nonnull
    public PlaybackHttpRequestBuilder<T> setMinervaEventData(@Nonnull final MinervaEventData minervaEventData) {
        // This is not null-checked. A null here makes build() use the plain MetricEventListener.
        mMinervaEventData = minervaEventData;
        return this;
    }

    @Nonnull
    public PlaybackHttpRequestBuilder<T> suppressAcceptLanguageHeader() {
        mShouldSuppressAcceptLanguageHeader = true;
        return this;
    }

    /**
     * Call this to suppress the standard Android TV URL params ({@code format=json}, {@code version=1}, etc.).
     * @return {@link PlaybackHttpRequestBuilder} for chaining calls
     */
    @Nonnull
    public PlaybackHttpRequestBuilder<T> suppressAtvUrlParams() {
        mShouldSuppressAtvUrlParams = true;
        return this;
    }

    @Nonnull
    public PlaybackHttpRequestBuilder<T> withNoRetryPolicy() {
        mShouldRetry = false;
        return this;
    }

    @Nonnull
    public PlaybackHttpRequestBuilder<T> addRetryableExceptions(@Nonnull final Set<Class<? extends Exception>> retryableExceptions) {
        // There is no null check here; a null set fails inside addAll.
        this.mRetryableExceptions.addAll(retryableExceptions);
        return this;
    }

    @Nonnull
    public Request<T> build() throws RequestBuildException {
        // Params and headers must be added to the maps before they are handed to the inner builder
        // below.
        if (!mShouldSuppressAtvUrlParams) {
            appendAtvUrlParams();
        }
        appendAtvHeaders();
        final Uri partnerServiceUrl = getPartnerServiceUrl();
        mHttpRequestBuilder.setUri(partnerServiceUrl);

        // mAuthInterceptor is null unless setAuthentication was called.
        mHttpRequestBuilder.setHeaders(mHeaders).setUrlParamMap(mUrlParamMap).setHttpInterceptor(mAuthInterceptor);

        // Report metrics through MinervaEventData when it is set
        if (mMinervaEventData == null) {
            mHttpRequestBuilder.addEventListener(new MetricEventListener(mServiceNameProvider));
        } else {
            final DefaultHttpMetricsProvider httpMetricProvider = new DefaultHttpMetricsProvider(mMinervaEventData, mServiceNameProvider);
            mHttpRequestBuilder.addEventListener(new MetricEventListener(httpMetricProvider));
        }

        // Only build a logger if the "request logging enabled" flag is set.
        if (mHttpRequestConfig.isRequestResponseLoggingEnabled()) {
            mHttpRequestBuilder.setHttpLogger(new AndroidHttpLogger(mServiceNameProvider));
        }

        // Set the retry policy
        if (!mShouldRetry) {
            mHttpRequestBuilder.withNoRetryPolicy();
        } else {
            mHttpRequestBuilder.setNetworkRetryPolicy(new SimpleRetryPolicy(mRetryableExceptions));
        }

        // Determine what response parsing to use
        if (mResponseHandler != null) {
            mHttpRequestBuilder.setResponseHandler(mResponseHandler);
        } else if (mParser != null) {
            mHttpRequestBuilder.setResponseParser(mParser);
        } else {
            // By this point the maps and the inner builder have already been modified, so a later
            // retry of build() on the same instance starts from that state.
            throw new RequestBuildException("Either a response handler or a parser must be set for any request.");
        }

        return mHttpRequestBuilder.build();
    }

    private void appendAtvHeaders() {
        // Only defaults Accept, so a caller's value is kept.
        if (!mHeaders.containsKey("Accept")) {
            mHeaders.put("Accept", Optional.of(APPLICATION_JSON_HEADER_VALUE));
        }

        if (mShouldSuppressAcceptLanguageHeader) {
            // Suppression overrides any caller-supplied Accept-Language.
            mHeaders.put("Accept-Language", Optional.absent());
        } else {
            final String localeString = IETFUtils.toAmazonLocaleString(Locale.getDefault());
            // An empty locale string adds nothing, which leaves any caller-supplied
            // Accept-Language in place.
            if (!Strings.isNullOrEmpty(localeString)) {
                mHeaders.put("Accept-Language", Optional.of(localeString));
            }
        }

        final String myFireSession = mServiceSessionManager.getSessionId();
        if (myFireSession != null) {
            mHeaders.put("x-atv-session-id", Optional.fromNullable(myFireSession));
        }

        final Location location = mLocationCoordinator.getLastLocation().orNull();
        if (location != null) {
            // Sent as Java's double text form, e.g. 47.6 becomes "47.6".
            mHeaders.put("x-atv-latitude", Optional.of(String.valueOf(location.getLatitude())));
            mHeaders.put("x-atv-longitude", Optional.of(String.valueOf(location.getLongitude())));
        }

        // Always overwrites any caller-supplied User-Agent.
        mHeaders.put("User-Agent", Optional.of(HttpRequestBuilder.getDefaultUserAgent(mHttpRequestConfig)));
    }

    private void appendAtvUrlParams() {
        // "format" is always forced to json, while "version" only gets "1" when the caller set
        // none, so a caller's "2" is kept.
        mUrlParamMap.put("format", "json");

        if (!mUrlParamMap.containsKey(VERSION_PARAM)) {
            mUrlParamMap.put(VERSION_PARAM, "1");
        }

        // These keys overwrite caller values. For SDK "30" and app version "5.0" the firmware
        // below becomes "fmw:30-app:5.0".
        mUrlParamMap.put("deviceTypeID", mDeviceIdentity.getDeviceTypeId());
        //[Firmware Description]:[Firmware Version]-[Portal Version:Portal Build Number]
        mUrlParamMap.put("firmware",
                "fmw:" + Build.VERSION.SDK + "-app:" + mDeviceIdentity.getAppVersionName());
        mUrlParamMap.put("deviceID", mDeviceIdentity.getDeviceId());
        mUrlParamMap.put("uxLocale", IETFUtils.toAmazonLocaleString(Locale.getDefault()));
        mUrlParamMap.put("osLocale", IETFUtils.toAmazonLocaleString(Locale.getDefault()));
        // The key name comes from config. The value is the app major version as text, e.g. "5".
        mUrlParamMap.put(mHttpRequestConfig.getSoftwareVersionHeaderKey(), String.valueOf(mDeviceIdentity.getAppMajorVersion()));
    }

    /**
     * Obtains the endpoint that should be called for this request: the overridden endpoint if set, else the server
     * API specific debug override if enabled and present, else the default URL for {@link #mTerminatorId}. The URL
     * path is then applied to it.
     */
    private Uri getPartnerServiceUrl() {
        final String endpoint;
        // Precedence: an explicit override, then a per-path debug override, then the terminator
        // URL.
        if (mOverriddenEndpoint.isPresent()) {
            endpoint = mOverriddenEndpoint.get();
        } else if (shouldUseServerApiSpecificOverride()) {
            // get() relies on the isPresent check in shouldUseServerApiSpecificOverride, which
            // looks up the same mUrlPath.
            endpoint = mServiceDebugConfig.getServerApiSpecificOverride(mUrlPath).get();
        } else {
            endpoint = mHttpClientConfig.getTerminatorServiceCallUrl(mTerminatorId);
        }
        // path() replaces any path already in the endpoint instead of appending to it.
        return Uri.parse(endpoint).buildUpon().path(mUrlPath).build();
    }

    private boolean shouldUseServerApiSpecificOverride() {
        // The per-path override is used only when the debug flag is on and an entry exists for
        // this path.
        if (!mServiceDebugConfig.shouldUseServerApiSpecificOverride()) {
            return false;
        }

        return mServiceDebugConfig.getServerApiSpecificOverride(mUrlPath).isPresent();
    }
    
    /**
     * Sent as the numeric value in text form, e.g. DISCOVERY_FOREGROUND becomes "2".
     */
    private enum DiscoveryRequestPriority {
        DISCOVERY_UNSPECIFIED(0),
        DISCOVERY_BACKGROUND(1),
        DISCOVERY_FOREGROUND(2),
        ;

        private final int mPriority;

        DiscoveryRequestPriority(@Nonnegative final int priority) {
            mPriority = priority;
        }

        @Nonnull
        public String getPriorityString() {
            return String.valueOf(mPriority);
        }

        public int getPriority() {
            return mPriority;
        }
    }
}
