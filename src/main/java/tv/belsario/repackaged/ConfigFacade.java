/*
 * Exposes layout and UI settings through one LayoutSettings singleton whose getters forward to a
 * chain of config sources assembled by buildDelegate. The first getInstance call builds that chain
 * from ConfigManager, the layouts in UiConfigRegistry and the BelsarioContext context. reconfigure
 * rebuilds it from values the caller passes in and keeps the same facade instance. Almost every
 * override returns the delegate's value unchanged. The two guided settings getters instead pass
 * the result through JSONReadHelper with an empty JSONObject as the default.
 */
package tv.belsario.repackaged;

import android.content.Context;

import org.json.JSONObject;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.JSONReadHelper;

public final class ConfigFacade implements LayoutSettings {

    /**
     * Created lazily by getInstance with no locking. The first call builds the chain from the
     * global ConfigManager, layouts and BelsarioContext context.
     */
    private static ConfigFacade instance;
    /**
     * Not final: reconfigure swaps in a new chain, and each getter reads this field at call time.
     * A value fetched before a reconfigure is not refreshed afterwards.
     */
    private LayoutSettings delegate;

    private ConfigFacade() {
        // The ConfigManager, layouts and Context are captured once here. If BelsarioContext has no
        // Context yet, a null Context goes into the chain, and only reconfigure can replace it.
        this.delegate = buildDelegate(ConfigManager.getInstance(), UiConfigRegistry.getLayouts(), BelsarioContext.getInstance().getContext());
    }

    /**
     * Each source takes the source built before it as its first constructor argument. The finished
     * chain is EnrichedTextUiConfigSource wrapping OreoLayouts, then ConfigurableCardStrings,
     * CloudUiConfigSource, LegacyCloudUiConfigSource, LayoutsUiConfigSource, and
     * DefaultUiConfigSource at the core. Calls enter at the outermost source.
     */
    private LayoutSettings buildDelegate(ConfigManager config, LayoutsConfig layoutsConfig, Context context) {
        // Build up the chain of config sources
        DefaultUiConfigSource defaults = new DefaultUiConfigSource();
        LayoutsUiConfigSource lcw = new LayoutsUiConfigSource(defaults, layoutsConfig);
        LegacyCloudUiConfigSource localLegacy = new LegacyCloudUiConfigSource(lcw, config);
        // The cloud and legacy cloud sources receive the same ConfigManager. Only their positions
        // in the chain differ.
        CloudUiConfigSource cloud = new CloudUiConfigSource(localLegacy, config);

        ConfigurableCardStrings stringsInserter = new ConfigurableCardStrings(cloud);

        OreoLayouts geometryOverride = new OreoLayouts(stringsInserter);

        // The Context reaches only this outermost source. None of the inner sources receive it.
        return new EnrichedTextUiConfigSource(geometryOverride, context);
    }

    public static ConfigFacade getInstance() {
        // There is no lock here, so the first call must come after ConfigManager, the layouts and
        // the Context are ready, or the facade keeps whatever values it captured at that moment.
        if (instance == null)
            instance = new ConfigFacade();

        return instance;
    }

    /**
     * This override, and every override below without a comment of its own, just returns the
     * delegate's value. The facade adds no caching, defaults or null handling to them.
     */
    @Override
    public String getDeviceStatusPairingText() {
        return delegate.getDeviceStatusPairingText();
    }

    @Override
    public boolean isMiniDeviceSelectionEnabled() {
        return delegate.isMiniDeviceSelectionEnabled();
    }

    /**
     * The int comes from the chain unchanged. This class applies no unit conversion and no bounds.
     */
    @Override
    public int getAutoDeviceSelectionMinWaitSeconds() {
        return delegate.getAutoDeviceSelectionMinWaitSeconds();
    }

    @Override
    public boolean isPlayPauseDisabledForLive() {
        return delegate.isPlayPauseDisabledForLive();
    }

    @Override
    public boolean isCastBarNotConnectedStateVisible() {
        return delegate.isCastBarNotConnectedStateVisible();
    }

    @Override
    public String getSmartPlayNotificationSubtitle() {
        return delegate.getSmartPlayNotificationSubtitle();
    }

    @Override
    public String getSmartInstallConfirmLabel() {
        return delegate.getSmartInstallConfirmLabel();
    }

    @Override
    public String getAppInstallPromptTitle() {
        return delegate.getAppInstallPromptTitle();
    }

    @Override
    public boolean isSmartPlayPersistedAcrossSessions() {
        return delegate.isSmartPlayPersistedAcrossSessions();
    }

    @Override
    public String getCastBarNotConnectedMultipleDeviceTitle() {
        return delegate.getCastBarNotConnectedMultipleDeviceTitle();
    }

    @Override
    public String getCastIconNoDevicesSubtitle() {
        return delegate.getCastIconNoDevicesSubtitle();
    }

    @Override
    public boolean isCastIconHelpShown() {
        return delegate.isCastIconHelpShown();
    }

    @Override
    public String getFindingMultipleDeviceText() {
        return delegate.getFindingMultipleDeviceText();
    }

    @Override
    public String getCastIntroductionTitle() {
        return delegate.getCastIntroductionTitle();
    }

    @Override
    public String getCastBarPlayActionButtonTypeForLive() {
        return delegate.getCastBarPlayActionButtonTypeForLive();
    }

    @Override
    public boolean isSmartInstallShowingAllUninstalled() {
        return delegate.isSmartInstallShowingAllUninstalled();
    }

    @Override
    public boolean isCastIconShownWithNoDevices() {
        return delegate.isCastIconShownWithNoDevices();
    }

    @Override
    public String getDeviceStatusConnectedText() {
        return delegate.getDeviceStatusConnectedText();
    }

    @Override
    public String getAppInstallPromptSubtitle() {
        return delegate.getAppInstallPromptSubtitle();
    }

    @Override
    public boolean isMiniPlayerEnabled() {
        return delegate.isMiniPlayerEnabled();
    }

    @Override
    public String getFindingDeviceSubtitle() {
        return delegate.getFindingDeviceSubtitle();
    }

    @Override
    public boolean isSmartPlayRepeatedUntilDeviceSelected() {
        return delegate.isSmartPlayRepeatedUntilDeviceSelected();
    }

    /**
     * Returns a LayoutsConfig.CardLayout object. getPlayerCardLayoutName and
     * getAppInstallCardLayoutName return names as strings instead.
     */
    @Override
    public LayoutsConfig.CardLayout getCastIntroductionCardLayout() {
        return delegate.getCastIntroductionCardLayout();
    }

    /**
     * The declared type is CharSequence rather than String, so callers should not cast the result
     * to String.
     */
    @Override
    public CharSequence getCastIntroductionSubtitle() {
        return delegate.getCastIntroductionSubtitle();
    }

    @Override
    public String getAppInstallNotStartedText() {
        return delegate.getAppInstallNotStartedText();
    }

    @Override
    public String getAppInstallFailureSubtitle() {
        return delegate.getAppInstallFailureSubtitle();
    }

    @Override
    public String getCastBarConnectedSubtitle() {
        return delegate.getCastBarConnectedSubtitle();
    }

    @Override
    public String getCastBarNoDeviceAvailableTitle() {
        return delegate.getCastBarNoDeviceAvailableTitle();
    }

    @Override
    public String getDeviceStatusDisconnectLabel() {
        return delegate.getDeviceStatusDisconnectLabel();
    }

    @Override
    public String getCastBarNotConnectedSingleDeviceSubtitle() {
        return delegate.getCastBarNotConnectedSingleDeviceSubtitle();
    }

    @Override
    public String getDeviceStatusCancelLabel() {
        return delegate.getDeviceStatusCancelLabel();
    }

    @Override
    public String getCastBarNoDeviceAvailableSubtitle() {
        return delegate.getCastBarNoDeviceAvailableSubtitle();
    }

    @Override
    public String getCastIconHelpTitle() {
        return delegate.getCastIconHelpTitle();
    }

    @Override
    public String getAppInstallCardLayoutName() {
        return delegate.getAppInstallCardLayoutName();
    }

    @Override
    public String getCastBarNotConnectedMultipleDeviceSubtitle() {
        return delegate.getCastBarNotConnectedMultipleDeviceSubtitle();
    }

    @Override
    public String getPairingCardLayoutType() {
        return delegate.getPairingCardLayoutType();
    }

    @Override
    public boolean isDeviceSelectionShownOnSmartNotification() {
        return delegate.isDeviceSelectionShownOnSmartNotification();
    }

    @Override
    public String getFindingSingleDeviceText() {
        return delegate.getFindingSingleDeviceText();
    }

    @Override
    public String getCastIntroductionConfirmLabel() {
        return delegate.getCastIntroductionConfirmLabel();
    }

    @Override
    public String getDeviceStatusInstallingText() {
        return delegate.getDeviceStatusInstallingText();
    }

    @Override
    public String getDeviceStatusConnectingText() {
        return delegate.getDeviceStatusConnectingText();
    }

    @Override
    public String getManualAppInstallTitle() {
        return delegate.getManualAppInstallTitle();
    }

    /**
     * SyncClientFactory compares this name with its portrait interstitial key to decide whether to
     * add the image selector layer to non-GoogleCast-only sync clients.
     */
    @Override
    public String getPlayerCardLayoutName() {
        return delegate.getPlayerCardLayoutName();
    }

    @Override
    public String getSmartPlayNotificationTitle() {
        return delegate.getSmartPlayNotificationTitle();
    }

    @Override
    public String getAppInstallWaitingTitle() {
        return delegate.getAppInstallWaitingTitle();
    }

    @Override
    public boolean isCastBarNonChromecastDevicesOnly() {
        return delegate.isCastBarNonChromecastDevicesOnly();
    }

    @Override
    public String getCastBarConnectingTitle() {
        return delegate.getCastBarConnectingTitle();
    }

    @Override
    public String getCastBarConnectedTitle() {
        return delegate.getCastBarConnectedTitle();
    }

    @Override
    public LayoutsConfig.CardLayout getFindingCardLayout() {
        return delegate.getFindingCardLayout();
    }

    @Override
    public int getSmartHelpMinGapHours() {
        return delegate.getSmartHelpMinGapHours();
    }

    @Override
    public boolean isFirstTimeHelpShown() {
        return delegate.isFirstTimeHelpShown();
    }

    @Override
    public String getCastIconHelpUrl() {
        return delegate.getCastIconHelpUrl();
    }

    @Override
    public String getDeviceStatusPoweringOnText() {
        return delegate.getDeviceStatusPoweringOnText();
    }

    /**
     * The id goes to the delegate unchanged. Unlike the guided settings getters, no fallback is
     * applied to the result.
     */
    @Override
    public String getGuidedAppInstallRemoteImageUrl(String id) {
        return delegate.getGuidedAppInstallRemoteImageUrl(id);
    }

    /**
     * Builds a fresh chain from the given arguments instead of the globals the constructor reads.
     * Because the singleton stays the same object, code that already holds getInstance sees the
     * new values on its next call.
     */
    public void reconfigure(ConfigManager config, LayoutsConfig layoutsConfig, Context context) {
        this.delegate = buildDelegate(config, layoutsConfig, context);
    }

    @Override
    public LayoutsConfig.CardLayout getCastIconCardLayout() {
        return delegate.getCastIconCardLayout();
    }

    @Override
    public String getAppInstallFailureConfirmLabel() {
        return delegate.getAppInstallFailureConfirmLabel();
    }

    @Override
    public JSONObject getGuidedAppInstallInstructions(String key) {
        return delegate.getGuidedAppInstallInstructions(key);
    }

    @Override
    public boolean isCastBarNoDeviceAvailableStateVisible() {
        return delegate.isCastBarNoDeviceAvailableStateVisible();
    }

    @Override
    public String getDeviceStatusLaunchingText() {
        return delegate.getDeviceStatusLaunchingText();
    }

    @Override
    public String getFindingDeviceConfirmLabel() {
        return delegate.getFindingDeviceConfirmLabel();
    }

    @Override
    public CharSequence getMultiDeviceSmartInstallSubtitle() {
        return delegate.getMultiDeviceSmartInstallSubtitle();
    }

    @Override
    public JSONObject getGuidedSmartInstallSettings(String name) {
        // Falls back to an empty object
        return (JSONObject) JSONReadHelper.readJSONObject(delegate.getGuidedSmartInstallSettings(name), name).getValueOrDefault(new JSONObject());
    }

    @Override
    public String getSmartPlaySubtitle() {
        return delegate.getSmartPlaySubtitle();
    }

    @Override
    public boolean isCastIntroductionEnabled() {
        return delegate.isCastIntroductionEnabled();
    }

    @Override
    public String getDeviceStatusNotConnectedText() {
        return delegate.getDeviceStatusNotConnectedText();
    }

    /**
     * Has the same fallback as getGuidedSmartInstallSettings, with the name also passed as the key for the read.
     */
    @Override
    public JSONObject getGuidedAppInstallSettings(String name) {
        // Falls back to an empty object
        return (JSONObject) JSONReadHelper.readJSONObject(delegate.getGuidedAppInstallSettings(name), name).getValueOrDefault(new JSONObject());
    }

    @Override
    public boolean isSmartPlayResetBySmartHelp() {
        return delegate.isSmartPlayResetBySmartHelp();
    }

    /**
     * The int comes from the chain unchanged. This class doesn't check its range.
     */
    @Override
    public int getSmartPlayCardFrequency() {
        return delegate.getSmartPlayCardFrequency();
    }

    @Override
    public String getCastBarPlayingSubtitle() {
        return delegate.getCastBarPlayingSubtitle();
    }

    @Override
    public CharSequence getSmartInstallSubtitle() {
        return delegate.getSmartInstallSubtitle();
    }

    @Override
    public String getGuidedSmartInstallConfirmLabel() {
        return delegate.getGuidedSmartInstallConfirmLabel();
    }

    @Override
    public boolean isSmartPlayEnabled() {
        return delegate.isSmartPlayEnabled();
    }

    @Override
    public boolean isSmartInstallIncludingUnpairedDevices() {
        return delegate.isSmartInstallIncludingUnpairedDevices();
    }

    @Override
    public boolean isCastIconHelpShownOnAvailableDevices() {
        return delegate.isCastIconHelpShownOnAvailableDevices();
    }

    @Override
    public boolean isCastBarPlayingStateVisible() {
        return delegate.isCastBarPlayingStateVisible();
    }

    @Override
    public String getAppInstallKeypadConfirmationTitle() {
        return delegate.getAppInstallKeypadConfirmationTitle();
    }

    @Override
    public String getAppInstallSuccessTitle() {
        return delegate.getAppInstallSuccessTitle();
    }

    @Override
    public boolean isSmartInstallEnabled() {
        return delegate.isSmartInstallEnabled();
    }

    @Override
    public String getCastIconTitle() {
        return delegate.getCastIconTitle();
    }

    @Override
    public String getAppInstallLaunchAppStoreTitle() {
        return delegate.getAppInstallLaunchAppStoreTitle();
    }

    @Override
    public String getDeviceStatusSelectedText() {
        return delegate.getDeviceStatusSelectedText();
    }

    @Override
    public boolean isMiniControllerProgressBarAtTop() {
        return delegate.isMiniControllerProgressBarAtTop();
    }

    @Override
    public boolean isCastBarConnectedStateVisible() {
        return delegate.isCastBarConnectedStateVisible();
    }

    @Override
    public String getAppInstallFailureTitle() {
        return delegate.getAppInstallFailureTitle();
    }

    @Override
    public boolean isCastBarProgressBarAtTop() {
        return delegate.isCastBarProgressBarAtTop();
    }

    @Override
    public boolean isSwitchVideoShownOnSmartPlay() {
        return delegate.isSwitchVideoShownOnSmartPlay();
    }

    @Override
    public String getSmartPlayTitle() {
        return delegate.getSmartPlayTitle();
    }

    @Override
    public String getGuidedSmartInstallTitle() {
        return delegate.getGuidedSmartInstallTitle();
    }

    @Override
    public String getAppInstallPromptConfirmLabel() {
        return delegate.getAppInstallPromptConfirmLabel();
    }

    @Override
    public String getCastIconNoDevicesTitle() {
        return delegate.getCastIconNoDevicesTitle();
    }

    @Override
    public String getFindingDeviceTitle() {
        return delegate.getFindingDeviceTitle();
    }

    @Override
    public boolean isSmartPlayPlayOnLocalDeviceEnabled() {
        return delegate.isSmartPlayPlayOnLocalDeviceEnabled();
    }

    @Override
    public boolean isCastIconEnabled() {
        return delegate.isCastIconEnabled();
    }

    @Override
    public String getCastIconTextLine() {
        return delegate.getCastIconTextLine();
    }

    @Override
    public boolean isPlayOnPhoneOnDisconnect() {
        return delegate.isPlayOnPhoneOnDisconnect();
    }

    @Override
    public String getCastBarPlayingTitle() {
        return delegate.getCastBarPlayingTitle();
    }

    @Override
    public String getAppInstallConfirmationTitle() {
        return delegate.getAppInstallConfirmationTitle();
    }

    /**
     * Like getSmartInstallMinGapDays and getSmartHelpMinGapHours, this gap value is passed through
     * with no conversion here.
     */
    @Override
    public int getCastIntroductionMinGapDays() {
        return delegate.getCastIntroductionMinGapDays();
    }

    @Override
    public String getCastBarNotConnectedSingleDeviceTitle() {
        return delegate.getCastBarNotConnectedSingleDeviceTitle();
    }

    @Override
    public CharSequence getMultiDeviceSmartInstallTitle() {
        return delegate.getMultiDeviceSmartInstallTitle();
    }

    @Override
    public String getManualAppInstallConfirmLabel() {
        return delegate.getManualAppInstallConfirmLabel();
    }

    @Override
    public boolean isFastCastEnabled() {
        return delegate.isFastCastEnabled();
    }

    @Override
    public String getCastBarConnectingSubtitle() {
        return delegate.getCastBarConnectingSubtitle();
    }

    @Override
    public boolean isCastBarConnectingStateVisible() {
        return delegate.isCastBarConnectingStateVisible();
    }

    @Override
    public String getAppInstallRetryLabel() {
        return delegate.getAppInstallRetryLabel();
    }

    @Override
    public String getGuidedAppInstallTitle() {
        return delegate.getGuidedAppInstallTitle();
    }

    @Override
    public int getSmartInstallMinGapDays() {
        return delegate.getSmartInstallMinGapDays();
    }

    @Override
    public LayoutsConfig.ChromecastSyncType getSyncType() {
        // SyncClientFactory switches on this value to choose the Chromecast sync client. A value
        // matching none of its cases, including null, makes it fall back to the default sync
        // client.
        return delegate.getSyncType();
    }

    @Override
    public boolean isDeviceSelectionShownOnDeepLink() {
        return delegate.isDeviceSelectionShownOnDeepLink();
    }

    @Override
    public String getGuidedAppInstallConfirmLabel() {
        return delegate.getGuidedAppInstallConfirmLabel();
    }

    /**
     * A boolean straight from the chain, with no default supplied in this class.
     */
    @Override
    public boolean isSyncReconnectEnabled() {
        return delegate.isSyncReconnectEnabled();
    }

    @Override
    public String getGuidedSmartInstallSubtitle() {
        return delegate.getGuidedSmartInstallSubtitle();
    }

    @Override
    public LayoutsConfig.CardLayout getSmartPlayCardLayout() {
        return delegate.getSmartPlayCardLayout();
    }

    @Override
    public String getSmartInstallTitle() {
        return delegate.getSmartInstallTitle();
    }

    @Override
    public LayoutsConfig.CardLayout getSmartInstallCardLayout() {
        return delegate.getSmartInstallCardLayout();
    }
}
