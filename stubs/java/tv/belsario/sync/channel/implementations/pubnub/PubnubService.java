// Stand-in for the companion SDK's PubNub client (the PubNub cloud messaging service, whose
// library is not part of this build). It connects to nothing: a subscribe reports that no TV
// answered and a publish reports that the message was not delivered, so callers take their
// no-TV path (smart play falls back to playing on the phone).
package tv.belsario.sync.channel.implementations.pubnub;

import org.json.JSONObject;

import tv.belsario.config.api.ChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

public class PubnubService {

    private static final String LOG_TAG = "PubnubService";

    /**
     * Receives the JSON payloads published on a subscribed channel.
     */
    public interface MessageListener {
        void onMessage(JSONObject message);
    }

    private final ChannelConfig mChannelKeys;

    public PubnubService(ChannelConfig channelKeys) {
        this.mChannelKeys = channelKeys;
    }

    public ChannelConfig getChannelKeys() {
        return mChannelKeys;
    }

    public void subscribe(String channelId, MessageListener listener,
                          IChannelProvider.IChannelStatusCallback statusCallback) {
        Logger.w(LOG_TAG, "PubNub is not available; no TV answered on channel " + channelId);
        if (statusCallback != null) {
            statusCallback.onConnectionFailure(
                    BelsarioError.newError("COMMAND_FAILED", "No TV answered on channel " + channelId));
        }
    }

    public void unsubscribe(String channelId) {
        Logger.d(LOG_TAG, "Nothing subscribed on channel " + channelId);
    }

    public void publish(String channelId, JSONObject message, ICommandCallback<Boolean> callback) {
        Logger.w(LOG_TAG, "PubNub is not available; message not delivered on channel " + channelId);
        if (callback != null) {
            callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Message not delivered on channel " + channelId));
        }
    }
}
