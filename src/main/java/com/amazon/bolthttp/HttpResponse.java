package com.amazon.bolthttp;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.Headers;

/**
 * The saved results of a completed HTTP operation by Bolt, including the original {@link Request}, various
 * HTTP data and potentially the full HTTP body data.
 * 
 * @param <T> template-based {@link Request} type
 */
public final class HttpResponse<T>
{
    /**
     * Template parser helper that uses the response body as strongly-typed response-specific wrapper.
     */
    public static interface Handler<T>
    {
        /**
         * Used to transform the HTTP response into the strongly-typed result.
         * @param httpResponse raw HTTP response from server
         * @return server-specific result
         */
        @Nullable
        public T process(@Nonnull final HttpResponse<T> httpResponse) throws Exception;
    }
    
    /**
     * The request is guaranteed non-null because build() refuses to run without it.
     */
    private final Request<T> mRequest;
    private final int mResponseCode;
    private final String mResponseMessage;
    private final Headers mHeaders;
    /**
     * The body array is stored and returned by reference, with no copy. Changes made through the
     * caller's array or getBody() are visible to every holder.
     */
    private final byte[] mBody;
    
    /**
     * Constructs a new instance using the {@link Builder}.
     * @param builder builder-pattern to use for object construction
     */
    private HttpResponse(final Builder<T> builder)
    {
        mRequest = builder.mRequest;
        mResponseCode = builder.mResponseCode;
        mResponseMessage = builder.mResponseMessage;
        // Headers are snapshotted at construction. Headers added to the builder afterwards affect
        // only later builds.
        mHeaders = builder.mHeadersBuilder.build();
        mBody = builder.mBody;
    }
    
    /**
     * @return {@link Request} that originated this response - never {@code null}
     */
    @Nonnull
    public Request<T> getRequest()
    {
        return mRequest;
    }
    
    /**
     * @return HTTP response code
     */
    public int getResponseCode()
    {
        return mResponseCode;
    }
    
    /**
     * @return response message from HTTP response; might be {@code null}
     */
    @Nullable
    public String getResponseMessage()
    {
        return mResponseMessage;
    }
    
    /**
     * @return response headers; possibly empty but will never be {@code null}
     */
    @Nonnull
    public Headers getHeaders()
    {
        return mHeaders;
    }
    
    /**
     * Returns the raw bytes of the response body.
     * @return HTTP response body; might be {@code null}
     */
    @Nullable
    public byte[] getBody()
    {
        return mBody;
    }
    
    /**
     * @return new {@link Builder} instance
     */
    public static <T> Builder<T> builder()
    {
        return new Builder<>();
    }
    
    /**
     * Builder for {@link HttpResponse}.
     * 
     * @param T {@link Request}-derived type
     */
    public static class Builder<T>
    {
        private Request<T> mRequest;
        /**
         * This defaults to 0 if setResponseCode() is never called.
         */
        private int mResponseCode;
        private String mResponseMessage;
        /**
         * One header builder is kept per Builder, so it accumulates across build() calls. A second
         * response includes every header added to the first.
         */
        private final Headers.Builder mHeadersBuilder = new Headers.Builder();
        private byte[] mBody;
        
        /** Instances should be created by the main class' builder() method */
        private Builder() { }
        
        /**
         * (<b>Required</b>) sets the {@link Request} that originated the response.
         * @param request originating request - cannot be {@code null}
         * @return this instance
         */
        public Builder<T> setRequest(final @Nonnull Request<T> request)
        {
            // Null is not checked here. build() throws IllegalStateException if the request is
            // still null.
            mRequest = request;
            return this;
        }
        
        /**
         * Sets the HTTP response code.
         * @param responseCode HTTP response code
         * @return this instance
         */
        public Builder<T> setResponseCode(final int responseCode)
        {
            mResponseCode = responseCode;
            return this;
        }
        
        /**
         * Sets the HTTP response message (aka status message).
         * @param responseMessage response message
         * @return this instance
         */
        public Builder<T> setResponseMessage(final @Nullable String responseMessage)
        {
            mResponseMessage = responseMessage;
            return this;
        }
        
        /**
         * Adds the HTTP response header to the list.
         * @param name name of the HTTP header - cannot be {@code null} or empty
         * @param value value of the HTTP header - cannot be {@code null}
         * @return this instance
         */
        public Builder<T> addHeader(final @Nonnull String name, final @Nonnull String value)
        {
            // add() keeps duplicates, so repeated names are appended rather than replaced.
            // OkHttp's Headers.Builder rejects invalid names and values.
            mHeadersBuilder.add(name, value);
            return this;
        }
        
        /**
         * Sets the raw binary body of the response.
         * @param body raw binary body
         * @return this instance
         */
        public Builder<T> setBody(final @Nullable byte[] body)
        {
            mBody = body;
            return this;
        }
        
        /**
         * Builds a new immutable instance.
         * @return new {@link HttpResponse} instance with the builder's accumulated data
         */
        public HttpResponse<T> build()
        {
            // The request is the only required field. The code, message, headers and body all have
            // defaults.
            if (mRequest == null)
            {
                throw new IllegalStateException("setRequest() never called");
            }
            
            return new HttpResponse<T>(this);
        }
    }
}
