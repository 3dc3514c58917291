/*
 * Opens one OkHttp WebSocket per connect() call and hands every socket event back to the main
 * thread through AsyncManager.runOnUI, so Listener methods never run on OkHttp's threads. The live
 * socket is held in a volatile field that connect() sets and that onClosed and onFailure clear.
 * send() reads that field once, so a send racing a close either goes to the old socket or is
 * dropped. setTrustManagers() must come before connect(), which builds a fresh client each time.
 */
package tv.belsario.utils.Async;

import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Logger;

/**
 * WebSocket client of the SDK, on OkHttp: connect() opens the socket, send() writes a text
 * frame, and the listener hears of the connection, each message, the close and any error on the
 * UI thread, as AsyncHttp's handlers do. Trust managers set before connect() are used for "wss"
 * hosts.
 */
public class AsyncWebSocket {

    private static final String LOG_TAG = "AsyncWebSocket";

    /**
     * All five methods are called on the main thread, posted through AsyncManager.
     */
    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(BelsarioError error);
    }

    private final URI uri;
    private final Listener listener;
    /**
     * May be null. Each entry becomes one header on the opening request.
     */
    private final Map<String, String> extraHeaders;
    /**
     * Read only when connect() builds the client, so a later change has no effect on a socket that
     * is already open.
     */
    private TrustManager[] trustManagers;
    /**
     * Set by connect() and cleared when the socket closes or fails. While it is null, send() drops
     * messages.
     */
    private volatile WebSocket webSocket;

    public AsyncWebSocket(URI uri, Listener listener, Map<String, String> extraHeaders) {
        this.uri = uri;
        this.listener = listener;
        this.extraHeaders = extraHeaders;
    }

    public void setTrustManagers(TrustManager[] trustManagers) {
        this.trustManagers = trustManagers;
    }

    public void connect() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The TLS socket factory is replaced only when the array holds an X509TrustManager,
        // because OkHttp needs one alongside the factory. Otherwise the platform default stays.
        X509TrustManager x509 = x509TrustManager();
        if (x509 != null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, trustManagers, new SecureRandom());
                builder.sslSocketFactory(context.getSocketFactory(), x509);
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                // If this step fails, the client keeps its default TLS setup and connect() still
                // goes ahead.
                Logger.e(LOG_TAG, "Could not apply the trust managers: " + e.getMessage());
            }
        }

        Request.Builder request = new Request.Builder().url(uri.toString());
        if (extraHeaders != null) {
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                // addHeader is used rather than header, so a duplicate name adds a second value
                // instead of replacing the first.
                request.addHeader(header.getKey(), header.getValue());
            }
        }

        Logger.v(LOG_TAG, "Connecting to " + uri);
        // newWebSocket returns at once. The opening happens on OkHttp's threads, and success or
        // failure arrives through the listener below.
        webSocket = builder.build().newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConnect();
                    }
                });
            }

            @Override
            public void onMessage(WebSocket ws, final String text) {
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(text);
                    }
                });
            }

            @Override
            public void onMessage(WebSocket ws, ByteString bytes) {
                // The bytes are copied into an array here, on the socket thread, before the task
                // is posted to the UI thread.
                final byte[] data = bytes.toByteArray();
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(data);
                    }
                });
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                // Answers the peer's close with the same code, which lets OkHttp finish the close
                // handshake and then call onClosed.
                ws.close(code, null);
            }

            @Override
            public void onClosed(WebSocket ws, final int code, final String reason) {
                // Cleared before the UI post, so send() starts dropping messages as soon as the
                // socket is gone.
                webSocket = null;
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDisconnect(code, reason);
                    }
                });
            }

            @Override
            public void onFailure(WebSocket ws, final Throwable t, Response response) {
                webSocket = null;
                Logger.v(LOG_TAG, "WebSocket " + uri + " failed: " + t);
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // Every failure is reported with the code WEB_SOCKET_ERROR and the
                        // throwable's message, which may be null.
                        listener.onError(BelsarioError.newError("WEB_SOCKET_ERROR", t.getMessage()));
                    }
                });
            }
        });
    }

    /**
     * Sends a text frame; nothing is sent before connect() or after the socket closed.
     */
    public void send(String message) {
        WebSocket ws = webSocket;
        if (ws == null) {
            Logger.w(LOG_TAG, "Not connected, message dropped");
            return;
        }
        ws.send(message);
    }

    /**
     * Returns the first X509TrustManager in the array, or null when no array is set or none
     * matches.
     */
    private X509TrustManager x509TrustManager() {
        if (trustManagers == null) {
            return null;
        }
        for (TrustManager manager : trustManagers) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        return null;
    }
}
