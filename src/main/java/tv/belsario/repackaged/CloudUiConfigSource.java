/*
 * Answers every UI setting query with a value from the ConfigManager's UIConfig when one can be
 * fetched, and otherwise with the default held by the superclass. Each getter first takes the
 * superclass answer. It then walks one card section or one flow section of the UIConfig to a
 * single entry. Most getters pass that default to getValueOrDefault, while the CardLayout getters
 * parse a type string with ofType and keep the default if the string is null or rejected.
 * getSyncType reads a ScreenDeviceConfig instead. Apart from the ConfigManager reference the class
 * keeps no state, so nothing is cached and no call order is needed.
 */
package tv.belsario.repackaged;

import org.json.JSONObject;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.utils.Logger;

/**
 * Every override below calls its super method before anything else, so the default LayoutSettings
 * given to the constructor always supplies the fallback, even when the config answers.
 */
public class CloudUiConfigSource extends DelegatingUiConfig {

    /**
     * Log tag used by the not-ready warning, the layout parse warnings and the sync-type error
     * messages.
     */
    private static final String TAG = "CloudUiConfigSource";

    /**
     * Supplies both UIConfig and ScreenDeviceConfig, and is asked again on every getter call, so a
     * value can change between two calls once the config becomes available.
     */
    private final ConfigManager configManager;

    /**
     * The defaults go straight to the superclass, which answers every super call below; the
     * ConfigManager is only stored here and is first used when a getter runs.
     */
    public CloudUiConfigSource(LayoutSettings defaultUiConfig, ConfigManager configManager){
        super(defaultUiConfig);
        this.configManager = configManager;
    }

    /**
     *
     * @return the ui config if found
     * if it is not ready yet, null is returned and callers fall back to the default value
     */
    private UIConfig getUiConfigOrNull() {
        // Declared outside the try so the catch path reaches the same return with null; only
        // ConfigDBException is caught, so any other exception from getUIConfig reaches the getter
        // that called this.
        UIConfig uiConfig = null;
        try {
            uiConfig = configManager.getUIConfig();
        } catch (ConfigDBException e) {
            // Only this fixed message is logged, not the exception or its message, and no retry
            // happens here; the next getter call tries again.
            Logger.w(TAG, "UI Config not ready");
        }
        return uiConfig;
    }

    /**
     * Reads the pairing text from the device status card section. The superclass value is computed
     * even when the config is ready, because it is the fallback handed to getValueOrDefault.
     */
    @Override
    public String getDeviceStatusPairingText() {
        final String defaultValue = super.getDeviceStatusPairingText();
        String deviceStatusPairingText = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        // A null UIConfig skips the lookup entirely, so before the config is ready the method
        // returns exactly the superclass value.
        if(uiConfig != null) {
            // Only the top-level UIConfig is checked for null; the chain relies on
            // getUICardConfig, getDeviceStatusCardConfig and getPairingText each returning an
            // object.
            deviceStatusPairingText = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getPairingText().getValueOrDefault(defaultValue);
        }

        return deviceStatusPairingText;
    }
    /**
     * Same pattern, but the flag lives under getUIFlowConfig in the mini cast controller flow
     * section, which also supplies isMiniPlayerEnabled.
     */
    @Override
    public boolean isMiniDeviceSelectionEnabled() {
        final boolean defaultValue = super.isMiniDeviceSelectionEnabled();
        boolean miniDeviceSelectionEnabled = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            miniDeviceSelectionEnabled = uiConfig.getUIFlowConfig().getMiniCastControllerFlowConfig().enableMiniDeviceSelection().getValueOrDefault(defaultValue);
        }

        return miniDeviceSelectionEnabled;
    }

    /**
     * Integer in seconds, read from the automatic device selection flow section. With a superclass
     * default of, say, 5, a call before the config is ready returns 5, and a ready config returns
     * whatever getValueOrDefault yields given 5. No range check is done here, so zero or negative
     * values pass through unchanged.
     */
    @Override
    public int getAutoDeviceSelectionMinWaitSeconds() {
        final int defaultValue = super.getAutoDeviceSelectionMinWaitSeconds();
        int autoDeviceSelectionMinWaitSeconds = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            autoDeviceSelectionMinWaitSeconds = uiConfig.getUIFlowConfig().getAutomaticDeviceSelectionFlowConfig().getMinimumWaitTimeInSecondsSinceDiscoveryStarted().
                    getValueOrDefault(defaultValue);
        }

        return autoDeviceSelectionMinWaitSeconds;
    }

    /**
     * Boolean read from the cast bar card section rather than a flow section;
     * getCastBarPlayActionButtonTypeForLive reads a sibling entry of the same section.
     */
    @Override
    public boolean isPlayPauseDisabledForLive() {
        final boolean defaultValue = super.isPlayPauseDisabledForLive();
        boolean playPauseDisabledForLive = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            playPauseDisabledForLive = uiConfig.getUICardConfig().getCastBarCardConfig().disablePlayPauseButtonForLiveContent().getValueOrDefault(defaultValue);
        }

        return playPauseDisabledForLive;
    }

    /**
     * First of five cast bar visibility flags (not connected, no device available, playing,
     * connected, connecting), each read from the cast bar flow section with the same fallback rule
     * and independent of the others.
     */
    @Override
    public boolean isCastBarNotConnectedStateVisible() {
        final boolean defaultValue = super.isCastBarNotConnectedStateVisible();
        boolean castBarNotConnectedStateVisible = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castBarNotConnectedStateVisible = uiConfig.getUIFlowConfig().getCastBarFlowConfig().getNotConnectedStateVisibility().getValueOrDefault(defaultValue);
        }

        return castBarNotConnectedStateVisible;
    }

    /**
     * Text from the smart play card section; the notification title, the card title and the card
     * subtitle are neighbouring entries of that section read the same way.
     */
    @Override
    public String getSmartPlayNotificationSubtitle() {
        final String defaultValue = super.getSmartPlayNotificationSubtitle();
        String smartPlayNotificationSubtitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            smartPlayNotificationSubtitle = uiConfig.getUICardConfig().getSmartPlayCardConfig().getNotificationSubTitle().getValueOrDefault(defaultValue);
        }

        return smartPlayNotificationSubtitle;
    }

    /**
     * Plain String entry of the smart install card section; the subtitle and the multi-device
     * texts of that section are CharSequence getters that convert their default with toString.
     */
    @Override
    public String getSmartInstallConfirmLabel() {
        final String defaultValue = super.getSmartInstallConfirmLabel();
        String smartInstallConfirmLabel = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            smartInstallConfirmLabel = uiConfig.getUICardConfig().getSmartInstallCardConfig().getConfirmActionLabel().getValueOrDefault(defaultValue);
        }

        return smartInstallConfirmLabel;
    }

    /**
     * App install card text; the prompt subtitle and the prompt confirm label come from the same
     * card section by the same rule.
     */
    @Override
    public String getAppInstallPromptTitle() {
        final String defaultValue = super.getAppInstallPromptTitle();
        String appInstallPromptTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            appInstallPromptTitle = uiConfig.getUICardConfig().getAppInstallCardConfig().getPromptTitle().getValueOrDefault(defaultValue);
        }

        return appInstallPromptTitle;
    }

    /**
     * Boolean from the smart play flow section, returned as is; this class keeps no count or
     * session state of its own.
     */
    @Override
    public boolean isSmartPlayPersistedAcrossSessions() {
        final boolean defaultValue = super.isSmartPlayPersistedAcrossSessions();
        boolean smartPlayPersistedAcrossSessions = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            smartPlayPersistedAcrossSessions = uiConfig.getUIFlowConfig().getSmartPlayFlowConfig().persistSmartPlayCountAcrossSessions().getValueOrDefault(defaultValue);
        }

        return smartPlayPersistedAcrossSessions;
    }

    /**
     * Cast bar card text for the not-connected case with several devices; the single-device title
     * and subtitle, and the multi-device subtitle, are separate getters over the same section.
     */
    @Override
    public String getCastBarNotConnectedMultipleDeviceTitle() {
        final String defaultValue = super.getCastBarNotConnectedMultipleDeviceTitle();
        String castBarNotConnectedMultipleDeviceTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castBarNotConnectedMultipleDeviceTitle = uiConfig.getUICardConfig().getCastBarCardConfig().getNotConnectedMultipleDeviceTitle().getValueOrDefault(defaultValue);
        }

        return castBarNotConnectedMultipleDeviceTitle;
    }

    /**
     * Cast icon card text for the case with no devices; getCastIconNoDevicesTitle reads the
     * matching title entry.
     */
    @Override
    public String getCastIconNoDevicesSubtitle() {
        final String defaultValue = super.getCastIconNoDevicesSubtitle();
        String castIconNoDevicesSubtitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castIconNoDevicesSubtitle = uiConfig.getUICardConfig().getCastIconCardConfig().getNoDevicesSubTitle().getValueOrDefault(defaultValue);
        }

        return castIconNoDevicesSubtitle;
    }

    /**
     * Reads shouldShowHelp from the cast icon flow section. isCastIconHelpShownOnAvailableDevices
     * reads a separate entry, so a true here says nothing about that one.
     */
    @Override
    public boolean isCastIconHelpShown() {
        final boolean defaultValue = super.isCastIconHelpShown();
        boolean castIconHelpShown = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if (uiConfig != null) {
            castIconHelpShown = uiConfig.getUIFlowConfig().getCastIconFlowConfig().shouldShowHelp().getValueOrDefault(defaultValue);
        }

        return castIconHelpShown;
    }

    /**
     * Finding card text for several devices; getFindingSingleDeviceText reads the single-device
     * counterpart from the same section.
     */
    @Override
    public String getFindingMultipleDeviceText() {
        final String defaultValue = super.getFindingMultipleDeviceText();
        String findingMultipleDeviceText = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            findingMultipleDeviceText = uiConfig.getUICardConfig().getFindingCardConfig().getMultipleDevice().getValueOrDefault(defaultValue);
        }

        return findingMultipleDeviceText;
    }

    /**
     * Title entry of the cast introduction card section, the section that also gives the subtitle,
     * the confirm label and the layout type.
     */
    @Override
    public String getCastIntroductionTitle() {
        final String defaultValue = super.getCastIntroductionTitle();
        String castIntroductionTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castIntroductionTitle = uiConfig.getUICardConfig().getCastIntroductionCardConfig().getTitle().getValueOrDefault(defaultValue);
        }

        return castIntroductionTitle;
    }

    /**
     * Returned as a raw string and not parsed into an enum like the CardLayout getters, so
     * whatever text the config holds reaches the caller without a check here.
     */
    @Override
    public String getCastBarPlayActionButtonTypeForLive() {
        final String defaultValue = super.getCastBarPlayActionButtonTypeForLive();
        String castBarPlayActionButtonTypeForLive = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castBarPlayActionButtonTypeForLive = uiConfig.getUICardConfig().getCastBarCardConfig().getPlayActionButtonTypeForLiveContent().getValueOrDefault(defaultValue);
        }

        return castBarPlayActionButtonTypeForLive;
    }

    /**
     * Boolean from the smart install flow section, the section that also supplies
     * isSmartInstallEnabled, the unpaired-devices flag, the minimum gap in days and the guided
     * settings.
     */
    @Override
    public boolean isSmartInstallShowingAllUninstalled() {
        final boolean defaultValue = super.isSmartInstallShowingAllUninstalled();
        boolean smartInstallShowingAllUninstalled = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            smartInstallShowingAllUninstalled = uiConfig.getUIFlowConfig().getSmartInstallFlowConfig().showAllUninstalled().getValueOrDefault(defaultValue);
        }

        return smartInstallShowingAllUninstalled;
    }

    /**
     * Reads shouldShowOnNoAvailableDevices from the cast icon flow section; the setting is
     * independent of isCastIconEnabled, which reads that section's enable entry.
     */
    @Override
    public boolean isCastIconShownWithNoDevices() {
        final boolean defaultValue = super.isCastIconShownWithNoDevices();
        boolean castIconShownWithNoDevices = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if (uiConfig != null) {
            castIconShownWithNoDevices = uiConfig.getUIFlowConfig().getCastIconFlowConfig().shouldShowOnNoAvailableDevices().getValueOrDefault(defaultValue);
        }

        return castIconShownWithNoDevices;
    }

    /**
     * One of the device status card texts; pairing, connected, installing, connecting, powering
     * on, launching, not connected and selected texts, plus the disconnect and cancel labels, all
     * come from this section.
     */
    @Override
    public String getDeviceStatusConnectedText() {
        final String defaultValue = super.getDeviceStatusConnectedText();
        String deviceStatusConnectedText = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            deviceStatusConnectedText = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getConnectedText().getValueOrDefault(defaultValue);
        }

        return deviceStatusConnectedText;
    }

    /**
     * Subtitle for the app install prompt, looked up in the app install card section with the
     * superclass string as fallback.
     */
    @Override
    public String getAppInstallPromptSubtitle() {
        final String defaultValue = super.getAppInstallPromptSubtitle();
        String appInstallPromptSubtitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            appInstallPromptSubtitle = uiConfig.getUICardConfig().getAppInstallCardConfig().getPromptSubtitle().getValueOrDefault(defaultValue);
        }

        return appInstallPromptSubtitle;
    }

    /**
     * Reads enableMiniPlayer from the mini cast controller flow section;
     * isMiniDeviceSelectionEnabled reads another entry of that section.
     */
    @Override
    public boolean isMiniPlayerEnabled() {
        final boolean defaultValue = super.isMiniPlayerEnabled();
        boolean miniPlayerEnabled = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            miniPlayerEnabled = uiConfig.getUIFlowConfig().getMiniCastControllerFlowConfig().enableMiniPlayer().getValueOrDefault(defaultValue);
        }

        return miniPlayerEnabled;
    }

    /**
     * Subtitle of the finding card; the title and confirm label use the similarly named
     * getCardFindingDevice accessors of the same section.
     */
    @Override
    public String getFindingDeviceSubtitle() {
        final String defaultValue = super.getFindingDeviceSubtitle();
        String findingDeviceSubtitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            findingDeviceSubtitle = uiConfig.getUICardConfig().getFindingCardConfig().getCardFindingDeviceSubtitle().getValueOrDefault(defaultValue);
        }

        return findingDeviceSubtitle;
    }

    /**
     * Boolean from the smart play flow section; it is returned as is, and any repetition logic
     * lies with the caller.
     */
    @Override
    public boolean isSmartPlayRepeatedUntilDeviceSelected() {
        final boolean defaultValue = super.isSmartPlayRepeatedUntilDeviceSelected();
        boolean smartPlayRepeatedUntilDeviceSelected = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            smartPlayRepeatedUntilDeviceSelected = uiConfig.getUIFlowConfig().getSmartPlayFlowConfig().repeatUntilUserSelectsDevice().getValueOrDefault(defaultValue);
        }

        return smartPlayRepeatedUntilDeviceSelected;
    }

    /**
     * Resolves a CardLayout in two steps: the raw type string is read with getValue, so there is
     * no fallback at that stage, and the string is then parsed by ofType. The default survives in
     * two cases, a null string and a string ofType rejects.
     */
    @Override
    public LayoutsConfig.CardLayout getCastIntroductionCardLayout() {
        final LayoutsConfig.CardLayout defaultValue = super.getCastIntroductionCardLayout();
        LayoutsConfig.CardLayout castIntroductionCardLayout = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            // A null value means the config gives no layout type for this card, and the default is
            // kept without calling ofType.
            String type  = uiConfig.getUICardConfig().getCastIntroductionCardConfig().getLayoutType().getValue();
            if (type != null) {
                try {
                    // Example: a type string that ofType does not accept throws
                    // IllegalArgumentException, which is logged as a warning with its message, and
                    // castIntroductionCardLayout still holds the superclass layout. Exceptions of
                    // other types are not caught here.
                    castIntroductionCardLayout = LayoutsConfig.CardLayout.ofType(type);
                } catch (IllegalArgumentException e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                }
            }
        }

        return castIntroductionCardLayout;
    }

    /**
     * When the config is ready, the superclass value must be non-null, since toString is called on
     * it to build the fallback, so the fallback is a String copy of that text. This getter returns
     * from inside the if instead of assigning and falling through; the result is the same either
     * way.
     */
    @Override
    public CharSequence getCastIntroductionSubtitle() {
        final CharSequence defaultValue = super.getCastIntroductionSubtitle();
        CharSequence castIntroductionSubtitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            CharSequence subtitle = uiConfig.getUICardConfig().getCastIntroductionCardConfig().getSubtitle().getValueOrDefault(defaultValue.toString());
            return subtitle;
        }

        return castIntroductionSubtitle;
    }

    /**
     * App install card text for the not-started state, with the superclass string as fallback.
     */
    @Override
    public String getAppInstallNotStartedText() {
        final String defaultValue = super.getAppInstallNotStartedText();
        String appInstallNotStartedText = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            appInstallNotStartedText = uiConfig.getUICardConfig().getAppInstallCardConfig().getInstallNotStartedText().getValueOrDefault(defaultValue);
        }

        return appInstallNotStartedText;
    }

    /**
     * App install failure subtitle; the failure title and the failure confirm label are separate
     * entries of the same card section.
     */
    @Override
    public String getAppInstallFailureSubtitle() {
        final String defaultValue = super.getAppInstallFailureSubtitle();
        String appInstallFailureSubtitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            appInstallFailureSubtitle = uiConfig.getUICardConfig().getAppInstallCardConfig().getFailureSubTitle().getValueOrDefault(defaultValue);
        }

        return appInstallFailureSubtitle;
    }

    /**
     * Cast bar card subtitle for the connected state; getCastBarConnectedTitle reads the title
     * entry.
     */
    @Override
    public String getCastBarConnectedSubtitle() {
        final String defaultValue = super.getCastBarConnectedSubtitle();
        String castBarConnectedSubtitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castBarConnectedSubtitle = uiConfig.getUICardConfig().getCastBarCardConfig().getConnectedSubTitle().getValueOrDefault(defaultValue);
        }

        return castBarConnectedSubtitle;
    }

    /**
     * Cast bar card title for the no-device-available state; the matching subtitle has its own
     * getter.
     */
    @Override
    public String getCastBarNoDeviceAvailableTitle() {
        final String defaultValue = super.getCastBarNoDeviceAvailableTitle();
        String castBarNoDeviceAvailableTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castBarNoDeviceAvailableTitle = uiConfig.getUICardConfig().getCastBarCardConfig().getNoDeviceAvailableTitle().getValueOrDefault(defaultValue);
        }

        return castBarNoDeviceAvailableTitle;
    }

    /**
     * Disconnect label from the device status card section, read through the
     * getnDisconnectButtonText accessor with the superclass label as fallback.
     */
    @Override
    public String getDeviceStatusDisconnectLabel() {
        final String defaultValue = super.getDeviceStatusDisconnectLabel();
        String deviceStatusDisconnectLabel = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            deviceStatusDisconnectLabel = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getnDisconnectButtonText().getValueOrDefault(defaultValue);
        }

        return deviceStatusDisconnectLabel;
    }

    /**
     * Cast bar card subtitle for the not-connected case with a single device.
     */
    @Override
    public String getCastBarNotConnectedSingleDeviceSubtitle() {
        final String defaultValue = super.getCastBarNotConnectedSingleDeviceSubtitle();
        String castBarNotConnectedSingleDeviceSubtitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castBarNotConnectedSingleDeviceSubtitle = uiConfig.getUICardConfig().getCastBarCardConfig().getNotConnectedSingleDeviceSubTitle().getValueOrDefault(defaultValue);
        }

        return castBarNotConnectedSingleDeviceSubtitle;
    }

    /**
     * Cancel label from the device status card section, read through getCancelButtonText.
     */
    @Override
    public String getDeviceStatusCancelLabel() {
        final String defaultValue = super.getDeviceStatusCancelLabel();
        String deviceStatusCancelLabel = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            deviceStatusCancelLabel = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getCancelButtonText().getValueOrDefault(defaultValue);
        }

        return deviceStatusCancelLabel;
    }

    /**
     * Cast bar card subtitle for the no-device-available state.
     */
    @Override
    public String getCastBarNoDeviceAvailableSubtitle() {
        final String defaultValue = super.getCastBarNoDeviceAvailableSubtitle();
        String castBarNoDeviceAvailableSubtitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castBarNoDeviceAvailableSubtitle = uiConfig.getUICardConfig().getCastBarCardConfig().getNoDeviceAvailableSubTitle().getValueOrDefault(defaultValue);
        }

        return castBarNoDeviceAvailableSubtitle;
    }

    /**
     * Help title from the cast icon card section; the help URL and the help flags are read by
     * other getters.
     */
    @Override
    public String getCastIconHelpTitle() {
        final String defaultValue = super.getCastIconHelpTitle();
        String castIconHelpTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castIconHelpTitle = uiConfig.getUICardConfig().getCastIconCardConfig().getHelpTitle().getValueOrDefault(defaultValue);
        }

        return castIconHelpTitle;
    }

    /**
     * Returned as a layout name string, not a CardLayout; no ofType parsing is done, so the name
     * reaches the caller exactly as configured or as the superclass gave it.
     */
    @Override
    public String getAppInstallCardLayoutName() {
        final String defaultValue = super.getAppInstallCardLayoutName();
        String appInstallCardLayoutName = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            appInstallCardLayoutName = uiConfig.getUICardConfig().getAppInstallCardConfig().getCardAppInstallLayout().getValueOrDefault(defaultValue);
        }

        return appInstallCardLayoutName;
    }

    /**
     * Cast bar card subtitle for the not-connected case with several devices.
     */
    @Override
    public String getCastBarNotConnectedMultipleDeviceSubtitle() {
        final String defaultValue = super.getCastBarNotConnectedMultipleDeviceSubtitle();
        String castBarNotConnectedMultipleDeviceSubtitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castBarNotConnectedMultipleDeviceSubtitle = uiConfig.getUICardConfig().getCastBarCardConfig().getNotConnectedMultipleDeviceSubTitle().getValueOrDefault(defaultValue);
        }

        return castBarNotConnectedMultipleDeviceSubtitle;
    }

    /**
     * Reads a layout type like the CardLayout getters, but through getValueOrDefault and as a
     * String, so an unrecognised type is not rejected or logged here.
     */
    @Override
    public String getPairingCardLayoutType() {
        final String defaultValue = super.getPairingCardLayoutType();
        String pairingCardLayoutType = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            pairingCardLayoutType = uiConfig.getUICardConfig().getPairingCardConfig().getLayoutType().getValueOrDefault(defaultValue);
        }

        return pairingCardLayoutType;
    }

    /**
     * Boolean from the smart notification flow section; isDeviceSelectionShownOnDeepLink reads the
     * same-named entry of the deep link flow section instead.
     */
    @Override
    public boolean isDeviceSelectionShownOnSmartNotification() {
        final boolean defaultValue = super.isDeviceSelectionShownOnSmartNotification();
        boolean deviceSelectionShownOnSmartNotification = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            deviceSelectionShownOnSmartNotification = uiConfig.getUIFlowConfig().getSmartNotificationFlowConfig().showDeviceSelection().getValueOrDefault(defaultValue);
        }

        return deviceSelectionShownOnSmartNotification;
    }

    /**
     * Finding card text for the single-device case, with the superclass string as fallback.
     */
    @Override
    public String getFindingSingleDeviceText() {
        final String defaultValue = super.getFindingSingleDeviceText();
        String findingSingleDeviceText = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            findingSingleDeviceText = uiConfig.getUICardConfig().getFindingCardConfig().getSingleDevice().getValueOrDefault(defaultValue);
        }

        return findingSingleDeviceText;
    }

    /**
     * Confirm action label of the cast introduction card section.
     */
    @Override
    public String getCastIntroductionConfirmLabel() {
        final String defaultValue = super.getCastIntroductionConfirmLabel();
        String castIntroductionConfirmLabel = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castIntroductionConfirmLabel = uiConfig.getUICardConfig().getCastIntroductionCardConfig().getConfirmActionLabel().getValueOrDefault(defaultValue);
        }

        return castIntroductionConfirmLabel;
    }

    /**
     * Device status text for the installing state.
     */
    @Override
    public String getDeviceStatusInstallingText() {
        final String defaultValue = super.getDeviceStatusInstallingText();
        String deviceStatusInstallingText = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            deviceStatusInstallingText = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getInstallingText().getValueOrDefault(defaultValue);
        }

        return deviceStatusInstallingText;
    }

    /**
     * Device status text for the connecting state.
     */
    @Override
    public String getDeviceStatusConnectingText() {
        final String defaultValue = super.getDeviceStatusConnectingText();
        String deviceStatusConnectingText = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            deviceStatusConnectingText = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getConnectingText().getValueOrDefault(defaultValue);
        }

        return deviceStatusConnectingText;
    }

    /**
     * Title from the manual app install card section; getManualAppInstallConfirmLabel reads that
     * section's other entry.
     */
    @Override
    public String getManualAppInstallTitle() {
        final String defaultValue = super.getManualAppInstallTitle();
        String manualAppInstallTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            manualAppInstallTitle = uiConfig.getUICardConfig().getManualAppInstallCardConfig().getTitle().getValueOrDefault(defaultValue);
        }

        return manualAppInstallTitle;
    }

    /**
     * Player card layout name returned as a plain string, read through getCardPlayerLayout with no
     * parsing.
     */
    @Override
    public String getPlayerCardLayoutName() {
        final String defaultValue = super.getPlayerCardLayoutName();
        String playerCardLayoutName = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            playerCardLayoutName = uiConfig.getUICardConfig().getPlayerCardConfig().getCardPlayerLayout().getValueOrDefault(defaultValue);
        }

        return playerCardLayoutName;
    }

    /**
     * Smart play notification title from the smart play card section.
     */
    @Override
    public String getSmartPlayNotificationTitle() {
        final String defaultValue = super.getSmartPlayNotificationTitle();
        String smartPlayNotificationTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            smartPlayNotificationTitle = uiConfig.getUICardConfig().getSmartPlayCardConfig().getNotificationTitle().getValueOrDefault(defaultValue);
        }

        return smartPlayNotificationTitle;
    }

    /**
     * App install card title for the waiting state.
     */
    @Override
    public String getAppInstallWaitingTitle() {
        final String defaultValue = super.getAppInstallWaitingTitle();
        String appInstallWaitingTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            appInstallWaitingTitle = uiConfig.getUICardConfig().getAppInstallCardConfig().getWaitingTitle().getValueOrDefault(defaultValue);
        }

        return appInstallWaitingTitle;
    }

    /**
     * Reads getShowOnlyNonChromeCastDevices from the cast bar flow section, the same section that
     * holds the five visibility flags.
     */
    @Override
    public boolean isCastBarNonChromecastDevicesOnly() {
        final boolean defaultValue = super.isCastBarNonChromecastDevicesOnly();
        boolean castBarNonChromecastDevicesOnly = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castBarNonChromecastDevicesOnly = uiConfig.getUIFlowConfig().getCastBarFlowConfig().getShowOnlyNonChromeCastDevices().getValueOrDefault(defaultValue);
        }

        return castBarNonChromecastDevicesOnly;
    }

    /**
     * Cast bar card title for the connecting state; the subtitle is read by
     * getCastBarConnectingSubtitle.
     */
    @Override
    public String getCastBarConnectingTitle() {
        final String defaultValue = super.getCastBarConnectingTitle();
        String castBarConnectingTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castBarConnectingTitle = uiConfig.getUICardConfig().getCastBarCardConfig().getConnectingTitle().getValueOrDefault(defaultValue);
        }

        return castBarConnectingTitle;
    }

    /**
     * Cast bar card title for the connected state.
     */
    @Override
    public String getCastBarConnectedTitle() {
        final String defaultValue = super.getCastBarConnectedTitle();
        String castBarConnectedTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castBarConnectedTitle = uiConfig.getUICardConfig().getCastBarCardConfig().getConnectedTitle().getValueOrDefault(defaultValue);
        }

        return castBarConnectedTitle;
    }

    /**
     * Reads the finding card's layout type, with the same parsing and fallback rules as
     * getCastIntroductionCardLayout.
     */
    @Override
    public LayoutsConfig.CardLayout getFindingCardLayout() {
        final LayoutsConfig.CardLayout defaultValue = super.getFindingCardLayout();
        LayoutsConfig.CardLayout findingCardLayout = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            // Reads from the finding card section, the section that also supplies the finding
            // titles, texts and confirm label.
            String type  = uiConfig.getUICardConfig().getFindingCardConfig().getLayoutType().getValue();
            if (type != null) {
                try {
                    findingCardLayout = LayoutsConfig.CardLayout.ofType(type);
                } catch (IllegalArgumentException e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                }
            }
        }

        return findingCardLayout;
    }

    /**
     * Whole hours from the smart help flow section. With a superclass default of, say, 24, the
     * result stays 24 until the config is ready; no unit conversion or clamping is applied here.
     */
    @Override
    public int getSmartHelpMinGapHours() {
        final int defaultValue = super.getSmartHelpMinGapHours();
        int smartHelpMinGapHours = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            smartHelpMinGapHours = uiConfig.getUIFlowConfig().getSmartHelpFlowConfig().getMinimumGapInHours().getValueOrDefault(defaultValue);
        }

        return smartHelpMinGapHours;
    }

    /**
     * Read from the help flow section's showFirstTimeOnCastIcon entry, not from the cast icon flow
     * section that backs isCastIconHelpShown.
     */
    @Override
    public boolean isFirstTimeHelpShown() {
        final boolean defaultValue = super.isFirstTimeHelpShown();
        boolean firstTimeHelpShown = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            firstTimeHelpShown = uiConfig.getUIFlowConfig().getHelpFlowConfig().showFirstTimeOnCastIcon().getValueOrDefault(defaultValue);
        }

        return firstTimeHelpShown;
    }

    /**
     * Help URL from the cast icon card section, returned as a string with no parsing or validation
     * here.
     */
    @Override
    public String getCastIconHelpUrl() {
        final String defaultValue = super.getCastIconHelpUrl();
        String castIconHelpUrl = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castIconHelpUrl = uiConfig.getUICardConfig().getCastIconCardConfig().getHelpURL().getValueOrDefault(defaultValue);
        }

        return castIconHelpUrl;
    }

    /**
     * Device status text for the powering-on state.
     */
    @Override
    public String getDeviceStatusPoweringOnText() {
        final String defaultValue = super.getDeviceStatusPoweringOnText();
        String deviceStatusPoweringOnText = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            deviceStatusPoweringOnText = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getPoweringOnText().getValueOrDefault(defaultValue);
        }

        return deviceStatusPoweringOnText;
    }

    /**
     * appCode is used twice, once to get the superclass default and once to pick the per-app entry
     * through getRemoteImageUrl, so both sides of the fallback refer to the same app code.
     */
    @Override
    public String getGuidedAppInstallRemoteImageUrl(String appCode) {
        final String defaultValue = super.getGuidedAppInstallRemoteImageUrl(appCode);
        String guidedAppInstallRemoteImageUrl = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            guidedAppInstallRemoteImageUrl = uiConfig.getUICardConfig().getGuidedAppInstallCardConfig().getRemoteImageUrl(appCode).getValueOrDefault(defaultValue);
        }

        return guidedAppInstallRemoteImageUrl;
    }

    /**
     * Reads the cast icon card's layout type, with the same parsing and fallback rules as
     * getCastIntroductionCardLayout.
     */
    @Override
    public LayoutsConfig.CardLayout getCastIconCardLayout() {
        final LayoutsConfig.CardLayout defaultValue = super.getCastIconCardLayout();
        LayoutsConfig.CardLayout castIconCardLayout = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            // Reads from the cast icon card section; the title, text line, help and no-devices
            // texts come from the same section.
            String type  = uiConfig.getUICardConfig().getCastIconCardConfig().getLayoutType().getValue();
            if (type != null) {
                try {
                    castIconCardLayout = LayoutsConfig.CardLayout.ofType(type);
                } catch (IllegalArgumentException e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                }
            }
        }

        return castIconCardLayout;
    }

    /**
     * Confirm label shown with the app install failure texts.
     */
    @Override
    public String getAppInstallFailureConfirmLabel() {
        final String defaultValue = super.getAppInstallFailureConfirmLabel();
        String appInstallFailureConfirmLabel = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            appInstallFailureConfirmLabel = uiConfig.getUICardConfig().getAppInstallCardConfig().getFailureConfirmActionLabel().getValueOrDefault(defaultValue);
        }

        return appInstallFailureConfirmLabel;
    }

    /**
     * key selects the entry on both sides, in the superclass call and in getInstructions, so the
     * fallback matches the requested key; this method makes no copy of the JSONObject it returns.
     */
    @Override
    public JSONObject getGuidedAppInstallInstructions(String key) {
        final JSONObject defaultValue = super.getGuidedAppInstallInstructions(key);
        JSONObject guidedAppInstallInstructions = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            guidedAppInstallInstructions = uiConfig.getUICardConfig().getGuidedAppInstallCardConfig().getInstructions(key).getValueOrDefault(defaultValue);
        }

        return guidedAppInstallInstructions;
    }

    /**
     * Cast bar visibility flag for the no-device-available state, read from the cast bar flow
     * section.
     */
    @Override
    public boolean isCastBarNoDeviceAvailableStateVisible() {
        final boolean defaultValue = super.isCastBarNoDeviceAvailableStateVisible();
        boolean castBarNoDeviceAvailableStateVisible = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castBarNoDeviceAvailableStateVisible = uiConfig.getUIFlowConfig().getCastBarFlowConfig().getNoDeviceAvailableStateVisibility().getValueOrDefault(defaultValue);
        }

        return castBarNoDeviceAvailableStateVisible;
    }

    /**
     * Device status text for the launching state.
     */
    @Override
    public String getDeviceStatusLaunchingText() {
        final String defaultValue = super.getDeviceStatusLaunchingText();
        String deviceStatusLaunchingText = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            deviceStatusLaunchingText = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getLaunchingText().getValueOrDefault(defaultValue);
        }

        return deviceStatusLaunchingText;
    }

    /**
     * Confirm action label of the finding card section, read through
     * getCardFindingDeviceConfirmActionLabel.
     */
    @Override
    public String getFindingDeviceConfirmLabel() {
        final String defaultValue = super.getFindingDeviceConfirmLabel();
        String findingDeviceConfirmLabel = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            findingDeviceConfirmLabel = uiConfig.getUICardConfig().getFindingCardConfig().getCardFindingDeviceConfirmActionLabel().getValueOrDefault(defaultValue);
        }

        return findingDeviceConfirmLabel;
    }

    /**
     * Same rule as getCastIntroductionSubtitle: with the config ready, the superclass value must be
     * non-null, since it is passed through toString as the fallback.
     */
    @Override
    public CharSequence getMultiDeviceSmartInstallSubtitle() {
        final CharSequence defaultValue = super.getMultiDeviceSmartInstallSubtitle();
        CharSequence multiDeviceSmartInstallSubtitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            multiDeviceSmartInstallSubtitle = uiConfig.getUICardConfig().getSmartInstallCardConfig().getMultiDeviceSubtitle().getValueOrDefault(defaultValue.toString());
        }

        return multiDeviceSmartInstallSubtitle;
    }

    /**
     * JSONObject settings from the guided entry of the smart install flow section, with the
     * superclass object as fallback; no copy is made here.
     */
    @Override
    public JSONObject getGuidedSmartInstallSettings(String section) {
        final JSONObject defaultValue = super.getGuidedSmartInstallSettings(section);
        JSONObject guidedSmartInstallSettings = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            guidedSmartInstallSettings = uiConfig.getUIFlowConfig().getSmartInstallFlowConfig().getGuided().getValueOrDefault(defaultValue);
        }

        return guidedSmartInstallSettings;
    }

    /**
     * Subtitle entry of the smart play card section, distinct from the smart play notification
     * subtitle.
     */
    @Override
    public String getSmartPlaySubtitle() {
        final String defaultValue = super.getSmartPlaySubtitle();
        String smartPlaySubtitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            smartPlaySubtitle = uiConfig.getUICardConfig().getSmartPlayCardConfig().getSubTitle().getValueOrDefault(defaultValue);
        }

        return smartPlaySubtitle;
    }

    /**
     * Reads the enable entry of the cast introduction flow section; getCastIntroductionMinGapDays
     * reads that section's gap entry.
     */
    @Override
    public boolean isCastIntroductionEnabled() {
        final boolean defaultValue = super.isCastIntroductionEnabled();
        boolean isCastIntroductionEnabled = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            isCastIntroductionEnabled = uiConfig.getUIFlowConfig().getCastIntroductionFlowConfig().enable().getValueOrDefault(defaultValue);
        }

        return isCastIntroductionEnabled;
    }

    /**
     * Device status text for the not-connected state.
     */
    @Override
    public String getDeviceStatusNotConnectedText() {
        final String defaultValue = super.getDeviceStatusNotConnectedText();
        String deviceStatusNotConnectedText = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            deviceStatusNotConnectedText = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getNotConnectedText().getValueOrDefault(defaultValue);
        }

        return deviceStatusNotConnectedText;
    }

    /**
     * JSONObject settings from the guided app install flow section, with the superclass object as
     * fallback.
     */
    @Override
    public JSONObject getGuidedAppInstallSettings(String options) {
        final JSONObject defaultValue = super.getGuidedAppInstallSettings(options);
        JSONObject guidedAppInstallSettings = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            guidedAppInstallSettings = uiConfig.getUIFlowConfig().getGuidedAppInstallFlowConfig().getGuidedAppInstall().getValueOrDefault(defaultValue);
        }

        return guidedAppInstallSettings;
    }

    /**
     * Read from the smart help flow section's getResetSmartPlay entry, not from the smart play
     * flow section.
     */
    @Override
    public boolean isSmartPlayResetBySmartHelp() {
        final boolean defaultValue = super.isSmartPlayResetBySmartHelp();
        boolean isSmartPlayResetBySmartHelp = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            isSmartPlayResetBySmartHelp = uiConfig.getUIFlowConfig().getSmartHelpFlowConfig().getResetSmartPlay().getValueOrDefault(defaultValue);
        }

        return isSmartPlayResetBySmartHelp;
    }

    /**
     * Integer from the smart play flow section, returned without a range check, so zero or
     * negative values pass through unchanged.
     */
    @Override
    public int getSmartPlayCardFrequency() {
        final int defaultValue = super.getSmartPlayCardFrequency();
        int smartPlayCardFrequency = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            smartPlayCardFrequency = uiConfig.getUIFlowConfig().getSmartPlayFlowConfig().getSmartPlayCardFrequency().getValueOrDefault(defaultValue);
        }

        return smartPlayCardFrequency;
    }

    /**
     * Cast bar card subtitle for the playing state.
     */
    @Override
    public String getCastBarPlayingSubtitle() {
        final String defaultValue = super.getCastBarPlayingSubtitle();
        String castBarPlayingSubtitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castBarPlayingSubtitle = uiConfig.getUICardConfig().getCastBarCardConfig().getPlayingSubTitle().getValueOrDefault(defaultValue);
        }

        return castBarPlayingSubtitle;
    }

    /**
     * CharSequence getter: when the config is ready, the superclass value must be non-null, since
     * its toString becomes the fallback passed to getValueOrDefault.
     */
    @Override
    public CharSequence getSmartInstallSubtitle() {
        final CharSequence defaultValue = super.getSmartInstallSubtitle();
        CharSequence smartInstallSubtitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            smartInstallSubtitle = uiConfig.getUICardConfig().getSmartInstallCardConfig().getSubtitle().getValueOrDefault(defaultValue.toString());
        }

        return smartInstallSubtitle;
    }

    /**
     * Guided confirm label from the smart install card section; the guided title and subtitle are
     * read by separate getters.
     */
    @Override
    public String getGuidedSmartInstallConfirmLabel() {
        final String defaultValue = super.getGuidedSmartInstallConfirmLabel();
        String guidedSmartInstallConfirmLabel = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            guidedSmartInstallConfirmLabel = uiConfig.getUICardConfig().getSmartInstallCardConfig().getGuidedConfirmActionLabel().getValueOrDefault(defaultValue);
        }

        return guidedSmartInstallConfirmLabel;
    }

    /**
     * Enable entry of the smart play flow section; the other smart play flow flags are read
     * independently and are not gated by this one here.
     */
    @Override
    public boolean isSmartPlayEnabled() {
        final boolean defaultValue = super.isSmartPlayEnabled();
        boolean isSmartPlayEnabled = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            isSmartPlayEnabled = uiConfig.getUIFlowConfig().getSmartPlayFlowConfig().enable().getValueOrDefault(defaultValue);
        }

        return isSmartPlayEnabled;
    }

    /**
     * Reads getIncludeUnpairedDevices from the smart install flow section.
     */
    @Override
    public boolean isSmartInstallIncludingUnpairedDevices() {
        final boolean defaultValue = super.isSmartInstallIncludingUnpairedDevices();
        boolean isSmartInstallIncludingUnpairedDevices = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            isSmartInstallIncludingUnpairedDevices = uiConfig.getUIFlowConfig().getSmartInstallFlowConfig().getIncludeUnpairedDevices().getValueOrDefault(defaultValue);
        }

        return isSmartInstallIncludingUnpairedDevices;
    }

    /**
     * Reads shouldShowHelpOnAvailableDevices, which is separate from the shouldShowHelp entry
     * behind isCastIconHelpShown.
     */
    @Override
    public boolean isCastIconHelpShownOnAvailableDevices() {
        final boolean defaultValue = super.isCastIconHelpShownOnAvailableDevices();
        boolean isCastIconHelpShownOnAvailableDevices = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            isCastIconHelpShownOnAvailableDevices = uiConfig.getUIFlowConfig().getCastIconFlowConfig().shouldShowHelpOnAvailableDevices().getValueOrDefault(defaultValue);
        }

        return isCastIconHelpShownOnAvailableDevices;
    }

    /**
     * Cast bar visibility flag for the playing state.
     */
    @Override
    public boolean isCastBarPlayingStateVisible() {
        final boolean defaultValue = super.isCastBarPlayingStateVisible();
        boolean isCastBarPlayingStateVisible = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            isCastBarPlayingStateVisible = uiConfig.getUIFlowConfig().getCastBarFlowConfig().getPlayingStateVisibility().getValueOrDefault(defaultValue);
        }

        return isCastBarPlayingStateVisible;
    }

    /**
     * App install card title for the keypad confirmation step, read through
     * getConfirmationKeypadTitle.
     */
    @Override
    public String getAppInstallKeypadConfirmationTitle() {
        final String defaultValue = super.getAppInstallKeypadConfirmationTitle();
        String appInstallKeypadConfirmationTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            appInstallKeypadConfirmationTitle = uiConfig.getUICardConfig().getAppInstallCardConfig().getConfirmationKeypadTitle().getValueOrDefault(defaultValue);
        }

        return appInstallKeypadConfirmationTitle;
    }

    /**
     * App install card title for the success state.
     */
    @Override
    public String getAppInstallSuccessTitle() {
        final String defaultValue = super.getAppInstallSuccessTitle();
        String appInstallSuccessTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            appInstallSuccessTitle = uiConfig.getUICardConfig().getAppInstallCardConfig().getSuccessTitle().getValueOrDefault(defaultValue);
        }

        return appInstallSuccessTitle;
    }

    /**
     * Enable entry of the smart install flow section; like the other flags, it returns the
     * superclass value until the config is ready.
     */
    @Override
    public boolean isSmartInstallEnabled() {
        final boolean defaultValue = super.isSmartInstallEnabled();
        boolean isSmartInstallEnabled = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            isSmartInstallEnabled = uiConfig.getUIFlowConfig().getSmartInstallFlowConfig().enable().getValueOrDefault(defaultValue);
        }

        return isSmartInstallEnabled;
    }

    /**
     * Title entry of the cast icon card section.
     */
    @Override
    public String getCastIconTitle() {
        final String defaultValue = super.getCastIconTitle();
        String castIconTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castIconTitle = uiConfig.getUICardConfig().getCastIconCardConfig().getTitle().getValueOrDefault(defaultValue);
        }

        return castIconTitle;
    }

    /**
     * App install card title for launching the app store.
     */
    @Override
    public String getAppInstallLaunchAppStoreTitle() {
        final String defaultValue = super.getAppInstallLaunchAppStoreTitle();
        String appInstallLaunchAppStoreTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            appInstallLaunchAppStoreTitle = uiConfig.getUICardConfig().getAppInstallCardConfig().getLaunchAppStoreTitle().getValueOrDefault(defaultValue);
        }

        return appInstallLaunchAppStoreTitle;
    }

    /**
     * Device status text for the selected state.
     */
    @Override
    public String getDeviceStatusSelectedText() {
        final String defaultValue = super.getDeviceStatusSelectedText();
        String deviceStatusSelectedText = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            deviceStatusSelectedText = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getSelectedText().getValueOrDefault(defaultValue);
        }

        return deviceStatusSelectedText;
    }

    /**
     * Read from the mini cast controller card section, whereas isMiniPlayerEnabled and
     * isMiniDeviceSelectionEnabled use the flow section of the same name.
     */
    @Override
    public boolean isMiniControllerProgressBarAtTop() {
        final boolean defaultValue = super.isMiniControllerProgressBarAtTop();
        boolean isMiniControllerProgressBarAtTop = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            isMiniControllerProgressBarAtTop = uiConfig.getUICardConfig().getMiniCastControllerCardConfig().showProgressBarAtTop().getValueOrDefault(defaultValue);
        }

        return isMiniControllerProgressBarAtTop;
    }

    /**
     * Cast bar visibility flag for the connected state.
     */
    @Override
    public boolean isCastBarConnectedStateVisible() {
        final boolean defaultValue = super.isCastBarConnectedStateVisible();
        boolean castBarConnectedStateVisible = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castBarConnectedStateVisible = uiConfig.getUIFlowConfig().getCastBarFlowConfig().getConnectedStateVisibility().getValueOrDefault(defaultValue);
        }

        return castBarConnectedStateVisible;
    }

    /**
     * App install card title for the failure state.
     */
    @Override
    public String getAppInstallFailureTitle() {
        final String defaultValue = super.getAppInstallFailureTitle();
        String appInstallFailureTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            appInstallFailureTitle = uiConfig.getUICardConfig().getAppInstallCardConfig().getFailureTitle().getValueOrDefault(defaultValue);
        }

        return appInstallFailureTitle;
    }

    /**
     * Card-side cast bar flag read through showProgressBarAtTop, the same accessor name the mini
     * cast controller card uses.
     */
    @Override
    public boolean isCastBarProgressBarAtTop() {
        final boolean defaultValue = super.isCastBarProgressBarAtTop();
        boolean isCastBarProgressBarAtTop = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            isCastBarProgressBarAtTop = uiConfig.getUICardConfig().getCastBarCardConfig().showProgressBarAtTop().getValueOrDefault(defaultValue);
        }

        return isCastBarProgressBarAtTop;
    }

    /**
     * Boolean from the switch video flow section's showOnSmartPlay entry.
     */
    @Override
    public boolean isSwitchVideoShownOnSmartPlay() {
        final boolean defaultValue = super.isSwitchVideoShownOnSmartPlay();
        boolean isSwitchVideoShownOnSmartPlay = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            isSwitchVideoShownOnSmartPlay = uiConfig.getUIFlowConfig().getSwitchVideoFlowConfig().showOnSmartPlay().getValueOrDefault(defaultValue);
        }

        return isSwitchVideoShownOnSmartPlay;
    }

    /**
     * Title entry of the smart play card section.
     */
    @Override
    public String getSmartPlayTitle() {
        final String defaultValue = super.getSmartPlayTitle();
        String smartPlayTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            smartPlayTitle = uiConfig.getUICardConfig().getSmartPlayCardConfig().getTitle().getValueOrDefault(defaultValue);
        }

        return smartPlayTitle;
    }

    /**
     * Guided title from the smart install card section.
     */
    @Override
    public String getGuidedSmartInstallTitle() {
        final String defaultValue = super.getGuidedSmartInstallTitle();
        String guidedSmartInstallTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            guidedSmartInstallTitle = uiConfig.getUICardConfig().getSmartInstallCardConfig().getGuidedTitle().getValueOrDefault(defaultValue);
        }

        return guidedSmartInstallTitle;
    }

    /**
     * Confirm label of the app install prompt.
     */
    @Override
    public String getAppInstallPromptConfirmLabel() {
        final String defaultValue = super.getAppInstallPromptConfirmLabel();
        String appInstallPromptConfirmLabel = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            appInstallPromptConfirmLabel = uiConfig.getUICardConfig().getAppInstallCardConfig().getPromptConfirmActionLabel().getValueOrDefault(defaultValue);
        }

        return appInstallPromptConfirmLabel;
    }

    /**
     * Cast icon card title for the case with no devices.
     */
    @Override
    public String getCastIconNoDevicesTitle() {
        final String defaultValue = super.getCastIconNoDevicesTitle();
        String castIconNoDevicesTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castIconNoDevicesTitle = uiConfig.getUICardConfig().getCastIconCardConfig().getNoDevicesTitle().getValueOrDefault(defaultValue);
        }

        return castIconNoDevicesTitle;
    }

    /**
     * Finding card title, read through getCardFindingDeviceTitle.
     */
    @Override
    public String getFindingDeviceTitle() {
        final String defaultValue = super.getFindingDeviceTitle();
        String findingDeviceTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            findingDeviceTitle = uiConfig.getUICardConfig().getFindingCardConfig().getCardFindingDeviceTitle().getValueOrDefault(defaultValue);
        }

        return findingDeviceTitle;
    }

    /**
     * Reads invokePlayOnLocalDevice from the smart play flow section.
     */
    @Override
    public boolean isSmartPlayPlayOnLocalDeviceEnabled() {
        final boolean defaultValue = super.isSmartPlayPlayOnLocalDeviceEnabled();
        boolean isSmartPlayPlayOnLocalDeviceEnabled = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            isSmartPlayPlayOnLocalDeviceEnabled = uiConfig.getUIFlowConfig().getSmartPlayFlowConfig().invokePlayOnLocalDevice().getValueOrDefault(defaultValue);
        }

        return isSmartPlayPlayOnLocalDeviceEnabled;
    }

    /**
     * Enable entry of the cast icon flow section; the fast cast flag and the help flags of that
     * section are read by their own getters.
     */
    @Override
    public boolean isCastIconEnabled() {
        final boolean defaultValue = super.isCastIconEnabled();
        boolean isCastIconEnabled = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            isCastIconEnabled = uiConfig.getUIFlowConfig().getCastIconFlowConfig().enable().getValueOrDefault(defaultValue);
        }

        return isCastIconEnabled;
    }

    /**
     * Text line entry of the cast icon card section.
     */
    @Override
    public String getCastIconTextLine() {
        final String defaultValue = super.getCastIconTextLine();
        String castIconTextLine = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castIconTextLine = uiConfig.getUICardConfig().getCastIconCardConfig().getTextLine().getValueOrDefault(defaultValue);
        }

        return castIconTextLine;
    }

    /**
     * Reads playOnPhone from the disconnect flow section, the only getter here that uses that
     * section.
     */
    @Override
    public boolean isPlayOnPhoneOnDisconnect() {
        final boolean defaultValue = super.isPlayOnPhoneOnDisconnect();
        boolean isPlayOnPhoneOnDisconnect = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            isPlayOnPhoneOnDisconnect = uiConfig.getUIFlowConfig().getDisconnectFlowConfig().playOnPhone().getValueOrDefault(defaultValue);
        }

        return isPlayOnPhoneOnDisconnect;
    }

    /**
     * Cast bar card title for the playing state.
     */
    @Override
    public String getCastBarPlayingTitle() {
        final String defaultValue = super.getCastBarPlayingTitle();
        String castBarPlayingTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castBarPlayingTitle = uiConfig.getUICardConfig().getCastBarCardConfig().getPlayingTitle().getValueOrDefault(defaultValue);
        }

        return castBarPlayingTitle;
    }

    /**
     * App install card title for the confirmation step.
     */
    @Override
    public String getAppInstallConfirmationTitle() {
        final String defaultValue = super.getAppInstallConfirmationTitle();
        String appInstallConfirmationTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            appInstallConfirmationTitle = uiConfig.getUICardConfig().getAppInstallCardConfig().getConfirmationTitle().getValueOrDefault(defaultValue);
        }

        return appInstallConfirmationTitle;
    }

    /**
     * Whole days from the cast introduction flow section. With a superclass default of, say, 7, a
     * call before the config is ready returns 7; no clamping is applied.
     */
    @Override
    public int getCastIntroductionMinGapDays() {
        final int defaultValue = super.getCastIntroductionMinGapDays();
        int castIntroductionMinGapDays = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castIntroductionMinGapDays = uiConfig.getUIFlowConfig().getCastIntroductionFlowConfig().getMinimumGapInDays().getValueOrDefault(defaultValue);
        }

        return castIntroductionMinGapDays;
    }

    /**
     * Cast bar card title for the not-connected case with a single device.
     */
    @Override
    public String getCastBarNotConnectedSingleDeviceTitle() {
        final String defaultValue = super.getCastBarNotConnectedSingleDeviceTitle();
        String castBarNotConnectedSingleDeviceTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castBarNotConnectedSingleDeviceTitle = uiConfig.getUICardConfig().getCastBarCardConfig().getNotConnectedSingleDeviceTitle().getValueOrDefault(defaultValue);
        }

        return castBarNotConnectedSingleDeviceTitle;
    }

    /**
     * CharSequence getter with the same toString fallback, so the superclass title must be
     * non-null once the config is ready.
     */
    @Override
    public CharSequence getMultiDeviceSmartInstallTitle() {
        final CharSequence defaultValue = super.getMultiDeviceSmartInstallTitle();
        CharSequence multiDeviceSmartInstallTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            multiDeviceSmartInstallTitle = uiConfig.getUICardConfig().getSmartInstallCardConfig().getMultiDeviceTitle().getValueOrDefault(defaultValue.toString());
        }
        return multiDeviceSmartInstallTitle;
    }

    /**
     * Confirm label of the manual app install card section.
     */
    @Override
    public String getManualAppInstallConfirmLabel() {
        final String defaultValue = super.getManualAppInstallConfirmLabel();
        String manualAppInstallConfirmLabel = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            manualAppInstallConfirmLabel = uiConfig.getUICardConfig().getManualAppInstallCardConfig().getConfirmActionLabel().getValueOrDefault(defaultValue);
        }

        return manualAppInstallConfirmLabel;
    }

    /**
     * Reads fastCast from the cast icon flow section.
     */
    @Override
    public boolean isFastCastEnabled() {
        final boolean defaultValue = super.isFastCastEnabled();
        boolean isFastCastEnabled = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            isFastCastEnabled = uiConfig.getUIFlowConfig().getCastIconFlowConfig().fastCast().getValueOrDefault(defaultValue);
        }

        return isFastCastEnabled;
    }

    /**
     * Cast bar card subtitle for the connecting state.
     */
    @Override
    public String getCastBarConnectingSubtitle() {
        final String defaultValue = super.getCastBarConnectingSubtitle();
        String castBarConnectingSubtitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            castBarConnectingSubtitle = uiConfig.getUICardConfig().getCastBarCardConfig().getConnectingSubTitle().getValueOrDefault(defaultValue);
        }

        return castBarConnectingSubtitle;
    }

    /**
     * Cast bar visibility flag for the connecting state.
     */
    @Override
    public boolean isCastBarConnectingStateVisible() {
        final boolean defaultValue = super.isCastBarConnectingStateVisible();
        boolean isCastBarConnectingStateVisible = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            isCastBarConnectingStateVisible = uiConfig.getUIFlowConfig().getCastBarFlowConfig().getConnectingStateVisibility().getValueOrDefault(defaultValue);
        }

        return isCastBarConnectingStateVisible;
    }

    /**
     * Retry label from the app install card section.
     */
    @Override
    public String getAppInstallRetryLabel() {
        final String defaultValue = super.getAppInstallRetryLabel();
        String appInstallRetryLabel = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            appInstallRetryLabel = uiConfig.getUICardConfig().getAppInstallCardConfig().getRetryActionLabel().getValueOrDefault(defaultValue);
        }

        return appInstallRetryLabel;
    }

    /**
     * Title from the guided app install card section, which also gives the confirm label, the
     * per-app image URLs and the instructions.
     */
    @Override
    public String getGuidedAppInstallTitle() {
        final String defaultValue = super.getGuidedAppInstallTitle();
        String guidedAppInstallTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            guidedAppInstallTitle = uiConfig.getUICardConfig().getGuidedAppInstallCardConfig().getTitle().getValueOrDefault(defaultValue);
        }

        return guidedAppInstallTitle;
    }

    /**
     * Whole days from the smart install flow section, returned unchanged, so a value of 0 reaches
     * the caller as 0.
     */
    @Override
    public int getSmartInstallMinGapDays() {
        final int defaultValue = super.getSmartInstallMinGapDays();
        int smartInstallMinGapDays = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            smartInstallMinGapDays = uiConfig.getUIFlowConfig().getSmartInstallFlowConfig().getMinimumGapInDays().getValueOrDefault(defaultValue);
        }

        return smartInstallMinGapDays;
    }

    /**
     * Unlike every other getter, this does not use UIConfig; it asks the ConfigManager for the
     * Chromecast screen device config and parses its sync method. The superclass sync type is kept
     * when the lookup fails, returns null, has no sync method, or the method string is rejected.
     */
    @Override
    public LayoutsConfig.ChromecastSyncType getSyncType() {
        final LayoutsConfig.ChromecastSyncType defaultValue = super.getSyncType();
        LayoutsConfig.ChromecastSyncType syncType = defaultValue;

        ScreenDeviceConfig screenDeviceConfig = null;
        try {
            // The name of DeviceType.CHROMECAST is the lookup key, so only that device type's
            // config can change the sync type.
            final String searchDeviceType = DeviceType.CHROMECAST.typeName;
            screenDeviceConfig = configManager.getScreenDeviceConfig(searchDeviceType);
        } catch (Exception exception) {
            Logger.e(TAG, "Screen Device Config unavailable");
        }

        // hasSyncMethod is checked before getSyncMethod, so a config without a sync method keeps
        // the default and ofType is never called.
        if (screenDeviceConfig != null && screenDeviceConfig.hasSyncMethod()) {
            try {
                // Example: a sync method string that ofType rejects throws
                // IllegalArgumentException, which is logged with the exception's string, and
                // syncType still holds the superclass value.
                syncType = LayoutsConfig.ChromecastSyncType.ofType(screenDeviceConfig.getSyncMethod());
            } catch (IllegalArgumentException e) {
                Logger.e(TAG, "getChromecastSyncType(): " + e);
            }
        }
        return syncType;
    }

    /**
     * Reads showDeviceSelection from the deep link flow section, with the superclass flag as
     * fallback.
     */
    @Override
    public boolean isDeviceSelectionShownOnDeepLink() {
        final boolean defaultValue = super.isDeviceSelectionShownOnDeepLink();
        boolean isDeviceSelectionShownOnDeepLink = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            isDeviceSelectionShownOnDeepLink = uiConfig.getUIFlowConfig().getDeepLinkFlowConfig().showDeviceSelection().getValueOrDefault(defaultValue);
        }

        return isDeviceSelectionShownOnDeepLink;
    }

    /**
     * Confirm label from the guided app install card section.
     */
    @Override
    public String getGuidedAppInstallConfirmLabel() {
        final String defaultValue = super.getGuidedAppInstallConfirmLabel();
        String guidedAppInstallConfirmLabel = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            guidedAppInstallConfirmLabel = uiConfig.getUICardConfig().getGuidedAppInstallCardConfig().getConfirmActionLabel().getValueOrDefault(defaultValue);
        }

        return guidedAppInstallConfirmLabel;
    }

    /**
     * Guided subtitle from the smart install card section.
     */
    @Override
    public String getGuidedSmartInstallSubtitle() {
        final String defaultValue = super.getGuidedSmartInstallSubtitle();
        String guidedSmartInstallSubtitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            guidedSmartInstallSubtitle = uiConfig.getUICardConfig().getSmartInstallCardConfig().getGuidedSubtitle().getValueOrDefault(defaultValue);
        }

        return guidedSmartInstallSubtitle;
    }

    /**
     * Reads the smart play card's layout type, with the same parsing and fallback rules as
     * getCastIntroductionCardLayout.
     */
    @Override
    public LayoutsConfig.CardLayout getSmartPlayCardLayout() {
        final LayoutsConfig.CardLayout defaultValue = super.getSmartPlayCardLayout();
        LayoutsConfig.CardLayout smartPlayCardLayout = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            // Reads from the smart play card section, which also supplies the smart play titles
            // and subtitles.
            String type  = uiConfig.getUICardConfig().getSmartPlayCardConfig().getLayoutType().getValue();
            if (type != null) {
                try {
                    smartPlayCardLayout = LayoutsConfig.CardLayout.ofType(type);
                } catch (IllegalArgumentException e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                }
            }
        }

        return smartPlayCardLayout;
    }

    /**
     * Title entry of the smart install card section.
     */
    @Override
    public String getSmartInstallTitle() {
        final String defaultValue = super.getSmartInstallTitle();
        String smartInstallTitle = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            smartInstallTitle = uiConfig.getUICardConfig().getSmartInstallCardConfig().getTitle().getValueOrDefault(defaultValue);
        }

        return smartInstallTitle;
    }

    /**
     * Reads the smart install card's layout type, with the same parsing and fallback rules as
     * getCastIntroductionCardLayout.
     */
    @Override
    public LayoutsConfig.CardLayout getSmartInstallCardLayout() {
        final LayoutsConfig.CardLayout defaultValue = super.getSmartInstallCardLayout();
        LayoutsConfig.CardLayout smartInstallCardLayout = defaultValue;
        UIConfig uiConfig = getUiConfigOrNull();

        if(uiConfig != null) {
            // Reads from the smart install card section; a null or rejected type leaves the
            // superclass layout in place.
            String type  = uiConfig.getUICardConfig().getSmartInstallCardConfig().getLayoutType().getValue();
            if (type != null) {
                try {
                    smartInstallCardLayout = LayoutsConfig.CardLayout.ofType(type);
                } catch (IllegalArgumentException e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                }
            }
        }

        return smartInstallCardLayout;
    }

}
