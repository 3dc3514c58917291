/*
 * Builds a sender-test sync channel config from optional string params and the device id, then
 * connects the shared syncChannel with the app id as tag. connect stores the new config in session
 * before contacting the channel, so getSession reflects the latest attempt and the retry reuses
 * it. The status callback passes success and disconnection straight to the listener. On failure
 * with retry set, it reconnects once with the same callback object, whose retried flag stops a
 * second retry. disconnect goes straight to the channel.
 */
package tv.belsario.repackaged;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Holds the sync connection to the sender test client: a SenderTestSyncClient on a
 * "sender_test" channel tagged with this device's id. The channel exists from construction, so
 * receivers can be added before connect.
 */
public class SessionManager {

    private static final String TAG = "SessionManager";

    public final SyncChannel syncChannel = new SenderTestSyncClient();

    /**
     * Replaced on every connect call, before the channel is contacted.
     */
    private SyncChannelConfig session;

    /**
     * Connects the channel. params (may be null) are added to the channel options. With retry,
     * a failed connection is tried once more before the failure is reported.
     */
    public void connect(HashMap<String, String> params, final boolean retry,
                        final ConnectionChannel.ConnectionListener listener) {
        session = createConfig(params);
        final String tag = ConfigManager.getInstance().getAppID();

        syncChannel.connect(session, tag, true, new IChannelProvider.IChannelStatusCallback() {
            // Because the retry passes this same object again, the flag survives into the second
            // attempt and limits retries to one. Each connect call builds a new callback, so the
            // count restarts there.
            private boolean retried = false;

            @Override
            public void onConnectionSuccess() {
                listener.onConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError e) {
                if (retry && !retried) {
                    retried = true;
                    Logger.w(TAG, "Connection failed, retrying once: " + e);
                    // Passing this callback again means a second failure finds retried set and
                    // reaches the listener.
                    syncChannel.connect(session, tag, true, this);
                    return;
                }
                listener.onConnectionFailure(e);
            }

            @Override
            public void onDisconnection(BelsarioError e) {
                listener.onDisconnection(e);
            }
        });
    }

    /**
     * The config of the current connection, or null before connect.
     */
    public SyncChannelConfig getSession() {
        return session;
    }

    public void disconnect() {
        syncChannel.disconnect();
    }

    private static SyncChannelConfig createConfig(HashMap<String, String> params) {
        JSONObject info = new JSONObject();
        JSONObject options = new JSONObject();
        try {
            if (params != null) {
                // Example: params {quality=hd} give info with KEY_TYPE set to TYPE_SENDER_TEST and
                // KEY_OPTIONS set to {"quality":"hd"}. With null params, options stays an empty
                // object.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    options.put(entry.getKey(), entry.getValue());
                }
            }
            info.put(SyncChannelConfig.KEY_TYPE, SyncChannelConfig.TYPE_SENDER_TEST);
            info.put(SyncChannelConfig.KEY_OPTIONS, options);
        } catch (JSONException e) {
            Logger.e(TAG, "Could not build sender test channel config: " + e.getMessage());
        }
        SyncChannelConfig config = SyncChannelConfig.deserialize(info);
        // The channel id is set after deserialization, so it is always the device id whatever the
        // params held.
        config.setChannelId(ConfigManager.getInstance().getDeviceID());
        return config;
    }
}
