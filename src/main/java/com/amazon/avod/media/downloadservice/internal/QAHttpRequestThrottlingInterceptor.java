package com.amazon.avod.media.downloadservice.internal;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.annotation.Nonnull;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Interceptor for QA use that can replace the responses to manifest and fragment requests with a response
 * carrying a configurable status code.
 */
public class QAHttpRequestThrottlingInterceptor implements Interceptor
{
    private static final String FRAGMENT_INDICATOR = ".mp4";

    // Manifest URL extensions for both the SmoothStreaming and Dash protocols.
    private static final String SS_MANIFEST_INDICATOR = ".ism";
    private static final String DASH_MANIFEST_INDICATOR = ".mpd";

    static final int SUCCESS_RESPONSE_CODE = HttpURLConnection.HTTP_OK;
    static final int DEFAULT_FAILURE_RESPONSE_CODE = HttpURLConnection.HTTP_NOT_FOUND;

    /**
     * Static, so these flags and codes apply to every instance in the process.
     */
    private static boolean sShouldFailManifestRequests = false;
    private static boolean sShouldFailFragmentRequests = false;

    /**
     * A status code only takes effect while the matching flag is set.
     */
    private static int sManifestResponseStatusCode = SUCCESS_RESPONSE_CODE;
    private static int sFragmentResponseStatusCode = SUCCESS_RESPONSE_CODE;

    /**
     * Set whether or not to fail all manifest and fragment requests; effective immediately and remains in effect until this method is called again.
     * @param shouldFailManifestRequests whether or not we should fail all requests until this method is called again. If false resets both
     * {@link #sShouldFailManifestRequests} and {@link #sShouldFailFragmentRequests}.
     */
    static void setShouldFailAllRequests(final boolean shouldFailManifestRequests, final int failureResponseCode)
    {
        // If setting to true both manifest and fragment requests should be immediately failed.
        if (shouldFailManifestRequests)
        {
            sShouldFailManifestRequests = true;
            sShouldFailFragmentRequests = true;
        }
        else
        {
            // If setting to false reset all state.
            sShouldFailManifestRequests = false;
            sShouldFailFragmentRequests = false;
        }
        // The code is stored even when disabling. It goes unused until a flag is set again.
        sManifestResponseStatusCode = failureResponseCode;
        sFragmentResponseStatusCode = failureResponseCode;
    }

    /**
     * Set whether or not to fail manifest requests; effective immediately and remains in effect until this method is called again.
     * @param shouldFailManifestRequests whether or not we should fail manifest requests until this method is called again.
     */
    static void setShouldFailManifestRequests(final boolean shouldFailManifestRequests,
                                               final int failureResponseCode)
    {
        sShouldFailManifestRequests = shouldFailManifestRequests;
        sManifestResponseStatusCode = failureResponseCode;
    }

    /**
     * Set whether or not to fail fragment requests; effective immediately and remains in effect until this method is called again.
     * @param shouldFailFragmentRequests whether or not we should fail fragment requests until this method is called again.
     */
    static void setShouldFailFragmentsRequests(final boolean shouldFailFragmentRequests,
                                               final int failureResponseCode)
    {
        sShouldFailFragmentRequests = shouldFailFragmentRequests;
        sFragmentResponseStatusCode = failureResponseCode;
    }

    @Nonnull
    @Override
    public Response intercept(@Nonnull final Chain chain) throws IOException
    {
        final Request request = chain.request();
        String requestUrl = request.url().toString();

        // The manifest check comes first, so a URL matching both indicators gets the manifest
        // code. Matching is a case-sensitive substring test on the full URL, query included.
        if (sShouldFailManifestRequests && isManifestUrl(requestUrl))
        {
            return interceptWithFailure(chain, request, sManifestResponseStatusCode);
        }

        if (sShouldFailFragmentRequests && isFragmentUrl(requestUrl))
        {
            return interceptWithFailure(chain, request, sFragmentResponseStatusCode);
        }

        return chain.proceed(request);
    }

    private Response interceptWithFailure(@Nonnull final Chain chain, @Nonnull final Request request, int responseStatusCode) throws IOException
    {
        Preconditions.checkNotNull(chain, "chain");
        Preconditions.checkNotNull(request, "request");

        // The real request is still sent; only its status code and message are replaced.
        Response realResponse = chain.proceed(request);

        try (ResponseBody responseBody = Preconditions.checkNotNull(realResponse.body(), "responseBody"))
        {
            // The body is read fully and copied, so the original can be closed by the try block.
            // The real response's headers are not carried over.
            return new Response.Builder()
                    .request(request)
                    .protocol(realResponse.protocol())
                    .message("QA interceptor modified this response!")
                    .code(responseStatusCode)
                    .body(ResponseBody.create(responseBody.bytes(), responseBody.contentType()))
                    .build();
        }
    }

    private boolean isManifestUrl(@Nonnull final String url)
    {
        Preconditions.checkNotNull(url, "url");

        return url.contains(DASH_MANIFEST_INDICATOR) || url.contains(SS_MANIFEST_INDICATOR);
    }

    private boolean isFragmentUrl(@Nonnull final String url)
    {
        Preconditions.checkNotNull(url, "url");

        return url.contains(FRAGMENT_INDICATOR);
    }
}
