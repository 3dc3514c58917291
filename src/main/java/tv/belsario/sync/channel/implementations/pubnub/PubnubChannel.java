/*
 * Maps BaseChannel operations onto a PubnubService, using the channel id as the PubNub channel
 * name. connect subscribes with this object as the listener and hands the status callback to the
 * service, so the service reports the outcome. disconnect unsubscribes by name, send publishes the
 * encoded JSON, and onMessage decodes each incoming object for onReceive.
 */
package tv.belsario.sync.channel.implementations.pubnub;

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
 * Sync channel over a PubNub channel named by the channel id. Messages are encoded with
 * SyncMessageCodecV1 and published through the shared PubnubService for the channel's keys.
 */
public class PubnubChannel extends BaseChannel implements PubnubService.MessageListener {

    private static final String LOG_TAG = "PubnubChannel";

    private final PubnubService mService;

    public PubnubChannel(String channelID, PubnubService service) {
        super(channelID);
        this.mService = service;
    }

    @Override
    public void connect(IChannelProvider.IChannelStatusCallback channelStatusCallback) {
        super.connect(channelStatusCallback);
        // Nothing is reported here; the status callback is only handed on to subscribe.
        mService.subscribe(getChannelID(), this, channelStatusCallback);
    }

    @Override
    public void disconnect() {
        super.disconnect();
        mService.unsubscribe(getChannelID());
    }

    @Override
    public void send(SyncMessage msg, ICommandCallback<Boolean> callback) {
        // super.send is called before encoding, so it runs even for a message that then fails to
        // encode and is dropped.
        super.send(msg, callback);
        try {
            mService.publish(getChannelID(), SyncMessageCodecV1.getInstance().encode(msg), callback);
        } catch (JSONException e) {
            log(LogActionTag.ActionDrop.toString(), msg);
            if (callback != null) {
                callback.onFailure(BelsarioError.newError("JSON_ERROR", e.getMessage()));
            }
        }
    }

    @Override
    public void onMessage(JSONObject message) {
        try {
            // A message that fails to decode is logged and dropped, with no onReceive call.
            onReceive(SyncMessageCodecV1.getInstance().decode(message));
        } catch (JSONException e) {
            Logger.w(LOG_TAG, "Could not decode message: " + e.getMessage());
        }
    }
}
