/*
 * Makes ad HTTP GET requests with HttpURLConnection, repeating each failed request up to a set
 * number of extra times. Every attempt opens a new connection, applies the timeout to connecting
 * and reading, attaches any stored cookie and applies the shared HttpParameters, then counts only
 * a 200–299 status as success. pingHttpServer looks at the status alone, processHttpRequest also
 * reads the body as a string, and processAuditPingHttpRequest wraps that string in a legacy
 * AuditPingResponse. Each attempt's stream and connection are closed in a finally block, and once
 * all attempts are used up the last error recorded is thrown.
 */
package com.amazon.avod.ads.http;

import com.amazon.avod.ads.api.AdNetworkException;
import com.google.common.io.Closeables;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * AdHttpClient implementation backed by HttpURLConnection.
 */
public class DefaultAdHttpClient extends AdHttpClient {
    /**
     * Inclusive bounds: any status from 200 to 299 passes, and any other code returned by
     * getResponseCode, such as 404, fails the attempt and allows a retry.
     */
    private static final int MINIMUM_GOOD_HTTP_CODE = 200;
    private static final int MAXIMUM_GOOD_HTTP_CODE = 299;

    public DefaultAdHttpClient(HttpParameters parameters) {
        this(parameters, new NoopCookieStore());
    }

    public DefaultAdHttpClient(HttpParameters parameters, HttpCookieStore cookieStore) {
        super(parameters, cookieStore);
    }

    @Override
    protected void pingHttpServer(final URL url, final int maxRetries, final int timeoutMilliseconds) throws AdNetworkException {
        //suppress Squid:S1141  "try" statements should not be nested
        @SuppressWarnings("squid:S1141") AdNetworkException requestException = new AdNetworkException();
        boolean success = false;
        // Allows up to maxRetries + 1 attempts, as in processHttpRequest: 3 gives 4 tries, and 0 gives one.
        int remainingAttempts = maxRetries + 1;

        // Example: maxRetries of -1 gives remainingAttempts 0, so the loop is skipped and the
        // message-less exception created above is thrown.
        while (remainingAttempts > 0 && !success) {
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;

            try {
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(timeoutMilliseconds);
                    urlConnection.setReadTimeout(timeoutMilliseconds);

                    // A Cookie header is set only when the store returns one for this URL;
                    // NoopCookieStore never does.
                    final String cookie = mCookieStore.getCookie(url);
                    if (cookie != null) {
                        urlConnection.setRequestProperty("Cookie", cookie);
                    }

                    updateParameters(urlConnection, getHttpParameters());

                    try {
                        // getResponseCode sends the request and waits for the status line, bounded
                        // by the timeouts set above.
                        final int responseCode = urlConnection.getResponseCode();

                        if (responseCode < MINIMUM_GOOD_HTTP_CODE || responseCode > MAXIMUM_GOOD_HTTP_CODE) {
                            final String formattedErrorMessage = String.format(Locale.US, "Error response from server. Error Code(%d) for url: %s", responseCode, url.toString());
                            requestException = new AdNetworkException(formattedErrorMessage);
                        } else {
                            success = true;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        final String formattedErrorMessage = String.format("Exception %s caught closing stream for url: %s", e.getMessage(), url.toString());
                        requestException = new AdNetworkException(formattedErrorMessage);
                    }

                    // setCookies and getInputStream run after the status check whatever the status
                    // was, unlike processHttpRequest, which reaches them only on 2xx.
                    setCookies(urlConnection);
                    inputStream = urlConnection.getInputStream();
                } catch (IOException e) {
                    requestException = new AdNetworkException(e);
                } finally {
                    closeQuietly(inputStream, urlConnection);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                final String formattedErrorMessage = String.format("Exception %s caught closing stream for url: %s", e.getMessage(), url.toString());
                requestException = new AdNetworkException(formattedErrorMessage);
                success = false;
            }

            remainingAttempts--;
        }

        if (!success) {
            throw requestException;
        }
    }

    /**
     * The loop stops at the first non-null body string. With maxRetries 2, attempts 0, 1 and 2
     * run, giving three tries at most; a negative value runs none and throws the default
     * exception.
     */
    @Override
    protected String processHttpRequest(final URL url, final int maxRetries, final int timeoutMilliseconds) throws AdNetworkException {
        @Nullable String response = null;
        AdNetworkException requestException = new AdNetworkException();
        int attempts = 0;

        while (response == null && attempts <= maxRetries) {
            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;

            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(timeoutMilliseconds);
                urlConnection.setReadTimeout(timeoutMilliseconds);

                final String cookie = mCookieStore.getCookie(url);
                if (cookie != null) {
                    urlConnection.setRequestProperty("Cookie", cookie);
                }

                updateParameters(urlConnection, getHttpParameters());

                final int responseCode = urlConnection.getResponseCode();

                if (responseCode < MINIMUM_GOOD_HTTP_CODE || responseCode > MAXIMUM_GOOD_HTTP_CODE) {
                    final String formattedErrorMessage = String.format(Locale.US, "Error response from server. Error Code(%d) for url: %s", responseCode, url.toString());
                    requestException = new AdNetworkException(formattedErrorMessage);
                } else {
                    setCookies(urlConnection);
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());

                    response = convertStreamToString(inputStream);
                }
            } catch (IOException e) {
                // Connection failures and timeouts surface as IOException, which replaces the
                // recorded error and lets the loop try again.
                requestException = new AdNetworkException(e);
            } finally {
                closeQuietly(inputStream, urlConnection);
            }

            attempts++;
        }

        // Only the last attempt's error is thrown, because each failure overwrites the previous
        // one.
        if (response == null) {
            throw requestException;
        }

        return response;
    }

    @Override
    protected AuditPingResponse processAuditPingHttpRequest(final URL uri,
                                                            final int retry,
                                                            final int timeout) throws AdNetworkException {
        // Reuses processHttpRequest, so retries and the 2xx check apply, and any failure is thrown
        // rather than returned as a status.
        final String response = processHttpRequest(uri, retry, timeout);

        // We always return success if there's no exception since the default client does not expose the status code.
        return new AuditPingResponse(AuditPingResponse.LEGACY_CLIENT_STATUS_CODE,
                AuditPingResponse.LEGACY_CLIENT_SUCCESS_MESSAGE,
                response,
                null);
    }

    /**
     * Both arguments may be null when openConnection or getInputStream threw, so Guava's
     * closeQuietly accepts null and disconnect is guarded.
     */
    private static void closeQuietly(final InputStream inputStream, final HttpURLConnection urlConnection) {
        Closeables.closeQuietly(inputStream);

        if (urlConnection != null) {
            urlConnection.disconnect();
        }
    }

}
