/*
 * Builds the first-time help card, choosing its class from the card type held in the inherited
 * layouts config.
 */
package tv.belsario.repackaged;

import tv.belsario.api.LayoutsConfig;

public class FirstTimeHelpCardFactory extends LayoutsManager {
    public FirstTimeHelpCardFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public Card createLayout(String viewKey) {
        LayoutsConfig.CardType cardType = layoutsConfig.getFirstTimeHelpCardType();
        // Any other card type, null included, yields the plain fragment, and viewKey is never
        // read.
        if(LayoutsConfig.CardType.STYLEABLE.equals(cardType)) {
            return new StyleableFirstTimeHelpFragment();
        } else {
            return new FirstTimeHelpFragment();
        }
    }
}
