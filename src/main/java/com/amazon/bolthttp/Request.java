package com.amazon.bolthttp;

import com.amazon.bolthttp.internal.HttpLogger;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Representation of an http request to be executed.  Abstracts the details of making a request
 * from the details of the particular implementation executing it.
 * @param <T> value type
 */
public class Request<T> {

    /**
     * Value used as a timeout parameter value to indicate that no timeout should be enforced.
     */
    public static final long UNSET_TIMEOUT = -1;

    private final URL mUrl;
    private final HttpMethod mMethod;
    private final Headers mHeaders;
    private final Body mBody;
    private final HttpResponse.Handler<T> mResponseHandler;
    private final RequestStrategy mRequestStrategy;
    private final NetworkStrategy mNetworkStrategy;
    private final HttpInterceptor mHttpInterceptor;
    private final HttpLogger mHttpLogger;
    private final List<EventListener> mEventListenerList;
    private final String mSimpleLogString;
    private final String mFullLogString;
    private final String mRequestKey;

    //transient fields
    private volatile boolean mIsCancelled;
    /**
     * Written by setHttpCall and read by cancel(), which may run on another thread. mIsCancelled
     * is volatile so a cancel() from any thread is seen by the next isCancelled() check.
     */
    private Call mCall;

    /**
     * Construct a request from an initialized builder
     * @param builder preconfigured builder
     */
    private Request(@Nonnull final Builder<T> builder) {
        mUrl = builder.mUrl;
        mMethod = builder.mMethod;
        // Headers are snapshotted here, so header changes made on the builder after build() do not
        // reach this request.
        mHeaders = builder.mHeadersBuilder.build();
        mBody = builder.mBody;
        mResponseHandler = builder.mResponseHandler;
        mRequestStrategy = builder.mRequestStrategy;
        mNetworkStrategy = builder.mNetworkStrategy;
        mHttpInterceptor = builder.mHttpInterceptor;
        mHttpLogger = builder.mHttpLogger;
        // This is the builder's own list, not a copy, so listeners added to the builder after
        // build() also appear in this request.
        mEventListenerList = builder.mEventListenerList;
        // Must stay before the two calls below: the default formatter reads toSimpleString(), and
        // both strategies read the getters, so every field they use is assigned first. Example
        // value: Request@1b6d3586.
        mSimpleLogString = "Request@" + Integer.toHexString(hashCode());
        // Both strategies receive a request still under construction, and mFullLogString and
        // mRequestKey are still null while they run. A null result fails construction.
        mFullLogString = Preconditions.checkNotNull(builder.mLogOutput.toString(this), "LogOutputFormatter returned null string");
        mRequestKey = Preconditions.checkNotNull(builder.mKeyStrategy.buildKeyFromRequest(this), "RequestKeyStrategy returned null string");
    }

    @Nonnull
    public URL getUrl() {
        return mUrl;
    }

    @Nonnull
    public HttpMethod getMethod() {
        return mMethod;
    }

    @Nonnull
    public Headers getHeaders() {
        return mHeaders;
    }

    @Nullable
    public Body getBody() {
        return mBody;
    }

    @Nonnull
    public HttpResponse.Handler<T> getResponseHandler() {
        return mResponseHandler;
    }

    /**
     * The strategies, interceptor and logger are null unless set on the builder, so callers must
     * handle null.
     */
    @Nullable
    public RequestStrategy getRequestStrategy() {
        return mRequestStrategy;
    }

    @Nullable
    public NetworkStrategy getNetworkStrategy() {
        return mNetworkStrategy;
    }

    @Nullable
    public HttpInterceptor getHttpInterceptor() {
        return mHttpInterceptor;
    }

    @Nullable
    public HttpLogger getHttpLogger() {
        return mHttpLogger;
    }

    /**
     * Never null, but empty when no listener was added.
     */
    @Nonnull
    public List<EventListener> getEventListeners() {
        return mEventListenerList;
    }

    @Nonnull
    public String getRequestKey() {
        return mRequestKey;
    }

    /**
     * Provide the HttpCall that is associated with this request after it has been processed and is ready.
     */
    public void setHttpCall(@Nonnull final Call httpCall) {
        mCall = Preconditions.checkNotNull(httpCall, "call");

        // Double check in case cancellation happened before the Http engine could process the call to this request
        if (isCancelled()) {
            mCall.cancel();
        }
    }

    @Override
    @Nonnull
    public String toString() {
        return (isCancelled() ? "cancelled " : "") + mFullLogString;
    }

    public String toSimpleString() {
        return mSimpleLogString;
    }

    /**
     * Indicate whether this request has been cancelled.
     * @return true if network activity for this request should cease
     */
    public boolean isCancelled() {
        return mIsCancelled;
    }

    /**
     * Cancel the request and the associated HttpCall.
     */
    public void cancel() {
        // Read once into a local so the null check and the cancel use the same reference even if
        // setHttpCall runs at the same time.
        final Call call = mCall;
        if (call != null) {
            call.cancel();
        }

        // Set even when no call exists yet, so setHttpCall cancels a call that is supplied later.
        mIsCancelled = true;
    }

    /**
     * Create a request builder
     * @return request builder
     */
    @Nonnull
    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public static class Builder<T> {

        public static final DefaultLogOutputFormatter DEFAULT_LOG_OUTPUT_FORMATTER = new DefaultLogOutputFormatter();
        public static final DefaultKeyStrategy DEFAULT_KEY_STRATEGY = new DefaultKeyStrategy();

        private URL mUrl;
        private HttpMethod mMethod;
        private final Headers.Builder mHeadersBuilder;
        private Body mBody;
        private HttpResponse.Handler<T> mResponseHandler;
        private RequestStrategy mRequestStrategy;
        private NetworkStrategy mNetworkStrategy;
        private HttpInterceptor mHttpInterceptor;
        private HttpLogger mHttpLogger;
        private final List<EventListener> mEventListenerList;
        private LogOutputFormatter mLogOutput;
        private KeyStrategy mKeyStrategy;

        private Builder() {
            // build() only requires a URL and a response handler. Method defaults to GET and the
            // formatter and key strategy to the shared defaults; all other settings stay null.
            mMethod = HttpMethod.GET; //default method
            mHeadersBuilder = new Headers.Builder();
            mEventListenerList = new LinkedList<>();
            mLogOutput = DEFAULT_LOG_OUTPUT_FORMATTER;
            mKeyStrategy = DEFAULT_KEY_STRATEGY;
        }

        /**
         * Set the URL that this request will be executed or performed against,
         * capturing the string representation
         * @param url url as a string
         * @return this builder
         */
        @Nonnull
        public Builder<T> setUrl(@Nonnull final String url) {
            try {
                // A null url throws NullPointerException, not IllegalArgumentException. Only a
                // malformed string is rewrapped, and the MalformedURLException cause is not kept.
                setUrl(new URL(Preconditions.checkNotNull(url, "url")));
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("malformed url: " + url);
            }
            return this;
        }

        /**
         * Set the URL that this request will be executed or performed against
         * @param url url
         * @return this builder
         */
        @Nonnull
        public Builder<T> setUrl(@Nonnull final URL url) {
            mUrl = Preconditions.checkNotNull(url, "url");
            return this;
        }

        /**
         * Set the HTTP method of this request to be something other than the default.
         * @param method http method
         * @return this builder
         */
        @Nonnull
        public Builder<T> setMethod(@Nonnull final HttpMethod method) {
            mMethod = Preconditions.checkNotNull(method, "method");
            return this;
        }

        /**
         * Set a header field in the request.  The field value must be unique and will overwrite
         * any field already set with the same field name.
         * @param fieldName header field name
         * @param value header field value
         * @return this builder
         */
        @Nonnull
        public Builder<T> setHeader(@Nonnull final String fieldName, @Nonnull final String value) {
            mHeadersBuilder.set(Preconditions.checkNotNull(fieldName, "fieldName"), Preconditions.checkNotNull(value, "value"));
            return this;
        }

        /**
         * Add a header field in the request.  Field values from previous calls
         * with the same field name will be preserved.
         * @param fieldName header field name
         * @param value header field value
         * @return this builder
         */
        @Nonnull
        public Builder<T> addHeader(@Nonnull final String fieldName, @Nonnull final String value) {
            mHeadersBuilder.add(Preconditions.checkNotNull(fieldName, "fieldName"), Preconditions.checkNotNull(value, "value"));
            return this;
        }

        /**
         * Remove any previously added header field values associated with the provided field name
         * @param fieldName field name
         * @return this builder
         */
        @Nonnull
        public Builder<T> removeHeader(@Nonnull final String fieldName) {
            mHeadersBuilder.removeAll(Preconditions.checkNotNull(fieldName, "fieldName"));
            return this;
        }

        /**
         * Set the body of the request (or null for no body)
         * @param body wrapper object around body data or null
         * @return this builder
         */
        @Nonnull
        public Builder<T> setBody(@Nullable final Body body) {
            // Unlike most setters, null is accepted and clears any body set before.
            mBody = body;
            return this;
        }

        /**
         * Set the handler that will ultimately receive the http response and transform it
         * into an appropriate application (generic) object to return back to the caller.
         * @param responseHandler same type handler that will receive the http response
         * @return this builder
         */
        @Nonnull
        public Builder<T> setResponseHandler(@Nonnull final HttpResponse.Handler<T> responseHandler) {
            mResponseHandler = Preconditions.checkNotNull(responseHandler, "responseHandler");
            return this;
        }

        /**
         * Set the strategy or behavior when facing common request related issues such as retries and backoff.
         * Defaults to null if not configured
         * @param requestStrategy strategy
         * @return this builder
         */
        @Nonnull
        public Builder<T> setRequestStrategy(@Nullable final RequestStrategy requestStrategy) {
            mRequestStrategy = requestStrategy;
            return this;
        }

        /**
         * Set the strategy or behavior when facing common network-specific issues such as connection timeouts.
         * Defaults to null if not configured
         * @param networkStrategy strategy
         * @return this builder
         */
        @Nonnull
        public Builder<T> setNetworkStrategy(@Nullable final NetworkStrategy networkStrategy) {
            mNetworkStrategy = networkStrategy;
            return this;
        }

        /**
         * Set the interceptor that will be notified of various events or received information on the way
         * to constructing the HTTP request, receiving the raw bytes (or errors), and before the application
         * consumes them. Defaults to null if not configured
         * @param httpInterceptor http interceptor
         * @return this builder
         */
        @Nonnull
        public Builder<T> setHttpInterceptor(@Nullable final HttpInterceptor httpInterceptor) {
            mHttpInterceptor = httpInterceptor;
            return this;
        }

        /**
         * Set the logger that the engine will notify of event activity as requests are made, complete, or get cancelled.
         * Defaults to null if not configured.
         * @param httpLogger logger
         * @return this builder
         */
        @Nonnull
        public Builder<T> setHttpLogger(@Nullable final HttpLogger httpLogger) {
            mHttpLogger = httpLogger;
            return this;
        }

        /**
         * Add a new listener to be notified of network-specific events while the request is being executed.
         * @param eventListener new listener to add
         * @return this builder
         */
        @Nonnull
        public Builder<T> addEventListener(@Nonnull final EventListener eventListener) {
            mEventListenerList.add(Preconditions.checkNotNull(eventListener, "listener"));
            return this;
        }

        /**
         * Sets the formatter used to generate the string representation of a request
         * @param logOutput formats the string output for the request
         * @return this builder
         */
        @Nonnull
        public Builder<T> setLogOutputFormatter(@Nonnull final LogOutputFormatter logOutput) {
            mLogOutput = Preconditions.checkNotNull(logOutput, "logOutputFormatter");
            return this;
        }

        /**
         * Set the strategy used for generating keys from this request.
         * @param keyStrategy builds a key from the request
         * @return this builder
         */
        @Nonnull
        public Builder<T> setKeyStrategy(@Nonnull final KeyStrategy keyStrategy) {
            mKeyStrategy = Preconditions.checkNotNull(keyStrategy, "keyStrategy");
            return this;
        }

        /**
         * Build the Request instance given the parameters configured in this builder
         * @return a request with any preconditions validated
         */
        @Nonnull
        public Request<T> build() {
            // Only the URL and handler are checked; a body combined with GET or HEAD is not
            // rejected here.
            Preconditions.checkState(mUrl != null, "setUrl() never called");
            Preconditions.checkState(mResponseHandler != null, "setResponseHandler() never called");

            // Each call creates a new Request with its own header snapshot, but all of them share
            // this builder's listener list.
            return new Request<>(this);
        }
    }

    /**
     * Enumeration of HTTP verbs/methods to the protocol specification.
     */
    public enum HttpMethod {
        GET, POST, HEAD, PUT, PATCH, DELETE
    }

    /**
     * The wrapper object around a request body.
     */
    public abstract static class Body {

        /**
         * Example: text/plain becomes text/plain; charset=utf-8 and the string is encoded as
         * UTF-8. If the type already names a charset, that charset encodes the content instead.
         */
        public static Body create(@Nonnull MediaType contentType, @Nonnull final String content) {
            Preconditions.checkNotNull(contentType, "contentType");
            Preconditions.checkNotNull(content, "content");

            // Default to utf-8 when the content type names no charset
            if (contentType.charset() == null) {
                contentType = MediaType.get(contentType + "; charset=utf-8");
            }

            return new ByteArrayBody(contentType, content.getBytes(Preconditions.checkNotNull(contentType.charset(), "charset")));
        }

        public static Body createFormBody(@Nonnull final Map<String, String> formValues) {
            // The map is stored as given and read each time toRequestBody() runs, so later changes
            // to it show up in the body. Field order follows the map's iteration order.
            return new FormRequestBody(Preconditions.checkNotNull(formValues, "formValues"));
        }

        @Nonnull
        public static Body createByteArrayBody(@Nonnull final MediaType mediaType, @Nonnull final byte[] content) {
            // Neither argument is null-checked here, and the array is stored as given, so changing
            // it after this call changes the body sent.
            return new ByteArrayBody(mediaType, content);
        }

        // Retrieve request body in okHttp format
        @Nonnull
        public abstract RequestBody toRequestBody() throws IOException;

        private static class ByteArrayBody extends Body {
            private final MediaType mMediaType;
            private final byte[] mBytes;

            private ByteArrayBody(final MediaType mediaType, final byte[] bytes) {
                this.mMediaType = mediaType;
                this.mBytes = bytes;
            }

            @Override
            @Nonnull
            public RequestBody toRequestBody() {
                // A new RequestBody over the same bytes is created on each call.
                return RequestBody.create(mBytes, mMediaType);
            }
        }

        private static class FormRequestBody extends Body {
            private final Map<String, String> mFormValues;

            private FormRequestBody(@Nonnull final Map<String, String> formValues) {
                mFormValues = formValues;
            }

            @Override
            @Nonnull
            public RequestBody toRequestBody() {
                // Builds a fresh FormBody on every call.
                final FormBody.Builder formBodyBuilder = new FormBody.Builder();
                for (final Map.Entry<String, String> entry : mFormValues.entrySet()) {
                    formBodyBuilder.add(entry.getKey(), entry.getValue());
                }
                return formBodyBuilder.build();
            }
        }
    }

    /**
     * Utility interface to construct strings of this request for logging
     */
    public interface LogOutputFormatter {
        String toString(@Nonnull final Request<?> request);
    }

    /**
     * Basic string formatter for constructing a string representation
     */
    private static class DefaultLogOutputFormatter implements LogOutputFormatter {
        @Override
        public String toString(@Nonnull final Request<?> request) {
            final String withBody = request.getBody() != null ? " w/ body" : "";
            // Example: Request@1b6d3586[POST <url> w/ body]. The body content itself is never
            // included.
            return String.format("%s[%s %s%s]", request.toSimpleString(), request.getMethod(), request.getUrl(), withBody);
        }
    }

    /**
     * A strategy instance used to generate keys from requests
     */
    public interface KeyStrategy {

        /**
         * Transforms the request into a string that by default uniquely identifies
         * it in a well formatted human-readable way.
         * @param request request
         * @return string generated from the request
         */
        String buildKeyFromRequest(@Nonnull final Request<?> request);
    }

    /**
     * Default impl of a key generator that will produce a string representation
     * of a request based on its url
     */
    private static class DefaultKeyStrategy implements KeyStrategy {

        /**
         * Default key strategy
         */
        @Override
        public String buildKeyFromRequest(@Nonnull final Request<?> request) {
            // Only the URL is used, so requests that differ in method, headers or body but share a
            // URL get the same key.
            return request.getUrl().toString();
        }
    }

    /**
     * Common shared API interface for implementations that build requests to be executed asynchronously
     */
    public interface AsyncBuilder<T> {

        /**
         * Construct an immutable request
         * @return request instance
         */
        @Nonnull
        Request<T> buildAsync();

        /**
         * Provides the executor that will be tied to this request once ready to execute.
         * @return executor to run the request on
         */
        @Nonnull
        Executor getExecutor();
    }
}
