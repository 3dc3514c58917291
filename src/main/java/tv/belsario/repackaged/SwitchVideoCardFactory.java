/*
 * Chooses the switch-video card: each createLayout call reads the switch-video card type from the
 * layouts config, ignores its string argument, and returns a new styleable or plain fragment.
 */
package tv.belsario.repackaged;

import tv.belsario.api.LayoutsConfig;

public class SwitchVideoCardFactory extends LayoutsManager {
    public SwitchVideoCardFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public Card createLayout(String str) {
        // Only the STYLEABLE type gets StyleableSwitchVideoFragment. Any other value, including null, gets
        // SwitchVideoFragment.
        if (LayoutsConfig.CardType.STYLEABLE.equals(this.layoutsConfig.getSwitchVideoCardType())) {
            return new StyleableSwitchVideoFragment();
        }
        return new SwitchVideoFragment();
    }
}
