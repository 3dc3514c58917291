package tv.belsario.repackaged;

import tv.belsario.api.LayoutsConfig;

public class OverlayLayoutFactory extends LayoutsManager {

    public OverlayLayoutFactory(LayoutsConfig config) {
        super(config);
    }

    /**
     * Returns a FindingDeviceFragment only when the player card layout is OVERLAY. Any other
     * layout, including null, yields null.
     */
    @Override
    public Card createLayout(String mode) {
        LayoutsConfig.CardLayout playerCardLayoutConfig = listener.getPlayerCardLayout();
        if (LayoutsConfig.CardLayout.OVERLAY == playerCardLayoutConfig) {
            return new FindingDeviceFragment();
        }
        return null;
    }
}
