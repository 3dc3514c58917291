/*
 * Settings are resolved field by field: the UI config read through ConfigManager wins whenever it
 * has the field set, and the local layouts from UiConfigRegistry answer otherwise. One lazily
 * created instance is shared, and it holds no state, so each getter reads both sources again on
 * every call. The Chromecast sync type instead comes from the Chromecast device-type config,
 * falling back to the layouts value when that config is absent, has no sync method or names an
 * unknown one.
 */
package tv.belsario.repackaged;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.utils.Logger;

/**
 * Use this class to get values from the layouts config parameters that are used within
 * the library. It looks for higher priority values received from the cloud,
 * if present else uses local layouts values.
 */
public class LayoutsConfigWrapper {

    private static final String TAG = "LayoutsConfigWrapper";

    private static LayoutsConfigWrapper instance;
    private final static Object lock = new Object();

    /**
     * Double-checked creation: the lock is taken only while instance is still null, and the second
     * check stops two threads that both saw null from creating two instances.
     */
    public static LayoutsConfigWrapper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LayoutsConfigWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * Loads cloud UI Config
     *
     * @return Return config object if available from cloud, else null is returned.
     */
    private UIConfig loadUiConfig() {
        // A ConfigDBException is logged and mapped to null, which every getter treats as no cloud
        // config.
        UIConfig config = null;
        try {
            config = ConfigManager.getInstance().getUIConfig();
        } catch (ConfigDBException e) {
            Logger.w(TAG, "UI cloud config not available");
        }
        return config;
    }

    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // Looks up the Chromecast device type by its own type name to reach its screen device
        // config, which may be null.
        ScreenDeviceConfig config = DeviceType.fromTypeName(DeviceType.CHROMECAST.typeName).getScreenDeviceConfig();
        if (config != null && config.hasSyncMethod()) {
            // ofType throws IllegalArgumentException for a sync method it does not know; that is
            // logged and the layouts value is used instead.
            try {
                return LayoutsConfig.ChromecastSyncType.ofType(config.getSyncMethod());
            } catch (IllegalArgumentException e) {
                Logger.e(TAG, "getChromecastSyncType(): " + e);
            }
        }
        return UiConfigRegistry.getLayouts().getChromecastSyncType();
    }

    public int getSmartPlayCardFrequency() {
        int value;
        // loadUiConfig can run up to three times here, each a fresh ConfigManager read. Example:
        // cloud config present with a frequency of 3 returns 3; config present without the field,
        // or absent, returns the layouts frequency.
        if (loadUiConfig() != null && loadUiConfig().hasSmartPlayCardFrequency()) {
            value = loadUiConfig().getSmartPlayCardFrequency();
        } else {
            value = UiConfigRegistry.getLayouts().getSmartPlayCardFrequency();
        }
        return value;
    }

    public boolean shouldPersistSmartPlay() {
        // The initial false is always overwritten by one of the two branches.
        boolean value = false;
        if (loadUiConfig() != null && loadUiConfig().hasShouldPersistSmartPlayAcrossSessions()) {
            value = loadUiConfig().shouldPersistSmartPlayAcrossSessions();
        } else {
            value = UiConfigRegistry.getLayouts().shouldPersistSmartPlayAcrossSessions();
        }
        return value;
    }

    public boolean shouldPlayOnPhoneOnDisconnect() {
        boolean value = false;
        // Only presence is checked, so a cloud value of false still wins over a local true.
        if (loadUiConfig() != null && loadUiConfig().hasShouldPlayOnPhoneOnDisconnect()) {
            value = loadUiConfig().shouldPlayOnPhoneOnDisconnect();
        } else {
            value = UiConfigRegistry.getLayouts().shouldPlayOnPhoneOnDisconnect();
        }
        return value;
    }

    public boolean shouldRepeatSmartPlay() {
        boolean value = false;
        if (loadUiConfig() != null && loadUiConfig().hasShouldRepeatSmartPlayUntilUserSelectsDevice()) {
            value = loadUiConfig().shouldRepeatSmartPlayUntilUserSelectsDevice();
        } else {
            value = UiConfigRegistry.getLayouts().shouldRepeatSmartPlayUntilUserSelectsDevice();
        }
        return value;
    }

    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        boolean value = false;
        if (loadUiConfig() != null && loadUiConfig().hasShouldShowDeviceSelectionCardOnDeepLink()) {
            value = loadUiConfig().shouldShowDeviceSelectionCardOnDeepLink();
        } else {
            value = UiConfigRegistry.getLayouts().shouldShowDeviceSelectionCardOnDeepLink();
        }
        return value;
    }

    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        boolean value = false;
        if (loadUiConfig() != null && loadUiConfig().hasShouldShowDeviceSelectionCardOnSmartNotification()) {
            value = loadUiConfig().shouldShowDeviceSelectionCardOnSmartNotification();
        } else {
            value = UiConfigRegistry.getLayouts().shouldShowDeviceSelectionCardOnSmartNotification();
        }
        return value;
    }

    public boolean shouldShowFirstTimeUserHelp() {
        boolean value = false;
        if (loadUiConfig() != null && loadUiConfig().hasShouldShowFirstTimeUserHelp()) {
            value = loadUiConfig().shouldShowFirstTimeUserHelpCard();
        } else {
            value = UiConfigRegistry.getLayouts().shouldShowFirstTimeUserHelpCard();
        }
        return value;
    }

    public boolean shouldShowSwitchVideoCard() {
        boolean value = false;
        // When the cloud config cannot be read, the first loadUiConfig returns null and
        // short-circuits the condition, so one warning is logged per call.
        if (loadUiConfig() != null && loadUiConfig().hasShouldShowSwitchVideoCard()) {
            value = loadUiConfig().shouldShowSwitchVideoCard();
        } else {
            value = UiConfigRegistry.getLayouts().shouldShowSwitchVideoCard();
        }
        return value;
    }

    public boolean shouldShowTroubleshootingCards() {
        boolean value = false;
        if (loadUiConfig() != null && loadUiConfig().hasShouldShowTroubleshootingCards()) {
            value = loadUiConfig().shouldShowTroubleshootingCards();
        } else {
            value = UiConfigRegistry.getLayouts().shouldShowTroubleshootingCards();
        }
        return value;
    }

    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        boolean value = false;
        if (loadUiConfig() != null && loadUiConfig().hasShouldSmartPlayInvokePlayOnLocalDevice()) {
            value = loadUiConfig().shouldSmartPlayInvokePlayOnLocalDevice();
        } else {
            value = UiConfigRegistry.getLayouts().shouldSmartPlayInvokePlayOnLocalDevice();
        }
        return value;
    }

    public boolean shouldSyncReconnect() {
        boolean value = false;
        if (loadUiConfig() != null && loadUiConfig().hasShouldSyncReconnect()) {
            // Example: a cloud config with shouldSyncReconnect set to true returns true even when
            // the layouts say false.
            value = loadUiConfig().shouldSyncReconnect();
        } else {
            value = UiConfigRegistry.getLayouts().shouldSyncReconnect();
        }
        return value;
    }
}
