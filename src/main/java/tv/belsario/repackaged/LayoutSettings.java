/*
 * Declares read access to layout settings: display texts, feature flags, int values and card
 * layouts, most of them taking no arguments. Some return types come from LayoutsConfig, so changes
 * to LayoutsConfig.ChromecastSyncType or LayoutsConfig.CardLayout reach every implementation.
 */
package tv.belsario.repackaged;

import org.json.JSONObject;

import tv.belsario.api.LayoutsConfig;

public interface LayoutSettings {
    String getDeviceStatusPairingText();

    String getCastIconHelpUrl();

    int getSmartInstallMinGapDays();

    String getGuidedAppInstallConfirmLabel();

    boolean isCastIntroductionEnabled();

    boolean isCastBarPlayingStateVisible();

    boolean isFastCastEnabled();

    String getSmartPlaySubtitle();

    /**
     * Returns a LayoutsConfig.ChromecastSyncType rather than text, so callers compare it against
     * that type's values.
     */
    LayoutsConfig.ChromecastSyncType getSyncType();

    String getDeviceStatusDisconnectLabel();

    String getFindingDeviceSubtitle();

    boolean isCastBarNotConnectedStateVisible();

    /**
     * This getter and three others return CharSequence rather than String, so a caller that needs
     * a String must call toString instead of casting.
     */
    CharSequence getMultiDeviceSmartInstallTitle();

    CharSequence getSmartInstallSubtitle();

    CharSequence getCastIntroductionSubtitle();

    String getAppInstallLaunchAppStoreTitle();

    String getGuidedSmartInstallTitle();

    String getDeviceStatusNotConnectedText();

    String getCastBarConnectedSubtitle();

    String getDeviceStatusCancelLabel();

    String getFindingDeviceConfirmLabel();

    String getCastBarPlayActionButtonTypeForLive();

    String getCastIconNoDevicesSubtitle();

    String getCastBarNoDeviceAvailableSubtitle();

    String getGuidedSmartInstallConfirmLabel();

    String getAppInstallNotStartedText();

    /**
     * The int getters declare no range, so callers must handle whatever the implementation holds,
     * zero and negative values included.
     */
    int getSmartPlayCardFrequency();

    boolean isSwitchVideoShownOnSmartPlay();

    String getAppInstallKeypadConfirmationTitle();

    String getCastIntroductionTitle();

    String getManualAppInstallConfirmLabel();

    String getFindingSingleDeviceText();

    String getDeviceStatusInstallingText();

    String getDeviceStatusConnectedText();

    String getSmartInstallConfirmLabel();

    String getAppInstallPromptTitle();

    String getPlayerCardLayoutName();

    String getGuidedAppInstallTitle();

    boolean isPlayOnPhoneOnDisconnect();

    boolean isCastIconShownWithNoDevices();

    boolean isSmartInstallShowingAllUninstalled();

    String getAppInstallRetryLabel();

    String getCastBarPlayingTitle();

    String getAppInstallWaitingTitle();

    String getManualAppInstallTitle();

    String getCastIconHelpTitle();

    boolean isCastBarConnectingStateVisible();

    String getCastBarPlayingSubtitle();

    boolean isSmartPlayResetBySmartHelp();

    String getSmartPlayNotificationSubtitle();

    String getPairingCardLayoutType();

    boolean isSyncReconnectEnabled();

    boolean isCastBarNoDeviceAvailableStateVisible();

    String getCastIconNoDevicesTitle();

    String getAppInstallPromptConfirmLabel();

    String getAppInstallFailureConfirmLabel();

    String getDeviceStatusPoweringOnText();

    String getSmartPlayNotificationTitle();

    String getSmartPlayTitle();

    boolean isDeviceSelectionShownOnSmartNotification();

    String getAppInstallFailureSubtitle();

    String getCastBarNotConnectedSingleDeviceSubtitle();

    String getCastBarConnectingTitle();

    String getAppInstallPromptSubtitle();

    String getCastIconTitle();

    boolean isMiniPlayerEnabled();

    String getDeviceStatusSelectedText();

    String getCastBarNoDeviceAvailableTitle();

    boolean isSmartPlayPlayOnLocalDeviceEnabled();

    String getCastIconTextLine();

    /**
     * This is one of four keyed lookups, alongside getGuidedAppInstallRemoteImageUrl,
     * getGuidedSmartInstallSettings and getGuidedAppInstallSettings. The interface does not define
     * what they return for an unknown key.
     */
    JSONObject getGuidedAppInstallInstructions(String key);

    String getAppInstallFailureTitle();

    boolean isSmartPlayEnabled();

    String getAppInstallCardLayoutName();

    String getFindingMultipleDeviceText();

    String getCastBarNotConnectedMultipleDeviceTitle();

    String getAppInstallSuccessTitle();

    String getCastIntroductionConfirmLabel();

    String getGuidedAppInstallRemoteImageUrl(String label);

    String getGuidedSmartInstallSubtitle();

    String getAppInstallConfirmationTitle();

    CharSequence getMultiDeviceSmartInstallSubtitle();

    boolean isDeviceSelectionShownOnDeepLink();

    int getCastIntroductionMinGapDays();

    int getAutoDeviceSelectionMinWaitSeconds();

    int getSmartHelpMinGapHours();

    boolean isSmartPlayPersistedAcrossSessions();

    String getCastBarNotConnectedSingleDeviceTitle();

    String getDeviceStatusLaunchingText();

    boolean isPlayPauseDisabledForLive();

    LayoutsConfig.CardLayout getCastIntroductionCardLayout();

    LayoutsConfig.CardLayout getFindingCardLayout();

    LayoutsConfig.CardLayout getSmartPlayCardLayout();

    LayoutsConfig.CardLayout getSmartInstallCardLayout();

    LayoutsConfig.CardLayout getCastIconCardLayout();

    boolean isMiniDeviceSelectionEnabled();

    boolean isSmartInstallIncludingUnpairedDevices();

    boolean isCastBarProgressBarAtTop();

    boolean isCastIconHelpShownOnAvailableDevices();

    boolean isMiniControllerProgressBarAtTop();

    boolean isFirstTimeHelpShown();

    boolean isSmartInstallEnabled();

    JSONObject getGuidedSmartInstallSettings(String name);

    JSONObject getGuidedAppInstallSettings(String ambiguous);

    String getCastBarNotConnectedMultipleDeviceSubtitle();

    String getDeviceStatusConnectingText();

    String getCastBarConnectedTitle();

    String getFindingDeviceTitle();

    String getCastBarConnectingSubtitle();

    String getSmartInstallTitle();

    boolean isSmartPlayRepeatedUntilDeviceSelected();

    boolean isCastIconEnabled();

    boolean isCastBarConnectedStateVisible();

    boolean isCastBarNonChromecastDevicesOnly();

    boolean isCastIconHelpShown();
}
