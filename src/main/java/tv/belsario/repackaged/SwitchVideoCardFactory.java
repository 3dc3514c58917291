package tv.belsario.repackaged;

import tv.belsario.api.LayoutsConfig;

public class SwitchVideoCardFactory extends LayoutsManager {
    public SwitchVideoCardFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public Card createLayout(String str) {
        // Only the STYLEABLE type gets SwitchVideoFragment. Any other value, including null, gets
        // SwitchVideoFragment2.
        if (LayoutsConfig.CardType.STYLEABLE.equals(this.layoutsConfig.getSwitchVideoCardType())) {
            return new SwitchVideoFragment();
        }
        return new SwitchVideoFragment2();
    }
}
