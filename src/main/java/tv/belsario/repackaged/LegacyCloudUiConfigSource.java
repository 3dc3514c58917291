/*
 * Lets values from the cloud UIConfig override the inherited behaviour and timing settings. Each
 * override first takes the superclass value as the default, then fetches UIConfig from
 * ConfigManager afresh on that call. Only when the config loads and reports the matching has-field
 * does its value replace the default. If the config store is not ready the default is returned, so
 * every getter still yields a value.
 */
package tv.belsario.repackaged;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.utils.Logger;

public final class LegacyCloudUiConfigSource extends DelegatingUiConfig {

    private static final String LOG_TAG = "LegacyCloudUiConfigSource";

    /**
     * Queried on every getter call; nothing it returns is cached in this class.
     */
    private final ConfigManager configManager;

    public LegacyCloudUiConfigSource(LayoutSettings overrideConfig, ConfigManager configManager) {
        super(overrideConfig);
        this.configManager = configManager;
    }

    /**
     * Turns ConfigDBException into null, which every caller treats as keep-the-default; other
     * exceptions are not caught here.
     */
    private UIConfig loadUiConfig() {
        try {
            return configManager.getUIConfig();
        } catch (ConfigDBException e) {
            Logger.w(LOG_TAG, "UI Config not ready");
            return null;
        }
    }

    @Override
    public boolean isSmartPlayPersistedAcrossSessions() {
        // The superclass is asked first even when the cloud value ends up replacing it.
        boolean shouldShow = super.isSmartPlayPersistedAcrossSessions();

        // Loading on each call means a config that becomes ready later is picked up by the next
        // call without rebuilding this object.
        UIConfig uiConfig = loadUiConfig();

        if (uiConfig != null) {
            // Both checks matter: a loaded config may still leave this field unset, and then the
            // superclass default stands.
            if (uiConfig.hasShouldPersistSmartPlayAcrossSessions()) {
                shouldShow = uiConfig.shouldPersistSmartPlayAcrossSessions();
            }
        }

        return shouldShow;
    }

    @Override
    public boolean isSmartPlayRepeatedUntilDeviceSelected() {
        boolean shouldShow = super.isSmartPlayRepeatedUntilDeviceSelected();

        UIConfig uiConfig = loadUiConfig();

        if (uiConfig != null) {
            if (uiConfig.hasShouldRepeatSmartPlayUntilUserSelectsDevice()) {
                shouldShow = uiConfig.shouldRepeatSmartPlayUntilUserSelectsDevice();
            }
        }

        return shouldShow;
    }

    @Override
    public boolean isDeviceSelectionShownOnSmartNotification() {
        boolean shouldShow = super.isDeviceSelectionShownOnSmartNotification();

        UIConfig uiConfig = loadUiConfig();

        if (uiConfig != null) {
            if (uiConfig.hasShouldShowDeviceSelectionCardOnSmartNotification()) {
                shouldShow = uiConfig.shouldShowDeviceSelectionCardOnSmartNotification();
            }
        }

        return shouldShow;
    }

    @Override
    public boolean isFirstTimeHelpShown() {
        boolean shouldShow = super.isFirstTimeHelpShown();

        UIConfig uiConfig = loadUiConfig();

        if (uiConfig != null) {
            if (uiConfig.hasShouldShowFirstTimeUserHelp()) {
                shouldShow = uiConfig.shouldShowFirstTimeUserHelpCard();
            }
        }

        return shouldShow;
    }

    /**
     * For example, a superclass value of 5000 and a config whose card frequency is 3000 yield
     * 3000; if the config lacks the field or fails to load, 5000 is returned unchanged.
     */
    @Override
    public int getSmartPlayCardFrequency() {

        int delayMillis = super.getSmartPlayCardFrequency();

        UIConfig uiConfig = loadUiConfig();

        if (uiConfig != null) {
            if (uiConfig.hasSmartPlayCardFrequency()) {
                delayMillis = uiConfig.getSmartPlayCardFrequency();
            }
        }

        return delayMillis;
    }

    @Override
    public boolean isSwitchVideoShownOnSmartPlay() {
        boolean shouldShow = super.isSwitchVideoShownOnSmartPlay();

        UIConfig uiConfig = loadUiConfig();

        if (uiConfig != null) {
            if (uiConfig.hasShouldShowSwitchVideoCard()) {
                shouldShow = uiConfig.shouldShowSwitchVideoCard();
            }
        }

        return shouldShow;
    }

    @Override
    public boolean isSmartPlayPlayOnLocalDeviceEnabled() {
        boolean shouldShow = super.isSmartPlayPlayOnLocalDeviceEnabled();

        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            if (uiConfig.hasShouldSmartPlayInvokePlayOnLocalDevice()) {
                shouldShow = uiConfig.shouldSmartPlayInvokePlayOnLocalDevice();
            }
        }

        return shouldShow;
    }

    @Override
    public boolean isPlayOnPhoneOnDisconnect() {
        // Stays at the superclass value unless the loaded config explicitly sets
        // play-on-phone-on-disconnect.
        boolean shouldShow = super.isPlayOnPhoneOnDisconnect();

        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            if (uiConfig.hasShouldPlayOnPhoneOnDisconnect()) {
                shouldShow = uiConfig.shouldPlayOnPhoneOnDisconnect();
            }
        }

        return shouldShow;
    }

    @Override
    public boolean isDeviceSelectionShownOnDeepLink() {
        boolean shouldShow = super.isDeviceSelectionShownOnDeepLink();

        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            if (uiConfig.hasShouldShowDeviceSelectionCardOnDeepLink()) {
                shouldShow = uiConfig.shouldShowDeviceSelectionCardOnDeepLink();
            }
        }

        return shouldShow;
    }

    @Override
    public boolean isSyncReconnectEnabled() {
        boolean shouldShow = super.isSyncReconnectEnabled();

        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            if (uiConfig.hasShouldSyncReconnect()) {
                shouldShow = uiConfig.shouldSyncReconnect();
            }
        }

        return shouldShow;
    }
}
