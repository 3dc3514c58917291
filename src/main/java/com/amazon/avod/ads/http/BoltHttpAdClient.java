package com.amazon.avod.ads.http;

import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.service.ResponseRetryPolicy;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.bolthttp.HttpResponse;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.RequestStrategy;
import com.amazon.bolthttp.Response;
import com.amazon.bolthttp.policy.impl.ConstantBackoffPolicy;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * AdHttpClient backed by the shared Bolt ServiceClient. Retries and backoff come from the request
 * strategy, not from a local loop.
 */
public class BoltHttpAdClient extends AdHttpClient {
    private final ServiceClient mServiceClient;

    public BoltHttpAdClient(@Nonnull final HttpParameters httpParameters) {
        this(httpParameters, new NoopCookieStore(), ServiceClient.getInstance());
    }

    /**
     * Allows a cookie store and a service client to be injected. The public constructor uses a
     * no-op store and the shared ServiceClient instance.
     */
    BoltHttpAdClient(@Nonnull final HttpParameters httpParameters, final HttpCookieStore httpCookieStore, final ServiceClient serviceClient) {
        super(httpParameters, httpCookieStore);
        mServiceClient = serviceClient;
    }

    @Override
    protected void pingHttpServer(final URL url, final int retries, final int timeout) throws AdNetworkException {
        // The response value is discarded; only a failure, raised as AdNetworkException, matters
        // here.
        getResponse(url, retries, timeout);
    }

    @Override
    protected String processHttpRequest(final URL url, final int retries, final int timeout) throws AdNetworkException {
        final byte[] body = (byte[]) getResponse(url, retries, timeout).getValue();
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    @Override
    protected AuditPingResponse processAuditPingHttpRequest(final URL url, final int retries, final int timeout)
            throws AdNetworkException {
        return getAuditPingResponse(url, retries, timeout).getValue();
    }

    /**
     * Gets a response from a URL endpoint.
     *
     * @param url The url of the endpoint you wish to query.
     * @param retries The requested number of retries.
     * @param timeout The requested operation timeout.
     *
     * @return The HTTP response from the server.
     *
     * @exception AdNetworkException on a problem fetching the response.
     */
    private <T> Response<T> getResponse(final URL url, final int retries, final int timeout) throws AdNetworkException {
        // An exception carried in the response is wrapped in AdNetworkException with the original
        // as its cause. A response without one is returned even if its value is null.
        final Request<T> request = getBoltRequest(url, retries, timeout);
        final Response<T> response = mServiceClient.executeSync(request);

        if (response.hasException()) {
            DLog.exceptionf(response.getException(), "Encountered exception while contacting http server");
            throw new AdNetworkException("Encountered exception while contacting http server", response.getException());
        }

        return response;
    }

    private Response<AuditPingResponse> getAuditPingResponse(final URL url, final int retries, final int timeout)
            throws AdNetworkException {
        PlayerDLog.devf("getAuditPingResponse for URL: %s", url.toString());

        final Request<AuditPingResponse> request = getAuditPingBoltRequest(url, retries, timeout);
        final Response<AuditPingResponse> response = mServiceClient.executeSync(request);

        if (response.hasException()) {
            PlayerDLog.exceptionf(response.getException(), "Encountered exception while contacting http server");
            throw new AdNetworkException("Encountered exception while contacting http server", response.getException());
        }

        return response;
    }

    /**
     * Builds a Bolt request whose result is the raw response body.
     *
     * @param url The url of the endpoint you wish to query.
     * @param retries The requested number of retries.
     * @param timeout The requested operation timeout.
     *
     * @return A Bolt request to execute.
     */
    private <T> Request<T> getBoltRequest(final URL url, final int retries, final int timeout) {
        // The same timeout value feeds both the retry policy and the constant backoff, so the wait
        // between retries equals the timeout. For example, 3000 gives 3000 between attempts.
        final RequestStrategy requestStrategy = RequestStrategy
                .builder()
                .setRetryPolicy(new ResponseRetryPolicy(retries, timeout))
                .setBackoffPolicy(new ConstantBackoffPolicy(timeout))
                .build();

        return Request
                .<T>builder()
                .setUrl(url)
                .setRequestStrategy(requestStrategy)
                .setHeader("User-Agent", getHttpParameters().getUserAgent())
                .setResponseHandler(new HttpResponse.Handler<T>() {
                    /**
                     * Process the HTTP Response and return the response body.
                     *
                     * @param response The response of the HTTP request.
                     * @return The body of the HTTP response.
                     */
                    @Nullable
                    @Override
                    public T process(@Nonnull final HttpResponse<T> response) throws Exception {
                        // Returns the raw body unconverted, so the caller's T must match the body
                        // type Bolt supplies.
                        return (T) response.getBody();
                    }
                })
                .build();
    }

    /**
     * Returns a Bolt Request for an audit ping.
     *
     * @param url The url to fetch.
     * @param retries The number of retries.
     * @param timeout The timeout in ms.
     *
     * @return The Bolt Request for an Audit Ping.
     */
    private Request<AuditPingResponse> getAuditPingBoltRequest(final URL url, final int retries, final int timeout) {
        // Uses the same retry and backoff strategy as getBoltRequest.
        final RequestStrategy requestStrategy = RequestStrategy
                .builder()
                .setRetryPolicy(new ResponseRetryPolicy(retries, timeout))
                .setBackoffPolicy(new ConstantBackoffPolicy(timeout))
                .build();

        return Request
                .<AuditPingResponse>builder()
                .setUrl(url)
                .setRequestStrategy(requestStrategy)
                .setHeader("User-Agent", getHttpParameters().getUserAgent())
                .setResponseHandler(new HttpResponse.Handler<AuditPingResponse>() {
                    @Nullable
                    @Override
                    public AuditPingResponse process(@Nonnull final HttpResponse<AuditPingResponse> response)
                            throws Exception {
                        // Status, message and body are captured for every status code, not only
                        // 2xx. A missing body stays null rather than becoming an empty string.
                        final int statusCode = response.getResponseCode();
                        final String responseMessage = response.getResponseMessage();
                        final byte[] bytes = response.getBody();
                        String bodyContent = null;
                        String redirectUrl = null;

                        if (bytes != null) {
                            bodyContent = new String(bytes, StandardCharsets.UTF_8);
                        }

                        // A 3xx response carries its target in the Location header
                        if (statusCode >= HttpURLConnection.HTTP_MULT_CHOICE && statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                            // The range is 300 inclusive to 400 exclusive.
                            redirectUrl = response.getHeaders().get("Location");
                        }

                        return new AuditPingResponse(statusCode, responseMessage, bodyContent, redirectUrl);
                    }
                })
                .build();
    }
}
