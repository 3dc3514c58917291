package com.amazon.bolthttp;

import com.amazon.bolthttp.policy.NetworkContext;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URL;

import javax.annotation.Nonnull;

import okhttp3.Headers;

/**
 * Provides a hook for allowing external clients to modify the request in some way before it is sent.
 */
public interface HttpInterceptor
{
    /**
     * Invoked immediately prior to the request being sent. 
     * @param params The request parameters.
     * @param networkContext The {@link NetworkContext}.
     * @throws IOException Any exception that occured in processing.
     */
    public void beforeExecute(@Nonnull final Params params, @Nonnull NetworkContext networkContext) throws IOException;
    
    /**
     * A convenience class for passing request parameters.
     */
    public static class Params
    {
        /**
         * These fields are not final, so an interceptor can replace the URL or headers on this
         * same object.
         */
        private URL mUrl;
        private Headers mHeaders;

        /**
         * A convenience class for passing request parameters.
         */
        public Params(@Nonnull URL url, @Nonnull Headers headers)
        {
            mUrl = Preconditions.checkNotNull(url, "url");
            mHeaders = Preconditions.checkNotNull(headers, "headers");
        }
        
        /** Get the URL */
        @Nonnull
        public URL getUrl()
        {
            return mUrl;
        }

        /** Set the URL */
        public void setUrl(@Nonnull URL url)
        {
            // A null is rejected, and the URL stays as it was.
            mUrl = Preconditions.checkNotNull(url, "url");
        }

        /** Get the headers */
        @Nonnull
        public Headers getHeaders()
        {
            return mHeaders;
        }
        
        /** Get an okHttp headers Builder */
        @Nonnull
        public Headers.Builder getHeadersBuilder()
        {
        	// OkHttp Headers are immutable, so this returns a copy. Edits take effect only after
        	// setHeaders(builder.build()).
        	return mHeaders.newBuilder();
        }

        /** Set the headers */
        public void setHeaders(@Nonnull Headers headers)
        {
            // A null is rejected, and the headers stay as they were.
            mHeaders = Preconditions.checkNotNull(headers, "headers");
        }
    }
}
