/*
 * Collects request settings through chained setters and turns them into a bolthttp Request in
 * build(), which is the only step that reads the collected state. build() first assembles the URL
 * from the URI, the sorted and encoded query parameters and a raw parameter string. It then
 * applies headers, retry, backoff and timeout strategies drawn from HttpRequestConfig, the
 * response handler, a sanitized log formatter, listeners, interceptor and logger. Policies left
 * unset fall back to defaults derived from the config and the no-retry flag. The default
 * ResponseHandler accepts only status 200 with a body and hands the bytes to the Parser, while the
 * user agent helpers read and filter a system property.
 */
package com.amazon.avod.http;

import android.net.Uri;
import android.webkit.URLUtil;

import com.amazon.avod.core.Framework;
import com.amazon.avod.core.MissingResponseBodyException;
import com.amazon.avod.perf.MetricsDebugger;
import com.amazon.avod.service.ResponseRetryPolicy;
import com.amazon.avod.util.CharsetUtils;
import com.amazon.avod.util.DLog;
import com.amazon.bolthttp.EventListener;
import com.amazon.bolthttp.HttpInterceptor;
import com.amazon.bolthttp.HttpResponse;
import com.amazon.bolthttp.NetworkStrategy;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.RequestStrategy;
import com.amazon.bolthttp.internal.HttpLogger;
import com.amazon.bolthttp.policy.impl.ExponentialBackoffPolicy;
import com.amazon.bolthttp.policy.impl.Retryability;
import com.amazon.bolthttp.policy.impl.SimpleRetryPolicy;
import com.amazon.bolthttp.policy.impl.SimpleTimeoutPolicy;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.MediaType;

/**
 * Contains functionality for building a request.
 *
 * @param <T> parsed response type
 */
public class HttpRequestBuilder<T> {
    /**
     * Shared by every built request; it prints the method, the sanitized URL and only whether a
     * body exists, never the body itself.
     */
    private static final Request.LogOutputFormatter LOG_OUTPUT = new SanitizedLogOutput();

    private final HttpRequestConfig mHttpRequestConfig;
    private final MetricsDebugger mMetricsDebugger;
    /**
     * Listeners accumulate across addEventListener calls in a hash set, so adding the same
     * listener twice registers it once, and the order in which build() adds them is not fixed.
     */
    private final Set<EventListener> mEventListeners;

    private Request.HttpMethod mHttpMethod;
    private Uri mUri;
    private Map<String, String> mUrlParamMap;
    private String mUrlParamString;
    private Request.Body mRequestBody;
    private Map<String, Optional<String>> mHeaders;
    private Parser<T> mParser;
    /**
     * Null here and in the next two fields means build() derives a default instead of using a
     * caller-supplied object.
     */
    private ResponseRetryPolicy mResponseRetryPolicy = null;
    private SimpleRetryPolicy mNetworkRetryPolicy = null;
    private HttpResponse.Handler<T> mResponseHandler = null;
    /**
     * Cleared by withNoRetryPolicy; it only shapes the default policies, never ones set
     * explicitly.
     */
    private boolean mShouldRetry = true;
    private HttpInterceptor mHttpInterceptor;
    private HttpLogger mHttpLogger;
    /**
     * Consulted only when no explicit network retry policy has been set.
     */
    private Set<Class<? extends Exception>> mRetryableExceptions = Retryability.SAFE_RETRYABLE_NETWORK_EXCEPTIONS;

    /**
     * Defaults to GET with empty immutable parameter and header maps, so build() works without
     * those setters; the URI and either a parser or a response handler must still be supplied
     * before build().
     */
    HttpRequestBuilder(@Nonnull final HttpRequestConfig httpRequestConfig,
            @Nonnull final MetricsDebugger metricsDebugger) {
        mHttpRequestConfig = Preconditions.checkNotNull(httpRequestConfig, "config");
        mMetricsDebugger = Preconditions.checkNotNull(metricsDebugger, "metricsDebugger");
        mHttpMethod = Request.HttpMethod.GET;
        mUrlParamMap = ImmutableMap.of();
        mHeaders = ImmutableMap.of();
        mEventListeners = Sets.newHashSet();
    }

    /**
     * Uses the process-wide config and metrics singletons.
     */
    public static <T> HttpRequestBuilder<T> newBuilder() {
        return new HttpRequestBuilder<T>(HttpRequestConfig.getInstance(), MetricsDebugger.getInstance());
    }

    @Nonnull
    public HttpRequestBuilder<T> setHttpMethod(@Nonnull final Request.HttpMethod method) {
        mHttpMethod = Preconditions.checkNotNull(method, "method");
        return this;
    }
    @Nonnull
    public HttpRequestBuilder<T> setUri(@Nonnull final Uri uri) {
        mUri = Preconditions.checkNotNull(uri, "uri");
        return this;
    }

    @Nonnull
    public HttpRequestBuilder<T> setUrlParamMap(@Nonnull final Map<String, String> urlParamMap) {
        mUrlParamMap = Preconditions.checkNotNull(urlParamMap, "urlParamMap");
        return this;
    }

    /**
     * Appended verbatim, without encoding, after the encoded map parameters; null or empty adds
     * nothing.
     */
    @Nonnull
    public HttpRequestBuilder<T> setUrlParamString(@Nullable final String urlParamString) {
        mUrlParamString = urlParamString;
        return this;
    }

    @Nonnull
    public HttpRequestBuilder<T> setBody(@Nullable final Request.Body requestBody) {
        mRequestBody = requestBody;
        return this;
    }

    /**
     * Replaces rather than merges earlier headers; an absent Optional value removes that header
     * from the request, including ones attachHeaders adds itself.
     */
    @Nonnull
    public HttpRequestBuilder<T> setHeaders(@Nonnull final Map<String, Optional<String>> headers) {
        mHeaders = Preconditions.checkNotNull(headers, "headers");
        return this;
    }

    /**
     * Ignored by build() when a response handler is also set.
     */
    @Nonnull
    public HttpRequestBuilder<T> setResponseParser(@Nonnull final Parser<T> parser) {
        mParser = Preconditions.checkNotNull(parser, "parser");
        return this;
    }

    @Nonnull
    public HttpRequestBuilder<T> setResponseRetryPolicy(@Nonnull final ResponseRetryPolicy responseRetryPolicy) {
        mResponseRetryPolicy = Preconditions.checkNotNull(responseRetryPolicy, "responseRetryPolicy");
        return this;
    }

    @Nonnull
    public HttpRequestBuilder<T> setNetworkRetryPolicy(@Nonnull final SimpleRetryPolicy retryPolicy) {
        mNetworkRetryPolicy = Preconditions.checkNotNull(retryPolicy, "networkRetryPolicy");
        return this;
    }

    /**
     * Takes precedence over the parser, so this handler alone decides how a response becomes T.
     */
    @Nonnull
    public HttpRequestBuilder<T> setResponseHandler(@Nonnull final HttpResponse.Handler<T> responseHandler) {
        mResponseHandler = Preconditions.checkNotNull(responseHandler, "responseHandler");
        return this;
    }

    /**
     * Makes both default policies allow a single attempt.
     */
    @Nonnull
    public HttpRequestBuilder<T> withNoRetryPolicy() {
        mShouldRetry = false;
        return this;
    }

    /**
     * Adds an EventListener for Request processing.
     */
    @Nonnull
    public HttpRequestBuilder<T> addEventListener(@Nonnull final EventListener requestEventListener) {
        Preconditions.checkNotNull(requestEventListener, "eventListener");
        mEventListeners.add(requestEventListener);
        return this;
    }

    /**
     * Sets the Request's HttpInterceptor.
     */
    @Nonnull
    public HttpRequestBuilder<T> setHttpInterceptor(@Nullable final HttpInterceptor httpInterceptor) {
        mHttpInterceptor = httpInterceptor;
        return this;
    }

    /**
     * Sets the request/response logger.
     */
    @Nonnull
    public HttpRequestBuilder<T> setHttpLogger(@Nonnull final HttpLogger httpLogger) {
        // Throws IllegalStateException unless the debug configuration is enabled, so release
        // builds cannot attach a logger.
        Preconditions.checkState(Framework.isDebugConfigurationEnabled(), "Can't enable request/response logging on release build!");
        mHttpLogger = httpLogger;
        return this;
    }

    /**
     * Explicitly sets the exceptions on which the default network retry policy retries, replacing the default
     * {@link Retryability#SAFE_RETRYABLE_NETWORK_EXCEPTIONS}.
     * @param retryableExceptions Explicitly set any set of Exceptions as retryable. May be useful when the developer
     *                            wants finer control over what is retried.
     */
    @Nonnull
    public HttpRequestBuilder<T> setRetryableExceptions(Set<Class<? extends Exception>> retryableExceptions) {
        mRetryableExceptions = Preconditions.checkNotNull(retryableExceptions, "retryableExceptions");
        return this;
    }

    /**
     * Builds the {@link Request} object.
     */
    @Nonnull
    public Request<T> build() throws RequestBuildException {
        // URL assembly runs first, so a malformed URL throws RequestBuildException before any
        // other builder work, and a null URI fails here with a NullPointerException.
        final Request.Builder<T> builder = Request.builder();
        builder.setMethod(mHttpMethod);
        builder.setUrl(buildUrl());
        builder.setBody(mRequestBody);
        attachHeaders(builder);
        configureStrategies(builder);
        // Without a custom handler the parser is required; a null parser makes the ResponseHandler
        // constructor throw.
        final HttpResponse.Handler<T> responseHandler = mResponseHandler == null
                ? new ResponseHandler<>(mParser)
                : mResponseHandler;
        builder.setResponseHandler(responseHandler);
        builder.setLogOutputFormatter(LOG_OUTPUT);

        for (final EventListener eventListener : mEventListeners) {
            builder.addEventListener(eventListener);
        }
        // The metrics debugger is always registered, after any caller listeners.
        builder.addEventListener(mMetricsDebugger);

        builder.setHttpInterceptor(mHttpInterceptor);
        builder.setHttpLogger(mHttpLogger);

        return builder.build();
    }

    /**
     * Concatenates the URI and the parameter suffix, then requires an http or https URL as judged
     * by URLUtil.isNetworkUrl; a relative path or an ftp URI, for example, is rejected with a
     * wrapped MalformedURLException.
     */
    private String buildUrl() throws RequestBuildException {
        String url = mUri.toString() + buildUrlParams();

        if (!URLUtil.isNetworkUrl(url)) {
            throw new RequestBuildException(new MalformedURLException("Url is malformed: " + url));
        }

        return url;
    }

    /**
     * Keys are sorted case-insensitively, so the same map always yields the same query string.
     * Example: {b=2, A=x y} with the parameter string c=3 gives ?A=x+y&b=2&c=3, since URLEncoder
     * turns spaces into plus signs.
     */
    private String buildUrlParams() {
        final StringBuilder urlParamStringBuilder = new StringBuilder();
        final List<String> keyList = Lists.newArrayList(mUrlParamMap.keySet());
        Collections.sort(keyList, String.CASE_INSENSITIVE_ORDER);

        // The first emitted pair takes ?, later ones take &; append records whether any pair was
        // actually written, so a dropped first pair does not leave a leading &.
        String prefix = "?";
        boolean append = false;
        for (final String key : keyList) {
            final String value = mUrlParamMap.get(key);
            if (append) {
                prefix = "&";
            }

            // A pair with a null key or value is skipped with a warning, and an encoding failure
            // likewise skips only that pair.
            if (key != null && value != null) {
                try {
                    urlParamStringBuilder.append(prefix).append(URLEncoder.encode(key, "UTF-8"));
                    urlParamStringBuilder.append("=").append(URLEncoder.encode(value, "UTF-8"));
                    append = true;
                } catch (final UnsupportedEncodingException e) {
                    DLog.exceptionf(e);
                }
            } else {
                DLog.warnf("Dropping pair (key: %s, val: %s) due to null value(s)", key, value);
            }
        }

        // The raw string gets & after at least one written pair, otherwise ? so that it starts the
        // query itself.
        if (append) {
            prefix = "&";
        }
        if (!Strings.isNullOrEmpty(mUrlParamString)) {
            urlParamStringBuilder.append(prefix).append(mUrlParamString);
        }

        return urlParamStringBuilder.toString();
    }

    private void attachHeaders(final Request.Builder<T> builder) {
        // Added before the caller headers so that the loop below can override or remove it.
        builder.setHeader(HttpConstants.Headers.X_GASC_ENABLED, "true");

        final String host = mUri.getHost();
        // Host is taken from the URI and can be turned off by config; a URI without a host adds
        // nothing.
        if (mHttpRequestConfig.shouldUseHostHeader() && !Strings.isNullOrEmpty(host)) {
            builder.setHeader(HttpConstants.Headers.HOST, host);
        }

        for (Map.Entry<String, Optional<String>> header : mHeaders.entrySet()) {
            // When stripping is enabled, the page id and page type headers are dropped whether
            // their value is present or absent.
            if (mHttpRequestConfig.shouldStripAndromedaCRCHeaders()
                    && (header.getKey().equals(HttpConstants.Headers.X_ATV_PAGE_ID) || header.getKey().equals(
                    HttpConstants.Headers.X_ATV_PAGE_TYPE))) {
                continue;
            }

            Optional<String> headerValue = header.getValue();
            // A present value overwrites any earlier value for the key, and an absent value
            // removes it.
            if (headerValue.isPresent()) {
                builder.setHeader(header.getKey(), headerValue.get());
            } else {
                builder.removeHeader(header.getKey());
            }
        }
    }

    /**
     * Configures two layers: a request strategy driven by a ResponseRetryPolicy with exponential
     * backoff, and a network strategy with its own retry policy and timeouts.
     */
    private void configureStrategies(final Request.Builder<T> builder) {
        // The default policy allows the configured attempt count (2 by default) within the
        // configured duration, or 1 attempt after withNoRetryPolicy; an explicit policy is used
        // unchanged whatever that flag says.
        final ResponseRetryPolicy responseRetryPolicy = mResponseRetryPolicy == null
                ? new ResponseRetryPolicy(
                        mShouldRetry ? mHttpRequestConfig.getMaxRequestRetryAttempts() : 1,
                        mHttpRequestConfig.getMaxRequestRetryDuration())
                : mResponseRetryPolicy;
        // Base interval and jitter come from config (500 and 200 by default); the 2.0 between them
        // is fixed.
        final ExponentialBackoffPolicy backoffPolicy =
                new ExponentialBackoffPolicy(
                    mHttpRequestConfig.getBaseRequestRetryIntervalBackoff(),
                    2.0,
                    mHttpRequestConfig.getRequestRetryJitterBackoff());
        builder.setRequestStrategy(RequestStrategy.builder()
                .setRetryPolicy(responseRetryPolicy)
                .setBackoffPolicy(backoffPolicy)
                .build());

        // The default allows 3 attempts, or 1 without retry, and retries only on the classes in
        // mRetryableExceptions.
        final SimpleRetryPolicy networkRetryPolicy = mNetworkRetryPolicy == null
                ? new SimpleRetryPolicy(
                        mShouldRetry ? 3 : 1,
                        SimpleRetryPolicy.DEFAULT_RETRY_LIMIT_MILLIS,
                        mRetryableExceptions)
                : mNetworkRetryPolicy;
        // All three values are milliseconds, going by HttpRequestConfig's defaults; the connection
        // and socket values arrive already narrowed to int.
        final SimpleTimeoutPolicy timeoutPolicy = new SimpleTimeoutPolicy(
                mHttpRequestConfig.getConnectivityTimeout(),
                mHttpRequestConfig.getConnectionTimeout(),
                mHttpRequestConfig.getSocketTimeout());

        builder.setNetworkStrategy(NetworkStrategy.builder()
                .setRetryPolicy(networkRetryPolicy)
                .setTimeoutPolicy(timeoutPolicy)
                .build());
    }

    /**
     * Resolves the default user agent for this device, taken from the sanitized value of the
     * "http.agent" system property.
     *
     * @return the device's default user agent, or the configured fallback value if the current device
     * cannot provide one.
     */
    @Nonnull
    public static String getDefaultUserAgent(final HttpRequestConfig config) {
        // Reading the holder field loads LazyLoad, so the http.agent property is read and
        // sanitized once, on first use. A null property gives the fallback, but an empty or fully
        // stripped one yields an empty string, because that is not null.
        return Optional.fromNullable(
                LazyLoad.DEFAULT_USER_AGENT).or(config.getFallbackUserAgent());
    }

    /**
     * Removes control characters (except tab) and non-ASCII characters from a user agent string.
     *
     * @param userAgent
     *            An original user agent string to sanitize.
     * @return A sanitized version of the given user agent string.
     */
    @Nullable
    public static String sanitizeUserAgent(@Nullable final String userAgent) {
        // Null and empty input are returned unchanged.
        if (Strings.isNullOrEmpty(userAgent)) {
            return userAgent;
        }

        // Drop control characters other than tab, and anything beyond ASCII
        final int userAgentLength = userAgent.length();
        final StringBuilder builder = new StringBuilder(userAgent.length());
        for (int i = 0; i < userAgentLength; ++i) {
            final char c = userAgent.charAt(i);
            // Keeps codes 32 through 126 plus tab (9). Example: a value ending in a newline and an
            // accented letter loses both and keeps only its printable ASCII part.
            if ((c > 31 || c == 9) && c < 127) {
                builder.append(c);
            }
        }

        return builder.toString();
    }

    /**
     * Formats as the request's simple string followed by [METHOD url], adding " w/ body" when a
     * body is set; the URL passes through DLog sanitizing before it is printed.
     */
    private static class SanitizedLogOutput implements Request.LogOutputFormatter {
        @Override
        public String toString(@Nonnull final Request<?> request) {
            final String wBody = request.getBody() != null ? " w/ body" : "";

            return String.format(
                    Locale.US,
                    "%s[%s %s%s]",
                    request.toSimpleString(),
                    request.getMethod(),
                    DLog.sanitize_avod_message(request.getUrl()),
                    wBody);
        }
    }

    /**
     * The JVM initializes this class only on first access to one of its fields, which defers
     * reading the system property until a caller needs it.
     */
    public static class LazyLoad {
        public static final MediaType STRING_MEDIA_TYPE = MediaType.get("text/plain; charset=utf-8");

        /**
         * Computed at class-load time, so it is held in this lazily loaded holder.
         */
        @Nullable public static final String DEFAULT_USER_AGENT = HttpRequestBuilder.sanitizeUserAgent(
            System.getProperty("http.agent")
        );
    }

    /**
     * Default handler used by build() when only a parser is configured.
     */
    public static class ResponseHandler<T> implements HttpResponse.Handler<T> {
        private final Parser<T> mParser;

        public ResponseHandler(@Nonnull final Parser<T> parser) {
            mParser = Preconditions.checkNotNull(parser, "parser == null");
        }

        @Override
        public T process(final HttpResponse<T> response) throws Exception {
            final int statusCode = response.getResponseCode();
            // Any status other than exactly 200 fails, including other 2xx codes such as 204. The
            // body is decoded with the charset from the response headers and carried in the
            // exception together with the service error type header.
            if (200 != statusCode) {
                final String body = response.getBody() == null
                        ? null
                        : new String(
                                response.getBody(),
                                CharsetUtils.getCharset(response.getHeaders()));
                throw
                    new HttpStatusCodeException(
                            String.format(
                                    Locale.US,
                                    "Invalid response: %s %s %s", statusCode, response.getResponseMessage(), body),
                            statusCode,
                            body,
                            response.getHeaders().get(HttpConstants.Headers.X_ATV_ERROR_TYPE));
            }

            final byte[] body = response.getBody();
            // A 200 with no body fails, but a zero-length body is not null and still reaches the
            // parser.
            if (body == null) {
                throw new MissingResponseBodyException("No response body");
            }

            return mParser.parse(response.getRequest(), response.getHeaders(), body);
        }
    }
}
