/*
 * Layout factory for the cast introduction card, built on LayoutsManager.
 */
package tv.belsario.repackaged;

import tv.belsario.api.LayoutsConfig;

public class CastIntroductionCardFactory extends LayoutsManager {


    public CastIntroductionCardFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    /**
     * Only the OVERLAY card layout gets a CastIntroductionFragment; every other layout returns
     * null.
     */
    @Override
    public Card createLayout(String layoutName) {
        // layoutName is never read. The card is chosen only by the cast introduction layout that
        // the listener reports, so every call with the same listener state gives the same answer.
        LayoutsConfig.CardLayout cardLayout = listener.getCastIntroductionCardLayout();

        if (LayoutsConfig.CardLayout.OVERLAY == cardLayout) {
            return new CastIntroductionFragment();
        }

        return null;
    }
}
