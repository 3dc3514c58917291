/*
 * Builds the sync channel for a screen device as a stack of wrapper layers around one transport
 * client. Devices in any category other than CHROMECAST get the default sync client, wrapped by
 * decorate. For CHROMECAST devices, the sync type from ConfigFacade picks the client. The plain
 * GoogleCast type gets only a connection state controller and a position poller, while every other
 * type goes through decorate.
 */
package tv.belsario.repackaged;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.utils.Logger;

public class SyncClientFactory {

    public static final String TAG = "SyncClientFactory";

    public static final int TIMEOUT_SHORT_MS = 6000;
    /**
     * This is the only timeout used in this class, as the 90-second handshake timeout passed to
     * HelloHandshakeExtension.
     */
    public static final int TIMEOUT_MEDIUM_MS = 90000;
    public static final int TIMEOUT_LONG_MS = 120000;
    public static final int TIMEOUT_MAX_MS = 300000;

    private static final String PORTRAIT_INTERSTITIAL_KEY = "full_portrait_image_interstitial";

    @Retention(RetentionPolicy.SOURCE)
    public @interface SyncClientType {
    }


    public static SyncChannel create(ScreenDevice deviceIn, DeviceCategory category) {

        // Is this a full GoogleCast device?
        if (category.equals(DeviceCategory.CHROMECAST)) {
            return createChromecastClient(deviceIn, category);
        }

        DefaultSyncClient defaultSync = new DefaultSyncClient();
        return decorate(defaultSync, deviceIn, category);
    }

    /**
     * Wrapping order from inside out is impl, HelloHandshakeExtension, PlaybackFilterHandler, the
     * optional image selector, EventRoutingExtension, then ConnectionStateController as the
     * outermost layer.
     */
    private static SyncChannel decorate(SyncChannel impl, ScreenDevice deviceIn, DeviceCategory category) {

        HelloHandshakeExtension client = new HelloHandshakeExtension(impl, TIMEOUT_MEDIUM_MS);

        SyncClientExtension layer1 = new PlaybackFilterHandler(client);

        // The image selector layer is added only when the player card layout name from
        // ConfigFacade exactly matches the portrait interstitial key.
        if (PORTRAIT_INTERSTITIAL_KEY.equals(ConfigFacade.getInstance().getPlayerCardLayoutName())) {
            VideoImageSelectorExtension guidSelector = new VideoImageSelectorExtension(layer1, GuidImageUrlCache.getInstance());
            layer1 = guidSelector;
        }

        EventRoutingExtension layer2 = new EventRoutingExtension(layer1);

        ConnectionStateController stateController = new ConnectionStateController(layer2);

        return stateController;
    }

    private static SyncChannel createChromecastClient(ScreenDevice deviceIn, DeviceCategory category) {

        LayoutsConfig.ChromecastSyncType cctype = ConfigFacade.getInstance().getSyncType();

        // equals is called on the constants, so a null sync type matches no branch and ends in the
        // default sync client fallback.
        if (LayoutsConfig.ChromecastSyncType.GOOGLECAST.equals(cctype)) {
            Logger.v(TAG, "Using GC ONLY client for Chromecast");
            GoogleCastClient gcClient = new GoogleCastClient();
            ConnectionStateController stateController = new ConnectionStateController(gcClient);
            // This path skips decorate, so it has no handshake, playback filter or event routing
            // layers. The position poller wraps the state controller rather than sitting inside
            // it.
            return new GCPositionPollerExtension(stateController);
        }
        else if (LayoutsConfig.ChromecastSyncType.GOOGLECAST_CUSTOM_CHANNEL.equals(cctype)) {
            Logger.v(TAG, "Using GC WITH CUSTOM CHANNEL client for Chromecast");
            GoogleCastChannelClient gcChannelClient = new GoogleCastChannelClient();
            return decorate(gcChannelClient, deviceIn, category);
        }
        else if (LayoutsConfig.ChromecastSyncType.HYBRID.equals(cctype)) {
            Logger.v(TAG, "Using HYBRID client for Chromecast");
            GoogleCastSyncClient gcSyncClient = new GoogleCastSyncClient();
            return decorate(gcSyncClient, deviceIn, category);
        }
        // Fallback
        else {
            Logger.v(TAG, "Using SYNC ONLY for Chromecast");
            final DefaultSyncClient syncClient = new DefaultSyncClient();
            return decorate(syncClient, deviceIn, category);
        }

    }
}
