/*
 * Every public call goes through one private request method, which queues execute on a background
 * thread through AsyncManager. execute opens a new HttpURLConnection, writes an optional UTF-8
 * body, reads the status, headers and body, always disconnects, and then posts exactly one handler
 * call to the UI thread. Success is decided only after reading: a transport error, or a status
 * outside 200 to 299, becomes the failure's Throwable. No request state is kept in fields; the
 * singleton only shares the methods.
 */
package tv.belsario.utils.Async;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.belsario.utils.Logger;

/**
 * HTTP client of the SDK: requests run on a background thread and the handler is called on the
 * UI thread. A 2xx status is a success. {@link #getFast} uses short timeouts for LAN probes.
 */
public class AsyncHttp {

    private static final String LOG_TAG = "AsyncHttp";
    /**
     * Applied separately to connecting and to reading, so a slow request can take longer than this
     * in total before it fails.
     */
    private static final int TIMEOUT_MS = 15 * 1000;
    /**
     * Connect and read limits of 3 s let a probe of an absent LAN address fail quickly instead of
     * after 15 s.
     */
    private static final int FAST_TIMEOUT_MS = 3 * 1000;

    private static AsyncHttp instance;

    /**
     * Created lazily under the class lock, so concurrent first callers get the same instance.
     */
    public static synchronized AsyncHttp getInstance() {
        if (instance == null) {
            instance = new AsyncHttp();
        }
        return instance;
    }

    public void get(String url, AsyncHttpResponseHandler handler) {
        request("GET", url, null, null, null, TIMEOUT_MS, handler);
    }

    public void get(String url, Map<String, String> headers, AsyncHttpResponseHandler handler) {
        request("GET", url, headers, null, null, TIMEOUT_MS, handler);
    }

    public void getFast(String url, AsyncHttpResponseHandler handler) {
        request("GET", url, null, null, null, FAST_TIMEOUT_MS, handler);
    }

    public void post(String url, Map<String, String> headers, String body, String contentType, AsyncHttpResponseHandler handler) {
        request("POST", url, headers, body, contentType, TIMEOUT_MS, handler);
    }

    public void postXML(String url, Map<String, String> headers, String xml, AsyncHttpResponseHandler handler) {
        // The XML content type is only a default; a Content-Type entry in headers replaces it.
        request("POST", url, headers, xml, "text/xml; charset=utf-8", TIMEOUT_MS, handler);
    }

    /**
     * GET to a LAN device; with acceptDeviceCertificate an https device's own (self-signed)
     * certificate is accepted for this request.
     */
    public void get(String url, Map<String, String> headers, AsyncHttpResponseHandler handler, boolean acceptDeviceCertificate) {
        request("GET", url, headers, null, null, TIMEOUT_MS, acceptDeviceCertificate, handler);
    }

    public void put(String url, AsyncHttpResponseHandler handler) {
        request("PUT", url, null, null, null, TIMEOUT_MS, handler);
    }

    /**
     * PUT of a JSON body; acceptDeviceCertificate as in {@link #get(String, Map, AsyncHttpResponseHandler, boolean)}.
     */
    public void putJSON(String url, Map<String, String> headers, org.json.JSONObject json, AsyncHttpResponseHandler handler, boolean acceptDeviceCertificate) {
        // A null json sends no body, so no Content-Type is set either.
        request("PUT", url, headers, json != null ? json.toString() : null, "application/json", TIMEOUT_MS, acceptDeviceCertificate, handler);
    }

    public void delete(String url, AsyncHttpResponseHandler handler) {
        request("DELETE", url, null, null, null, TIMEOUT_MS, handler);
    }

    private void request(final String method, final String url, final Map<String, String> headers, final String body,
                         final String contentType, final int timeoutMs, final AsyncHttpResponseHandler handler) {
        // This overload leaves the connection's default TLS handling untouched.
        request(method, url, headers, body, contentType, timeoutMs, false, handler);
    }

    private void request(final String method, final String url, final Map<String, String> headers, final String body,
                         final String contentType, final int timeoutMs, final boolean acceptDeviceCertificate,
                         final AsyncHttpResponseHandler handler) {
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                execute(method, url, headers, body, contentType, timeoutMs, acceptDeviceCertificate, handler);
            }
        });
    }

    /**
     * Lets one https connection to a LAN device accept the device's own certificate and host name.
     */
    private static void acceptDeviceCertificate(javax.net.ssl.HttpsURLConnection connection) throws IOException {
        try {
            javax.net.ssl.TrustManager[] trustAll = new javax.net.ssl.TrustManager[] {
                    new javax.net.ssl.X509TrustManager() {
                        @Override
                        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
                        }

                        @Override
                        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {
                        }

                        @Override
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            return new java.security.cert.X509Certificate[0];
                        }
                    }
            };
            javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
            context.init(null, trustAll, new java.security.SecureRandom());
            connection.setSSLSocketFactory(context.getSocketFactory());
            connection.setHostnameVerifier(new javax.net.ssl.HostnameVerifier() {
                @Override
                public boolean verify(String hostname, javax.net.ssl.SSLSession session) {
                    return true;
                }
            });
        } catch (java.security.GeneralSecurityException e) {
            // Errors while building the TLS context become an IOException, so execute reports them
            // to the handler like a network error.
            throw new IOException(e);
        }
    }

    private void execute(String method, String url, Map<String, String> headers, String body, String contentType,
                         int timeoutMs, boolean acceptDeviceCertificate, final AsyncHttpResponseHandler handler) {
        HttpURLConnection connection = null;
        // Stays 0 when no response arrives, and the handler's failure call receives that 0.
        int status = 0;
        // A request that fails before any response reports empty headers and a null body.
        Header[] responseHeaders = new Header[0];
        byte[] responseBody = null;
        Throwable error = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Only https connections are altered; for an http URL the flag has no effect.
            if (acceptDeviceCertificate && connection instanceof javax.net.ssl.HttpsURLConnection) {
                acceptDeviceCertificate((javax.net.ssl.HttpsURLConnection) connection);
            }
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                // A caller's own Content-Type header wins over the method's default.
                if (contentType != null && (headers == null || !headers.containsKey("Content-Type"))) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                // The body is written and its stream closed before getResponseCode reads the
                // response.
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            status = connection.getResponseCode();
            responseHeaders = readHeaders(connection);
            // From 400 up the body comes from the error stream; when that is null, an empty array
            // is used instead.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            responseBody = in != null ? readAll(in) : new byte[0];
        } catch (IOException e) {
            error = e;
            Logger.v(LOG_TAG, method + " " + url + " failed: " + e);
        } finally {
            if (connection != null) {
                // Disconnect runs on success and failure alike, after the body has been read in
                // full.
                connection.disconnect();
            }
        }
        final int statusCode = status;
        final Header[] hdrs = responseHeaders;
        final byte[] data = responseBody;
        // A transport error takes precedence; otherwise a status outside 2xx becomes an
        // IOException such as "HTTP 404", while 204 counts as success.
        final Throwable err = error != null ? error
                : (status < 200 || status >= 300) ? new IOException("HTTP " + status) : null;
        // The results are copied into final locals because the runnable captures them, and it then
        // calls exactly one of the two callbacks.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (err == null) {
                    handler.onSuccess(statusCode, hdrs, data);
                } else {
                    handler.onFailure(statusCode, hdrs, data, err);
                }
            }
        });
    }

    private static Header[] readHeaders(HttpURLConnection connection) {
        List<Header> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            // The status line comes back under a null key and is skipped. A header with several
            // values gives one Header per value.
            if (entry.getKey() == null) {
                continue;
            }
            for (String value : entry.getValue()) {
                list.add(new Header(entry.getKey(), value));
            }
        }
        return list.toArray(new Header[0]);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 8 KiB chunks until the end of the stream and then closes it; the whole body is
        // held in memory.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
