/*
 * Sends one named key at a time to a device as a text frame over a WebSocket, opening the
 * connection on demand. sendKey() records the key, callback and SEND_KEY state, then connect()
 * either sends at once over a live connection or opens an AsyncWebSocket whose listener drives the
 * rest. A successful connect sends the pending key and reports success. A disconnect or error
 * records a metrics failure, switches once to the fallback URI if one remains, and otherwise
 * resets to the primary URI and fails the callback.
 */
package tv.belsario.repackaged;

import java.net.URI;

import javax.net.ssl.TrustManager;

import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.Async.AsyncWebSocket;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Sends key presses over a WebSocket, falling back to a second URI if the
 * first connection fails.
 * Does not do mappings, just takes codes.
 *
 */
public class WebSocketKeySender {

    public static final String TAG = WebSocketKeySender.class.getSimpleName();
    static final String KEY_DASH = "DASH";
    private static final String KEY_ENTER = "ENTER";
    @SuppressWarnings("FieldCanBeLocal")
    private AsyncWebSocket webSocket;
    /**
     * Stays true from onConnect() until a disconnect or error; while true, connect() sends over
     * the existing socket instead of opening a new one.
     */
    private boolean connected = false;
    private ICommandCallback<Boolean> callback;
    private String pendingKey;
    private State2 state;
    private MetricsCallback metricsListener;
    private TrustManager[] trustManagers;

    private URI primaryUri;
    private URI fallbackUri;
    private URI currentUri;

    public WebSocketKeySender(URI priUri, URI backUri) {
        primaryUri = priUri;
        fallbackUri = backUri;
        currentUri = primaryUri;
    }

    private void resetState() {
        state = State2.NONE;
        callback = null;
    }

    private void logIncoming(String data) {
        Logger.v(TAG, "onWSMessage : " + data);
    }

    private void notifyFailure(BelsarioError error) {
        // NONE means no command is pending, so a listener event arriving after the callback was
        // already resolved is ignored.
        if (state == State2.NONE) {
            return; // Effectively a stale callback
        }

        if (callback != null) {
            callback.onFailure(error);
        }

        resetState();
    }

    private void reportFailure(String reason) {
        // Nothing is reported once connected, so when an open connection later drops,
        // onDisconnect() sends no metric, because connected is cleared only after this call.
        if (metricsListener == null || connected) {
            return;
        }

        MetricsProperties properties = new MetricsProperties();
        String failureVal = isSecure() ? "WSS_CONNECTION_FAILURE" : "WS_CONNECTION_FAILURE";
        properties.put(MetricsProperties.Key.FAILURE_VALUE, failureVal);
        properties.put(MetricsProperties.Key.FAILURE_REASON, reason);
        metricsListener.onMetrics(properties);
    }

    private boolean isSecure() {
        String scheme = currentUri != null ? currentUri.getScheme() : null;
        return scheme != null && scheme.equalsIgnoreCase("wss");
    }

    private void completeSend() {
        if (state == State2.NONE || state != State2.SEND_KEY) {
            return; // Effectively a stale callback
        }

        // The key is written and success reported at once; no reply from the device is awaited.
        sendButton(pendingKey);
        if (callback != null) {
            Logger.v(TAG, "Calling success callback");
            callback.onSuccess(Boolean.TRUE);
        }

        resetState();
    }

    private boolean tryFallbackUri() {
        // Compares references. onConnect() clears fallbackUri, so after any successful connection
        // no fallback is tried; after a failed fallback, currentUri is reset to primaryUri, so the
        // next sendKey() can try both again.
        if (fallbackUri == null || fallbackUri == currentUri) {
            return false; // Not available or already tried
        }

        Logger.v(TAG, "Retrying with fallback uri = " + fallbackUri);

        currentUri = fallbackUri;
        // Drops the reference to the failed socket before connect() replaces it with one for the
        // fallback address.
        webSocket = null;
        connect();

        return true;
    }

    private void connect() {
        if (connected) {
            completeSend();
            return;
        }

        if (currentUri == null) {
            Logger.w(TAG, "currentUri is null, cannot connect to WebSocket");
            return;
        }

        Logger.v(TAG, "Connecting to WebSocket address = " + currentUri);
        webSocket = new AsyncWebSocket(currentUri, new AsyncWebSocket.Listener() {
            @Override
            public void onConnect() {
                Logger.v(TAG, "Websocket connection success to " + currentUri);
                connected = true;
                // When the fallback worked it becomes the primary, so the reset to primaryUri on a
                // later failure returns to the address that connected.
                if (currentUri == fallbackUri) {
                    primaryUri = fallbackUri;
                }
                fallbackUri = null;
                completeSend();
            }

            @Override
            public void onDisconnect(int code, String reason) {
                Logger.v(TAG, "Websocket disconnection " + currentUri + " code=" + code + " reason=" + reason);
                if (reason == null) {
                    reason = "unknown disconnection";
                }
                reportFailure(reason);
                if (tryFallbackUri()) {
                    return;
                }

                connected = false;
                currentUri = primaryUri;
                notifyFailure(BelsarioError.newError("GENERIC_ERROR", "Websocket disconnected: " + reason));
            }

            @Override
            public void onError(BelsarioError error) {
                Logger.v(TAG, "Websocket connection error = " + error.toString());
                String reason = error.getMessage();
                reportFailure(reason);
                if (tryFallbackUri()) {
                    return;
                }

                connected = false;
                currentUri = primaryUri;
                notifyFailure(error);
            }

            @Override
            public void onMessage(String message) {
                Logger.v(TAG, "Websocket got message " + message);
                logIncoming(message);
            }

            @Override
            public void onMessage(byte[] data) {
                // do nothing, not expected
            }
        }, null);

        // Trust managers are applied only for wss, and only those set before connect() runs; a
        // later setTrustManagers() does not reach an existing socket.
        if (isSecure()) {
            webSocket.setTrustManagers(trustManagers);
        }

        webSocket.connect();
    }

    void sendKey(String key, ICommandCallback<Boolean> cb) {
        // Only one command is tracked, so a new call replaces the earlier callback, which is then
        // never called.
        if (callback != null) {
            Logger.w(TAG, "Rewriting an existing command callback --- should not happen!");
        }
        state = State2.SEND_KEY;
        callback = cb;
        pendingKey = key;
        connect();
    }

    public void setMetricsListener(MetricsCallback callback) {
        metricsListener = callback;
    }

    public void sendEnter(ICommandCallback<Boolean> cb) {
        sendKey(KEY_ENTER, cb);
    }

    public void setTrustManagers(TrustManager[] trustManagers) {
        this.trustManagers = trustManagers;
    }

    public void sendButton(String name) {
        // Example: sendEnter() produces type:button, a newline, name:ENTER and two newlines.
        String message = "type:button\nname:" + name + "\n\n";
        // With no socket the message is dropped, though it is still logged as sent.
        if (webSocket != null)
            webSocket.send(message);
        Logger.v(TAG, "Sent message = " + message);
    }

    private enum State2 {
        SEND_KEY, NONE
    }

}
