package tv.belsario.repackaged;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.utils.Logger;

/**
 * Chooses the device selection card depending on whether a video was requested
 * and on the configured card layouts
 */

public class DeviceSelectionCardFactory extends LayoutsManager {

    public DeviceSelectionCardFactory(LayoutsConfig config) {
        super(config);
    }

    /**
     * friendlyName plays no part in choosing the card.
     */
    @Override
    public Card createLayout(String friendlyName) {
        // Without a requested video a cast-button card is returned. With one, a smart-play card is
        // returned.
        if (CurrentVideoModel.getInstance().getRequestedVideo() == null) {
            // Any cast icon card layout other than OVERLAY gets the non-overlay fragment.
            if (listener.getCastIconCardLayout() == LayoutsConfig.CardLayout.OVERLAY) {
                Logger.i("DeviceSelectionCard", "CastButtonDeviceSelectionCardOverlayFragment");
                return new CastButtonDeviceSelectionCardOverlayFragment();
            } else {
                Logger.i("DeviceSelectionCard","CastButtonDeviceSelectionCardFragment");
                return new DeviceSelectionFragment();
            }
        } else {
            // Only INTERSTITIAL gives SmartPlayDeviceSelectionFragment. Every other smart play card layout gets
            // the overlay card.
            if(listener.getSmartPlayCardLayout() == LayoutsConfig.CardLayout.INTERSTITIAL) {
                Logger.i("DeviceSelectionCard", "SmartPlayDeviceSelectionCardFragment");
                return new SmartPlayDeviceSelectionFragment();
            } else {
                Logger.i("DeviceSelectionCard", "SmartPlayDeviceSelectionCardOverlayFragment");
                return new SmartPlayDeviceSelectionCardOverlayFragment();
            }
        }

    }
}
