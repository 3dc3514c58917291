/*
 * Maps card contract names to layout factories. The constructor registers one factory per
 * contract, initialize hands all of them the UI settings, and createInstance finds the factory by
 * name and asks it for a new card. The map is filled only in the constructor, so a contract left
 * out there always yields null.
 */
package tv.belsario.repackaged;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.utils.Logger;

/**
 * Creates the SDK's cards. Each card contract (the interface the card stack asks for, by class
 * name) has a layout factory that picks the concrete card from the layouts config and the UI
 * settings. A contract with no factory gives null, which the card stack treats as "not shown".
 */
public class UiConfigManager {

    private static final String LOG_TAG = "UiConfigManager";

    private final LayoutsConfig layoutsConfig;
    /**
     * Keyed by Class.getName, so a nested contract such as PlayerCardContract.Presenter is found
     * only under its binary name, with a dollar sign between the outer and inner names.
     */
    private final Map<String, LayoutsManager> factories = new HashMap<>();

    public UiConfigManager(LayoutsConfig layoutsConfig) {
        this.layoutsConfig = layoutsConfig;
        // All factories share the same layouts config object.
        factories.put(DiagnosticsContract.PresenterProvider.class.getName(), new CardViewFactory(layoutsConfig));
        factories.put(PlayerCardContract.Presenter.class.getName(), new SwitchVideoCardFactory(layoutsConfig));
        factories.put(VideoPlayerTypes.PlayerHolder.class.getName(), new InterstitialLayoutFactory(layoutsConfig));
        factories.put(PairingContract.PairingCardView.class.getName(), new LayoutProviderFactory(layoutsConfig));
        factories.put(CastIntroductionContract.DeviceCacheListener.class.getName(), new CastIntroductionCardFactory(layoutsConfig));
        factories.put(ScreenContract.Presenter.class.getName(), new OverlayLayoutFactory(layoutsConfig));
        factories.put(VideoPlaybackContract.PlaybackPresenter.class.getName(), new PlayerCardFactory(layoutsConfig));
        factories.put(ListenerContracts.DeviceListenerRegistry.class.getName(), new FirstTimeHelpCardFactory(layoutsConfig));
        factories.put(PlayerContracts.PlayerController.class.getName(), new DeviceSelectionCardFactory(layoutsConfig));
        factories.put(PlaybackControl.PlaybackController.class.getName(), new ScreenControllerFactory(layoutsConfig));
        factories.put(VideoTrackContract.VideoTrackHost.class.getName(), new DefaultCardFactory(layoutsConfig));
        factories.put(ConnectionContract.ConnectionHandler.class.getName(), new OverlayCardFactory(layoutsConfig));
    }

    /**
     * Hands the UI settings to every factory; they read them when a card is created.
     */
    public void initialize(LayoutSettings settings) {
        for (LayoutsManager factory : factories.values()) {
            // Each factory receives the settings through setListener; HashMap order means they
            // receive them in no fixed order.
            factory.setListener(settings);
        }
    }

    /**
     * Returns a new card for the contract named className, or null when none is configured.
     */
    public Card createInstance(String className) {
        LayoutsManager factory = factories.get(className);
        if (factory == null) {
            Logger.w(LOG_TAG, "No card configured for " + className);
            return null;
        }
        // The contract name is passed on as the factory's argument; SwitchVideoCardFactory, for
        // one, ignores it.
        return factory.createLayout(className);
    }
}
