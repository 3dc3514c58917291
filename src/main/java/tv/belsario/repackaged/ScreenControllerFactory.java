package tv.belsario.repackaged;

import tv.belsario.api.LayoutsConfig;

public class ScreenControllerFactory extends LayoutsManager {

    public ScreenControllerFactory(LayoutsConfig config) {
        super(config);
    }

    /**
     * layoutType is ignored; every call returns a new PIN entry screen, the pairing card
     * (PlaybackControl.PlaybackController).
     */
    @Override
    public Card createLayout(String layoutType) {
        return new PinEntryScreen();
    }
}
