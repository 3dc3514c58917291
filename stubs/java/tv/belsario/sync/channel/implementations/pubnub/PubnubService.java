// Stand-in for the companion SDK's PubNub client (the PubNub cloud messaging service, whose
// library is not part of this build). The PubNub network is modelled in this process: a subscribe
// joins a channel (connecting succeeds, as PubNub's does, whoever else is there), and a publish
// reaches the listeners that other clients have on that channel, in order, off the caller's thread.
// With no TV app on the channel nothing answers, so callers take their no-TV path. A TV's side
// (standin.tv.TvApp) is another client: it subscribes with the stand-in's wildcard channel "*",
// which receives what is published on any channel (PubNub's own wildcards take a prefix, "a.*").
package tv.belsario.sync.channel.implementations.pubnub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.belsario.config.api.ChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

public class PubnubService {

    private static final String LOG_TAG = "PubnubService";

    /** The stand-in's wildcard: a subscription on it receives what is published on any channel. */
    public static final String ALL_CHANNELS = "*";

    /**
     * Receives the JSON payloads published on a subscribed channel.
     */
    public interface MessageListener {
        void onMessage(JSONObject message);
    }

    /** A listener that is also told the channel a message came on (for wildcard subscriptions). */
    public interface ChannelMessageListener extends MessageListener {
        void onMessage(String channelId, JSONObject message);

        @Override
        default void onMessage(JSONObject message) {
            onMessage(null, message);
        }
    }

    /** A listener on a channel, with the client that subscribed it. */
    private static final class Subscription {
        final PubnubService client;
        final MessageListener listener;

        Subscription(PubnubService client, MessageListener listener) {
            this.client = client;
            this.listener = listener;
        }
    }

    /** The network: channel name -> its subscriptions. */
    private static final Map<String, List<Subscription>> CHANNELS = new ConcurrentHashMap<>();

    /** Deliveries run one at a time, in publish order, as PubNub's subscribe loop hands them over. */
    private static final ExecutorService DELIVERY = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "standin-pubnub");
        t.setDaemon(true);
        return t;
    });

    private final ChannelConfig mChannelKeys;

    public PubnubService(ChannelConfig channelKeys) {
        this.mChannelKeys = channelKeys;
    }

    public ChannelConfig getChannelKeys() {
        return mChannelKeys;
    }

    public void subscribe(String channelId, MessageListener listener,
                          IChannelProvider.IChannelStatusCallback statusCallback) {
        List<Subscription> subs = CHANNELS.computeIfAbsent(channelId, k -> new CopyOnWriteArrayList<>());
        subs.removeIf(s -> s.client == this && s.listener == listener);
        subs.add(new Subscription(this, listener));
        Logger.d(LOG_TAG, "Subscribed to channel '" + channelId + "'");
        if (statusCallback != null) {
            statusCallback.onConnectionSuccess();
        }
    }

    public void unsubscribe(String channelId) {
        List<Subscription> subs = CHANNELS.get(channelId);
        if (subs != null) {
            subs.removeIf(s -> s.client == this);
        }
        Logger.d(LOG_TAG, "Unsubscribed from channel '" + channelId + "'");
    }

    public void publish(String channelId, JSONObject message, ICommandCallback<Boolean> callback) {
        final String payload = message.toString();
        List<Subscription> receivers = new ArrayList<>();
        for (Map.Entry<String, List<Subscription>> e : CHANNELS.entrySet()) {
            if (e.getKey().equals(channelId) || (e.getKey().equals(ALL_CHANNELS) && !channelId.equals(ALL_CHANNELS))) {
                for (Subscription s : e.getValue()) {
                    if (s.client != this) receivers.add(s);
                }
            }
        }
        Logger.d(LOG_TAG, "Published on channel '" + channelId + "' to " + receivers.size() + " listener(s)");
        DELIVERY.execute(() -> {
            for (Subscription s : receivers) {
                try {
                    if (s.listener instanceof ChannelMessageListener) {
                        ((ChannelMessageListener) s.listener).onMessage(channelId, new JSONObject(payload));
                    } else {
                        s.listener.onMessage(new JSONObject(payload));
                    }
                } catch (JSONException | RuntimeException e) {
                    Logger.w(LOG_TAG, "Delivery failed on channel '" + channelId + "': " + e);
                }
            }
        });
        if (callback != null) {
            callback.onSuccess(true);
        }
    }
}
