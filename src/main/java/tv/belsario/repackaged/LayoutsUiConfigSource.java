/*
 * Serves UI settings to the UI config API by forwarding to a LayoutsConfig: smart play, device
 * selection card, first-time help, local playback and Chromecast sync settings come from the
 * config, and every other setting comes from the LayoutSettings handed to the superclass. Each
 * getter returns the config value exactly as it gets it, without caching, defaults or conversion.
 */
package tv.belsario.repackaged;

import tv.belsario.api.LayoutsConfig;

public final class LayoutsUiConfigSource extends DelegatingUiConfig {

    /**
     * Held for the wrapper's lifetime; every overridden getter dereferences it, so a null config
     * makes each of them throw NullPointerException.
     */
    private final LayoutsConfig config;

    /**
     * Each override reads the LayoutsConfig on every call, so changes to it show without
     * rebuilding the wrapper. Anything not overridden comes from DelegatingUiConfig.
     */
    public LayoutsUiConfigSource(LayoutSettings settings, LayoutsConfig config) {
        super(settings);
        this.config = config;
    }

    @Override
    public boolean isSmartPlayPersistedAcrossSessions() {
        return config.shouldPersistSmartPlayAcrossSessions();
    }

    @Override
    public boolean isSmartPlayRepeatedUntilDeviceSelected() {
        return config.shouldRepeatSmartPlayUntilUserSelectsDevice();
    }
    
    @Override
    public boolean isDeviceSelectionShownOnSmartNotification() {
        return config.shouldShowDeviceSelectionCardOnSmartNotification();
    }
    
    @Override
    public boolean isFirstTimeHelpShown() {
        return config.shouldShowFirstTimeUserHelpCard();
    }

    @Override
    public int getSmartPlayCardFrequency() {
        // Returns the smart play card frequency unchanged; no unit conversion happens here.
        return config.getSmartPlayCardFrequency();
    }

    @Override
    public boolean isSwitchVideoShownOnSmartPlay() {
        return config.shouldShowSwitchVideoCard();
    }
    
    @Override
    public boolean isSmartPlayPlayOnLocalDeviceEnabled() {
        return config.shouldSmartPlayInvokePlayOnLocalDevice();
    }

    /**
     * Each boolean override maps one config flag to one UI flag under a different name; the value
     * itself passes through as it is.
     */
    @Override
    public boolean isPlayOnPhoneOnDisconnect() {
        return config.shouldPlayOnPhoneOnDisconnect();
    }

    /**
     * The enum is LayoutsConfig's own type, so callers see the same constant the config returns.
     */
    @Override
    public LayoutsConfig.ChromecastSyncType getSyncType() {
        return config.getChromecastSyncType();
    }

    @Override
    public boolean isDeviceSelectionShownOnDeepLink() {
        return config.shouldShowDeviceSelectionCardOnDeepLink();
    }

    @Override
    public boolean isSyncReconnectEnabled() {
        return config.shouldSyncReconnect();
    }

}
