package com.amazon.avod.http;

import com.amazon.avod.metrics.pmet.MetricParameterException;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.nio.charset.Charset;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thrown when an http request returns an unexpected non-success status code. Contains body of
 * error response.
 */
public class HttpStatusCodeException extends Exception implements MetricParameterException {
    private static final long serialVersionUID = -5369430141998361185L;

    protected final int mStatusCode;

    /**
     * Body of the error response. There may not be a response body.
     */
    protected final Supplier<JSONObject> mResponseBodyJson;
    @Nullable
    protected final String mErrorType;

    /**
     * Creates an HttpStatusCodeException with an error response with a body. Attempts to parse the
     * body as JSON.
     *
     * @param message
     *            The text message of this exception.
     * @param statusCode
     *            The status code returned from the request.
     * @param body
     *            Body response as bytes.
     * @param charset
     *            Charset of body to use for decoding byte[].
     */
    public HttpStatusCodeException(@Nullable final String message,
                                   final int statusCode,
                                   @Nullable final byte[] body,
                                   @Nonnull final String charset,
                                   @Nullable String errorType) {
        super(message);
        mStatusCode = statusCode;
        // Decoding is deferred and memoized. The charset check runs on the first
        // getResponseBodyJson call, so a null or unsupported charset fails there, not in the
        // constructor.
        this.mResponseBodyJson = Suppliers.memoize(() -> toJson(body, Preconditions.checkNotNull(charset, "charset")));
        this.mErrorType = errorType;
    }

    /**
     * Creates an HttpStatusCodeException with an error response with a body. Body is interpreted
     * as JSON.
     *
     * @param message
     *            The text message of this exception.
     * @param statusCode
     *            The status code returned from the request.
     * @param bodyJson
     *            Body response coded in JSON.
     */
    public HttpStatusCodeException(@Nullable final String message,
                                   final int statusCode,
                                   @Nullable final String bodyJson,
                                   @Nullable String errorType) {
        super(message);
        mStatusCode = statusCode;
        // Invalid JSON is not an error here. The first read yields an empty object instead.
        mResponseBodyJson = Suppliers.memoize(() -> toJson(bodyJson));
        this.mErrorType = errorType;
    }

    /** @return the http status code. */
    public int getStatusCode() {
        return mStatusCode;
    }

    /** @return the service error type, may be null. */
    @Nullable public String getErrorType() {
        return mErrorType;
    }

    /**
     * @return body of the HTTP response interpreted as a JSONObject. Empty if no body is set
     * or it could not be parsed.
     */
    @Nullable
    public JSONObject getResponseBodyJson() {
        // Never returns null. A missing or unparseable body yields an empty JSONObject, and
        // repeated calls return the same instance.
        return mResponseBodyJson.get();
    }

    @Override
    @Nonnull
    public String toReportableString() {
        // Example: status 404 gives "HttpStatusCode-404". Neither joined part can be null.
        return Joiner.on("-").skipNulls().join("HttpStatusCode", Integer.toString(this.getStatusCode()));
    }

    @Nonnull
    private static JSONObject toJson(@Nullable final byte[] body, @Nonnull final String charset) {
        return toJson(body == null ? null : new String(body, Charset.forName(charset)));
    }

    /**
     * Shared by both constructors. Any JSONException maps to an empty object, never a thrown
     * exception.
     */
    @Nonnull
    private static JSONObject toJson(@Nullable final String json) {
        if (json == null) {
            return new JSONObject();
        }

        try {
            return new JSONObject(json);
        } catch (final JSONException e) {
            // If the message couldn't be parsed as a JSON, just return empty object
            return new JSONObject();
        }
    }
}
