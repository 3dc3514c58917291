/*
 * Carries sync messages as JSON strings on one custom namespace of the cast session held by
 * GoogleCastFacade. connect registers this object as the receiver for the namespace and reports
 * success or failure from the facade's boolean answer. disconnect removes the namespace. send
 * encodes with SyncMessageCodecV1 and passes the string to the facade together with the caller's
 * callback. Incoming strings are parsed, decoded and handed to onReceive.
 */
package tv.belsario.sync.channel.implementations.googlecast;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.logging.LogActionTag;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.codec.SyncMessageCodecV1;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Sync channel over a Google Cast custom message namespace of the current cast session
 * (GoogleCastFacade). Without a cast session the connection fails, as no TV can answer.
 */
public class GoogleCastChannel extends BaseChannel implements Cast.MessageReceivedCallback {

    private static final String LOG_TAG = "GoogleCastChannel";

    /**
     * Fixed per channel. The same string is used to register, send and remove, so it must match
     * the namespace used on the receiving side.
     */
    private final String mNamespace;

    public GoogleCastChannel(String channelID, String namespace) {
        super(channelID);
        this.mNamespace = namespace;
    }

    @Override
    public void connect(IChannelProvider.IChannelStatusCallback channelStatusCallback) {
        super.connect(channelStatusCallback);
        // A false return is reported as COMMAND_FAILED to the status callback, and no success is
        // reported.
        if (GoogleCastFacade.getInstance().addCustomChannel(mNamespace, this)) {
            log(LogActionTag.ActionConnectSuccess.toString(), mNamespace, Logger.TYPE.INFO);
            if (channelStatusCallback != null) {
                channelStatusCallback.onConnectionSuccess();
            }
        } else {
            log(LogActionTag.ActionConnectFailure.toString(), mNamespace, Logger.TYPE.WARN);
            if (channelStatusCallback != null) {
                channelStatusCallback.onConnectionFailure(
                        BelsarioError.newError("COMMAND_FAILED", "No cast session for " + mNamespace));
            }
        }
    }

    @Override
    public void disconnect() {
        super.disconnect();
        GoogleCastFacade.getInstance().removeCustomChannel(mNamespace);
    }

    @Override
    public void send(SyncMessage msg, ICommandCallback<Boolean> callback) {
        super.send(msg, callback);
        try {
            String payload = SyncMessageCodecV1.getInstance().encode(msg).toString();
            // The callback is handed on to the facade. This method calls it itself only when
            // encoding throws.
            GoogleCastFacade.getInstance().sendMessage(mNamespace, payload, callback);
        } catch (JSONException e) {
            log(LogActionTag.ActionDrop.toString(), msg);
            if (callback != null) {
                callback.onFailure(BelsarioError.newError("JSON_ERROR", e.getMessage()));
            }
        }
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        try {
            onReceive(SyncMessageCodecV1.getInstance().decode(new JSONObject(message)));
        } catch (JSONException e) {
            Logger.w(LOG_TAG, "Could not decode message: " + e.getMessage());
        }
    }
}
