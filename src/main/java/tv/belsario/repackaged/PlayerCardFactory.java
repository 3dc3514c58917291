package tv.belsario.repackaged;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.utils.Logger;

public class PlayerCardFactory extends LayoutsManager {
    private static final String DEFAULT_LAYOUT_NAME = "default_interstitial";
    private static final String FULL_PORTRAIT_LAYOUT_NAME = "full_portrait_image_interstitial";

    private static final String TAG = "PlayerCardFactory";

    public PlayerCardFactory(LayoutsConfig config) {
        super(config);
    }

    /*
     * Creates the player card for the configured layout.
     */
    public Card createLayout(String layoutName) {
        Card result = null;
        Logger.d(TAG, "create invoked with layout config = " + ConfigFacade.getInstance().getPlayerCardLayoutName());

        // The choice uses the layout name from ConfigFacade, not the layoutName argument. Only
        // full_portrait_image_interstitial gives PlayerCardFragmentV3, and any other or null name
        // gives PlayerCardFragment.
        if (FULL_PORTRAIT_LAYOUT_NAME.equals(ConfigFacade.getInstance().getPlayerCardLayoutName())) {
            Logger.d(TAG, "return V3 player card");
            result = new PlayerCardFragmentV3();
        } else {
            Logger.d(TAG, "return V2 player card");
            result = new PlayerCardFragment();
        }

        return result;
    }
}
