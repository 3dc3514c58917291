/*
 * Chooses the app-install card layout from configuration: a configured name of "interstitial_v2"
 * gives AppInstallFragmentV2, and anything else gives AppInstallFragment, whatever id is passed.
 */
package tv.belsario.repackaged;

import tv.belsario.api.LayoutsConfig;

public class InterstitialLayoutFactory extends LayoutsManager {
    private static final String LAYOUT_V1 = "interstitial_v1";
    private static final String LAYOUT_V2 = "interstitial_v2";

    public InterstitialLayoutFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public Card createLayout(String id) {
        if (LAYOUT_V2.equals(ConfigFacade.getInstance().getAppInstallCardLayoutName())) {
            return new AppInstallFragmentV2();
        } else {
            return new AppInstallFragment();
        }
    }
}
