/*
 * Answers every LayoutSettings getter by forwarding it to an optional wrapped settings object, and
 * returns a fixed fallback when that object is null. The wrapped object is set once in the
 * constructor and never changes, so each getter's null test gives the same answer for the life of
 * the instance, and no call order is needed. Boolean getters use && and fall back to false, apart
 * from two that use ||. String and CharSequence getters mostly fall back to an empty string; a
 * handful return fixed English texts or layout names. Enum, int and JSONObject getters fall back
 * to fixed constants or a new empty object.
 */
package tv.belsario.repackaged;

import org.json.JSONObject;

import tv.belsario.api.LayoutsConfig;

/**
 * Delegates each setting to the wrapped instance;
 * a default value is returned for each method when there is none
 */
abstract class DelegatingUiConfig implements LayoutSettings {
    /**
     * May be null; a null here is the only thing that makes any getter return its fallback. Being
     * final, it cannot switch between null and non-null after construction.
     */
    private final LayoutSettings delegate;

    /** Construct with the specified delegate */
    DelegatingUiConfig(LayoutSettings delegate) {
        // Stored as given, with no null check and no copy. Passing null makes every getter return
        // its fallback.
        this.delegate = delegate;
    }

    /**
     * Return the delegate
     */
    private LayoutSettings settings() {
        // Each getter calls this twice, once for the null test and once for the forwarded call.
        // Because the field is final, both calls return the same object, so the second call cannot
        // meet a null that the first one missed.
        return delegate;
    }

    @Override
    public String getDeviceStatusPairingText() {
        // Typical String getter: the fallback is used only when there is no delegate. Whatever a
        // present delegate returns, null included, is passed through unchanged.
        return settings() != null ? settings().getDeviceStatusPairingText() : "";
    }

    @Override
    public boolean isMiniDeviceSelectionEnabled() {
        // Typical boolean getter: && skips the delegate when it is null and yields false. With a
        // delegate, its answer is returned as is, so a delegate returning true gives true.
        return settings() != null && settings().isMiniDeviceSelectionEnabled();
    }

    @Override
    public int getAutoDeviceSelectionMinWaitSeconds() {
        // Number defaults when there is no delegate: 4 here, 2 for the smart help gap in hours, 0 for
        // the smart play card frequency, and 30 for the cast introduction and smart install gaps in days.
        return settings() != null ? settings().getAutoDeviceSelectionMinWaitSeconds() : 4;
    }

    @Override
    public boolean isPlayPauseDisabledForLive() {
        return settings() != null && settings().isPlayPauseDisabledForLive();
    }

    @Override
    public boolean isCastBarNotConnectedStateVisible() {
        return settings() != null && settings().isCastBarNotConnectedStateVisible();
    }

    @Override
    public String getSmartPlayNotificationSubtitle() {
        // The angle-bracket token is part of the returned literal; nothing here replaces it, so a
        // caller that wants it filled in must substitute it itself.
        return settings() != null ? settings().getSmartPlayNotificationSubtitle() : "Cast to TV or play on <remote_device_screen_type>";
    }

    @Override
    public String getSmartInstallConfirmLabel() {
        return settings() != null ? settings().getSmartInstallConfirmLabel() : "";
    }

    @Override
    public String getAppInstallPromptTitle() {
        return settings() != null ? settings().getAppInstallPromptTitle() : "";
    }

    @Override
    public boolean isSmartPlayPersistedAcrossSessions() {
        return settings() != null && settings().isSmartPlayPersistedAcrossSessions();
    }

    @Override
    public String getCastBarNotConnectedMultipleDeviceTitle() {
        return settings() != null ? settings().getCastBarNotConnectedMultipleDeviceTitle() : "";
    }

    @Override
    public String getCastIconNoDevicesSubtitle() {
        return settings() != null ? settings().getCastIconNoDevicesSubtitle() : "";
    }

    @Override
    public boolean isCastIconHelpShown() {
        return settings() != null && settings().isCastIconHelpShown();
    }

    @Override
    public String getFindingMultipleDeviceText() {
        // One of the few String getters with readable fallback text instead of an empty string;
        // its single-device counterpart, getFindingSingleDeviceText, falls back to "Finding
        // device".
        return settings() != null ? settings().getFindingMultipleDeviceText() : "Finding castable devices";
    }

    @Override
    public String getCastIntroductionTitle() {
        return settings() != null ? settings().getCastIntroductionTitle() : "";
    }

    @Override
    public String getCastBarPlayActionButtonTypeForLive() {
        return settings() != null ? settings().getCastBarPlayActionButtonTypeForLive() : "";
    }

    @Override
    public boolean isSmartInstallShowingAllUninstalled() {
        // This and isSmartInstallIncludingUnpairedDevices are the only boolean settings that default to true; || skips the
        // delegate when it is null.
        return (settings() == null || settings().isSmartInstallShowingAllUninstalled());
    }

    @Override
    public boolean isCastIconShownWithNoDevices() {
        return settings() != null && settings().isCastIconShownWithNoDevices();
    }

    @Override
    public String getDeviceStatusConnectedText() {
        return settings() != null ? settings().getDeviceStatusConnectedText() : "";
    }

    @Override
    public String getAppInstallPromptSubtitle() {
        return settings() != null ? settings().getAppInstallPromptSubtitle() : "";
    }

    @Override
    public boolean isMiniPlayerEnabled() {
        return settings() != null && settings().isMiniPlayerEnabled();
    }

    @Override
    public String getFindingDeviceSubtitle() {
        // The fallback is fixed English text. No localisation happens in this class.
        return settings() != null ? settings().getFindingDeviceSubtitle() : "Finding nearby TV devices";
    }

    @Override
    public boolean isSmartPlayRepeatedUntilDeviceSelected() {
        return settings() != null && settings().isSmartPlayRepeatedUntilDeviceSelected();
    }

    @Override
    public LayoutsConfig.CardLayout getCastIntroductionCardLayout() {
        // Default layouts differ by getter: OVERLAY here and for the finding and smart install cards, INTERSTITIAL
        // for the cast icon and smart play cards.
        return settings() != null ? settings().getCastIntroductionCardLayout() : LayoutsConfig.CardLayout.OVERLAY;
    }

    /**
     * The CharSequence getters (this one, the multi-device smart install title and subtitle, and
     * the smart install subtitle) fall back to an empty String, which satisfies the CharSequence
     * return type.
     */
    @Override
    public CharSequence getCastIntroductionSubtitle() {
        return settings() != null ? settings().getCastIntroductionSubtitle() : "";
    }

    @Override
    public String getAppInstallNotStartedText() {
        return settings() != null ? settings().getAppInstallNotStartedText() : "";
    }

    @Override
    public String getAppInstallFailureSubtitle() {
        return settings() != null ? settings().getAppInstallFailureSubtitle() : "";
    }

    @Override
    public String getCastBarConnectedSubtitle() {
        return settings() != null ? settings().getCastBarConnectedSubtitle() : "";
    }

    @Override
    public String getCastBarNoDeviceAvailableTitle() {
        return settings() != null ? settings().getCastBarNoDeviceAvailableTitle() : "";
    }

    @Override
    public String getDeviceStatusDisconnectLabel() {
        return settings() != null ? settings().getDeviceStatusDisconnectLabel() : "";
    }

    @Override
    public String getCastBarNotConnectedSingleDeviceSubtitle() {
        return settings() != null ? settings().getCastBarNotConnectedSingleDeviceSubtitle() : "";
    }

    @Override
    public String getDeviceStatusCancelLabel() {
        return settings() != null ? settings().getDeviceStatusCancelLabel() : "";
    }

    @Override
    public String getCastBarNoDeviceAvailableSubtitle() {
        return settings() != null ? settings().getCastBarNoDeviceAvailableSubtitle() : "";
    }

    @Override
    public String getCastIconHelpTitle() {
        return settings() != null ? settings().getCastIconHelpTitle() : "";
    }

    @Override
    public String getAppInstallCardLayoutName() {
        // This layout is named by a plain string, unlike the LayoutsConfig.CardLayout getters.
        // Without a delegate it is "interstitial_v1".
        return settings() != null ? settings().getAppInstallCardLayoutName() : "interstitial_v1";
    }

    @Override
    public String getCastBarNotConnectedMultipleDeviceSubtitle() {
        return settings() != null ? settings().getCastBarNotConnectedMultipleDeviceSubtitle() : "";
    }

    @Override
    public String getPairingCardLayoutType() {
        // Another string-typed layout value; it falls back to "fixed".
        return settings() != null ? settings().getPairingCardLayoutType() : "fixed";
    }

    @Override
    public boolean isDeviceSelectionShownOnSmartNotification() {
        return settings() != null && settings().isDeviceSelectionShownOnSmartNotification();
    }

    @Override
    public String getFindingSingleDeviceText() {
        return settings() != null ? settings().getFindingSingleDeviceText() : "Finding device";
    }

    @Override
    public String getCastIntroductionConfirmLabel() {
        return settings() != null ? settings().getCastIntroductionConfirmLabel() : "";
    }

    @Override
    public String getDeviceStatusInstallingText() {
        return settings() != null ? settings().getDeviceStatusInstallingText() : "";
    }

    @Override
    public String getDeviceStatusConnectingText() {
        return settings() != null ? settings().getDeviceStatusConnectingText() : "";
    }

    @Override
    public String getManualAppInstallTitle() {
        return settings() != null ? settings().getManualAppInstallTitle() : "";
    }

    @Override
    public String getPlayerCardLayoutName() {
        // The player card layout name falls back to "default_interstitial". Like the other string
        // layouts, it is not checked against any enum here.
        return settings() != null ? settings().getPlayerCardLayoutName() : "default_interstitial";
    }

    @Override
    public String getSmartPlayNotificationTitle() {
        // Pairs with getSmartPlayNotificationSubtitle: without a delegate, the title is "Select a
        // Device" and the subtitle is the placeholder text.
        return settings() != null ? settings().getSmartPlayNotificationTitle() : "Select a Device";
    }

    @Override
    public String getAppInstallWaitingTitle() {
        return settings() != null ? settings().getAppInstallWaitingTitle() : "";
    }

    @Override
    public boolean isCastBarNonChromecastDevicesOnly() {
        return settings() != null && settings().isCastBarNonChromecastDevicesOnly();
    }

    @Override
    public String getCastBarConnectingTitle() {
        return settings() != null ? settings().getCastBarConnectingTitle() : "";
    }

    @Override
    public String getCastBarConnectedTitle() {
        return settings() != null ? settings().getCastBarConnectedTitle() : "";
    }

    @Override
    public LayoutsConfig.CardLayout getFindingCardLayout() {
        return settings() != null ? settings().getFindingCardLayout() : LayoutsConfig.CardLayout.OVERLAY;
    }

    @Override
    public int getSmartHelpMinGapHours() {
        // Without a delegate the gap is 2. A present delegate's value is returned unchecked, so
        // zero or negative numbers pass through.
        return settings() != null ? settings().getSmartHelpMinGapHours() : 2;
    }

    @Override
    public boolean isFirstTimeHelpShown() {
        return settings() != null && settings().isFirstTimeHelpShown();
    }

    @Override
    public String getCastIconHelpUrl() {
        return settings() != null ? settings().getCastIconHelpUrl() : "";
    }

    @Override
    public String getDeviceStatusPoweringOnText() {
        return settings() != null ? settings().getDeviceStatusPoweringOnText() : "";
    }

    @Override
    public String getGuidedAppInstallRemoteImageUrl(String type) {
        // The type argument reaches the delegate only when one is present; otherwise it is ignored
        // and the empty fallback is returned for every type.
        return settings() != null ? settings().getGuidedAppInstallRemoteImageUrl(type) : "";
    }

    @Override
    public LayoutsConfig.CardLayout getCastIconCardLayout() {
        return settings() != null ? settings().getCastIconCardLayout() : LayoutsConfig.CardLayout.INTERSTITIAL;
    }

    @Override
    public String getAppInstallFailureConfirmLabel() {
        return settings() != null ? settings().getAppInstallFailureConfirmLabel() : "";
    }

    @Override
    public JSONObject getGuidedAppInstallInstructions(String key) {
        // Each call without a delegate gives a new empty JSONObject, so a caller's changes to it
        // are seen by no one else. The same holds for getGuidedSmartInstallSettings and getGuidedAppInstallSettings.
        return settings() != null ? settings().getGuidedAppInstallInstructions(key) : new JSONObject();
    }

    @Override
    public boolean isCastBarNoDeviceAvailableStateVisible() {
        return settings() != null && settings().isCastBarNoDeviceAvailableStateVisible();
    }

    @Override
    public String getDeviceStatusLaunchingText() {
        return settings() != null ? settings().getDeviceStatusLaunchingText() : "";
    }

    @Override
    public String getFindingDeviceConfirmLabel() {
        // Fallback label for the finding card's confirm action. It is the only confirm label that
        // is not empty by default.
        return settings() != null ? settings().getFindingDeviceConfirmLabel() : "Play On Phone";
    }

    @Override
    public CharSequence getMultiDeviceSmartInstallSubtitle() {
        return settings() != null ? settings().getMultiDeviceSmartInstallSubtitle() : "";
    }

    @Override
    public JSONObject getGuidedSmartInstallSettings(String section) {
        // The section argument is ignored when there is no delegate: every section gives its own
        // new, empty object.
        return settings() != null ? settings().getGuidedSmartInstallSettings(section) : new JSONObject();
    }

    @Override
    public String getSmartPlaySubtitle() {
        return settings() != null ? settings().getSmartPlaySubtitle() : "";
    }

    @Override
    public boolean isCastIntroductionEnabled() {
        return settings() != null && settings().isCastIntroductionEnabled();
    }

    @Override
    public String getDeviceStatusNotConnectedText() {
        return settings() != null ? settings().getDeviceStatusNotConnectedText() : "";
    }

    @Override
    public JSONObject getGuidedAppInstallSettings(String section) {
        return settings() != null ? settings().getGuidedAppInstallSettings(section) : new JSONObject();
    }

    @Override
    public boolean isSmartPlayResetBySmartHelp() {
        return settings() != null && settings().isSmartPlayResetBySmartHelp();
    }

    @Override
    public int getSmartPlayCardFrequency() {
        // Falls back to 0, unlike the other int getters, whose fallbacks are positive (4, 2, 30
        // and 30).
        return settings() != null ? settings().getSmartPlayCardFrequency() : 0;
    }

    @Override
    public String getCastBarPlayingSubtitle() {
        return settings() != null ? settings().getCastBarPlayingSubtitle() : "";
    }

    @Override
    public CharSequence getSmartInstallSubtitle() {
        return settings() != null ? settings().getSmartInstallSubtitle() : "";
    }

    @Override
    public String getGuidedSmartInstallConfirmLabel() {
        return settings() != null ? settings().getGuidedSmartInstallConfirmLabel() : "";
    }

    @Override
    public boolean isSmartPlayEnabled() {
        return settings() != null && settings().isSmartPlayEnabled();
    }

    @Override
    public boolean isSmartInstallIncludingUnpairedDevices() {
        return (settings() == null || settings().isSmartInstallIncludingUnpairedDevices());
    }

    @Override
    public boolean isCastIconHelpShownOnAvailableDevices() {
        return settings() != null && settings().isCastIconHelpShownOnAvailableDevices();
    }

    @Override
    public boolean isCastBarPlayingStateVisible() {
        return settings() != null && settings().isCastBarPlayingStateVisible();
    }

    @Override
    public String getAppInstallKeypadConfirmationTitle() {
        return settings() != null ? settings().getAppInstallKeypadConfirmationTitle() : "";
    }

    @Override
    public String getAppInstallSuccessTitle() {
        return settings() != null ? settings().getAppInstallSuccessTitle() : "";
    }

    @Override
    public boolean isSmartInstallEnabled() {
        return settings() != null && settings().isSmartInstallEnabled();
    }

    @Override
    public String getCastIconTitle() {
        return settings() != null ? settings().getCastIconTitle() : "";
    }

    @Override
    public String getAppInstallLaunchAppStoreTitle() {
        return settings() != null ? settings().getAppInstallLaunchAppStoreTitle() : "";
    }

    @Override
    public String getDeviceStatusSelectedText() {
        return settings() != null ? settings().getDeviceStatusSelectedText() : "";
    }

    @Override
    public boolean isMiniControllerProgressBarAtTop() {
        return settings() != null && settings().isMiniControllerProgressBarAtTop();
    }

    @Override
    public boolean isCastBarConnectedStateVisible() {
        return settings() != null && settings().isCastBarConnectedStateVisible();
    }

    @Override
    public String getAppInstallFailureTitle() {
        return settings() != null ? settings().getAppInstallFailureTitle() : "";
    }

    @Override
    public boolean isCastBarProgressBarAtTop() {
        return settings() != null && settings().isCastBarProgressBarAtTop();
    }

    @Override
    public boolean isSwitchVideoShownOnSmartPlay() {
        return settings() != null && settings().isSwitchVideoShownOnSmartPlay();
    }

    @Override
    public String getSmartPlayTitle() {
        return settings() != null ? settings().getSmartPlayTitle() : "";
    }

    @Override
    public String getGuidedSmartInstallTitle() {
        return settings() != null ? settings().getGuidedSmartInstallTitle() : "";
    }

    @Override
    public String getAppInstallPromptConfirmLabel() {
        return settings() != null ? settings().getAppInstallPromptConfirmLabel() : "";
    }

    @Override
    public String getCastIconNoDevicesTitle() {
        return settings() != null ? settings().getCastIconNoDevicesTitle() : "";
    }

    @Override
    public String getFindingDeviceTitle() {
        // Fallback title for the finding card. Together with getFindingDeviceSubtitle and
        // getFindingDeviceConfirmLabel, it gives that card readable text even without a delegate.
        return settings() != null ? settings().getFindingDeviceTitle() : "Tap to TV";
    }

    @Override
    public boolean isSmartPlayPlayOnLocalDeviceEnabled() {
        return settings() != null && settings().isSmartPlayPlayOnLocalDeviceEnabled();
    }

    @Override
    public boolean isCastIconEnabled() {
        return settings() != null && settings().isCastIconEnabled();
    }

    @Override
    public String getCastIconTextLine() {
        return settings() != null ? settings().getCastIconTextLine() : "";
    }

    @Override
    public boolean isPlayOnPhoneOnDisconnect() {
        return settings() != null && settings().isPlayOnPhoneOnDisconnect();
    }

    @Override
    public String getCastBarPlayingTitle() {
        return settings() != null ? settings().getCastBarPlayingTitle() : "";
    }

    @Override
    public String getAppInstallConfirmationTitle() {
        return settings() != null ? settings().getAppInstallConfirmationTitle() : "";
    }

    @Override
    public int getCastIntroductionMinGapDays() {
        return settings() != null ? settings().getCastIntroductionMinGapDays() : 30;
    }

    @Override
    public String getCastBarNotConnectedSingleDeviceTitle() {
        return settings() != null ? settings().getCastBarNotConnectedSingleDeviceTitle() : "";
    }

    @Override
    public CharSequence getMultiDeviceSmartInstallTitle() {
        return settings() != null ? settings().getMultiDeviceSmartInstallTitle() : "";
    }

    @Override
    public String getManualAppInstallConfirmLabel() {
        return settings() != null ? settings().getManualAppInstallConfirmLabel() : "";
    }

    @Override
    public boolean isFastCastEnabled() {
        return settings() != null && settings().isFastCastEnabled();
    }

    @Override
    public String getCastBarConnectingSubtitle() {
        return settings() != null ? settings().getCastBarConnectingSubtitle() : "";
    }

    @Override
    public boolean isCastBarConnectingStateVisible() {
        return settings() != null && settings().isCastBarConnectingStateVisible();
    }

    @Override
    public String getAppInstallRetryLabel() {
        return settings() != null ? settings().getAppInstallRetryLabel() : "";
    }

    @Override
    public String getGuidedAppInstallTitle() {
        return settings() != null ? settings().getGuidedAppInstallTitle() : "";
    }

    @Override
    public int getSmartInstallMinGapDays() {
        return settings() != null ? settings().getSmartInstallMinGapDays() : 30;
    }

    @Override
    public LayoutsConfig.ChromecastSyncType getSyncType() {
        // The only getter of the ChromecastSyncType enum; without a delegate it yields HYBRID.
        return settings() != null ? settings().getSyncType() : LayoutsConfig.ChromecastSyncType.HYBRID;
    }

    @Override
    public boolean isDeviceSelectionShownOnDeepLink() {
        return settings() != null && settings().isDeviceSelectionShownOnDeepLink();
    }

    @Override
    public String getGuidedAppInstallConfirmLabel() {
        return settings() != null ? settings().getGuidedAppInstallConfirmLabel() : "";
    }

    @Override
    public boolean isSyncReconnectEnabled() {
        return settings() != null && settings().isSyncReconnectEnabled();
    }

    @Override
    public String getGuidedSmartInstallSubtitle() {
        return settings() != null ? settings().getGuidedSmartInstallSubtitle() : "";
    }

    @Override
    public LayoutsConfig.CardLayout getSmartPlayCardLayout() {
        return settings() != null ? settings().getSmartPlayCardLayout() : LayoutsConfig.CardLayout.INTERSTITIAL;
    }

    @Override
    public String getSmartInstallTitle() {
        return settings() != null ? settings().getSmartInstallTitle() : "";
    }

    @Override
    public LayoutsConfig.CardLayout getSmartInstallCardLayout() {
        return settings() != null ? settings().getSmartInstallCardLayout() : LayoutsConfig.CardLayout.OVERLAY;
    }
}
