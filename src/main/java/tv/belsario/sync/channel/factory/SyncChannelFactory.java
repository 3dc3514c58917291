/*
 * Chooses a BaseChannel implementation from the config's channel type. PubNub channels get a
 * service from PubnubServiceFactory, built from the keys in the config options. Both Google Cast
 * types get a GoogleCastChannel on the namespace option or on the default. Any other type gets an
 * UnavailableChannel. Every channel receives the config's channel id.
 */
package tv.belsario.sync.channel.factory;

import tv.belsario.config.api.ChannelConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.extensions.SenderSessionExtension;
import tv.belsario.sync.channel.implementations.UnavailableChannel;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastChannel;
import tv.belsario.sync.channel.implementations.pubnub.PubnubChannel;
import tv.belsario.sync.channel.implementations.pubnub.PubnubServiceFactory;
import tv.belsario.utils.Logger;

/**
 * Creates the sync channel a SyncChannelConfig describes. Every channel is wrapped in a
 * SenderSessionExtension, so the messages it sends carry the sender session info. A type this SDK
 * cannot open gives a channel whose connection fails.
 */
public final class SyncChannelFactory {

    private static final String TAG = "SyncChannelFactory";

    /**
     * Option naming the Google Cast custom message namespace; the default is used when absent.
     */
    public static final String OPTION_NAMESPACE = "namespace";
    public static final String DEFAULT_GOOGLE_CAST_NAMESPACE = "urn:x-cast:tv.belsario.sync";

    private SyncChannelFactory() {}

    public static BaseChannel create(SyncChannelConfig channelConfig) {
        String channelId = channelConfig.getChannelId();
        String type = channelConfig.getChannelType();
        BaseChannel channel;

        // The constant is the receiver of equals, so a null type falls through to the unavailable
        // branch instead of throwing.
        if (SyncChannelConfig.TYPE_PUBNUB.equals(type)) {
            ChannelConfig keys = ChannelConfig.fromOptions(channelConfig.getOptions());
            channel = new PubnubChannel(channelId, PubnubServiceFactory.getOrCreateService(keys));
        } else if (SyncChannelConfig.TYPE_GOOGLE_CAST.equals(type)
                || SyncChannelConfig.TYPE_GOOGLE_CAST_TV.equals(type)) {
            // Any non-null option is used through toString, so a non-string value becomes its
            // string form. A missing option falls back to DEFAULT_GOOGLE_CAST_NAMESPACE.
            Object namespace = channelConfig.getOptions().get(OPTION_NAMESPACE);
            channel = new GoogleCastChannel(channelId,
                    namespace != null ? namespace.toString() : DEFAULT_GOOGLE_CAST_NAMESPACE);
        } else {
            Logger.w(TAG, "No channel available for type " + type);
            channel = new UnavailableChannel(channelId, type);
        }

        Logger.d(TAG, String.format("Created %s channel %s", type, channelId));
        return new SenderSessionExtension(channel);
    }
}
