package tv.belsario.repackaged;

import tv.belsario.api.LayoutsConfig;

public class OverlayLayoutFactory extends LayoutsManager {

    public OverlayLayoutFactory(LayoutsConfig config) {
        super(config);
    }

    /**
     * Returns a FindingDeviceFragment only when the finding card layout is OVERLAY. Any other
     * layout, including null, yields null.
     */
    @Override
    public Card createLayout(String mode) {
        LayoutsConfig.CardLayout findingCardLayout = listener.getFindingCardLayout();
        if (LayoutsConfig.CardLayout.OVERLAY == findingCardLayout) {
            return new FindingDeviceFragment();
        }
        return null;
    }
}
