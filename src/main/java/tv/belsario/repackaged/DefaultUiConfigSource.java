/*
 * Supplies fixed built-in values for every UI setting it overrides: label and prompt texts,
 * feature on/off flags, card layout choices, timeouts and counts, and small JSON blocks for guided
 * install. It keeps no mutable state; each getter returns a literal or builds a new JSONObject on
 * the call, so its answers never change over the object's life. The public constructor hands null
 * settings to DelegatingUiConfig through the private one. Text values are returned with
 * angle-bracket tokens such as <app_name>, <screen_device_type> and <screen_friendly_name> left in
 * place.
 */
package tv.belsario.repackaged;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.utils.Logger;

/**
 * Built-in default values for the UI configuration.
 */
public final class DefaultUiConfigSource extends DelegatingUiConfig {

    /**
     * Log tag used by the catch blocks of the two JSON settings builders below.
     */
    private final String TAG = "DefaultUiConfigSource";

    //
    // Constructors
    //

    public DefaultUiConfigSource() {
        // Passes null settings to the private constructor, so this instance is built without any
        // LayoutSettings object.
        this(null);
    }

    /**
     * Private, so outside code can only get the null-settings form through the no-argument
     * constructor.
     */
    private DefaultUiConfigSource(LayoutSettings settings) {
        super(settings);
    }

    @Override
    public String getDeviceStatusPairingText() {
        return "Pairing With";
    }

    @Override
    public boolean isCastIntroductionEnabled() {
        // Cast introduction and smart install are on by default, while smart help and smart play
        // are off.
        return true;
    }

    @Override
    public boolean isSmartInstallEnabled() {
        return true;
    }

    public boolean isSmartHelpEnabled() {
        return false;
    }

    @Override
    public String getSmartPlayNotificationSubtitle() {
        // Same text as getSmartPlaySubtitle, with the <remote_device_screen_type> token left
        // unresolved.
        return "Cast to TV or play on <remote_device_screen_type>";
    }

    @Override
    public String getAppInstallPromptTitle() {
        return "Install App";
    }

    @Override
    public String getCastIntroductionSubtitle() {
        return "You can cast videos from this mobile app directly to your <screen_device_type>";
    }

    public boolean isGuidedInstallEnabled() {
        return true;
    }

    @Override
    public String getCastBarNotConnectedSingleDeviceSubtitle() {
        // The cast bar subtitles for this and the connecting and connected states consist only of
        // the <screen_friendly_name> token.
        return "<screen_friendly_name>";
    }

    public String getConnectedDescription() {
        return "";
    }

    public boolean isPowerOnEnabled() {
        return true;
    }

    @Override
    public String getCastIntroductionTitle() {
        return "Cast To TV";
    }

    @Override
    public String getCastBarPlayActionButtonTypeForLive() {
        // Returned as a plain string key, unlike the card layouts, which use LayoutsConfig enum
        // values.
        return "stop";
    }

    public boolean isDeviceSelectionEnabled() {
        return true;
    }

    @Override
    public boolean isCastBarConnectingStateVisible() {
        return true;
    }

    @Override
    public String getCastBarConnectedTitle() {
        return "Connected To";
    }

    @Override
    public String getSmartInstallSubtitle() {
        return "Tap below to automatically install the <app_name> app on your <screen_device_type> to start casting";
    }

    @Override
    public boolean isCastBarConnectedStateVisible() {
        return true;
    }

    /**
     * Auto-connect is off by default, as are auto-dismiss, install retry and the player card,
     * while device selection and device detection are on.
     */
    public boolean isAutoConnectEnabled() {
        return false;
    }

    @Override
    public LayoutsConfig.CardLayout getSmartInstallCardLayout() {
        // The smart install, finding, smart play and cast introduction cards all use OVERLAY; only
        // the cast icon card uses INTERSTITIAL.
        return LayoutsConfig.CardLayout.OVERLAY;
    }

    @Override
    public String getAppInstallNotStartedText() {
        return "App install not started on <screen_device_type>?";
    }

    @Override
    public String getAppInstallFailureSubtitle() {
        return "Please try again or install <app_name> manually with the <screen_device_type> remote.";
    }

    @Override
    public String getDeviceStatusConnectedText() {
        return "You're Connected";
    }

    public String getInstallingDescription() {
        return "";
    }

    @Override
    public String getDeviceStatusDisconnectLabel() {
        return "Disconnect";
    }

    public String getStartCastingText() {
        return "Start casting now";
    }

    @Override
    public String getDeviceStatusCancelLabel() {
        return "Cancel";
    }

    public String getLaunchingDescription() {
        return "";
    }

    @Override
    public String getCastIconHelpTitle() {
        return "Need Help?";
    }

    @Override
    public String getAppInstallCardLayoutName() {
        // Layout names here and in getPlayerCardLayoutName are plain string identifiers, so a
        // misspelling is not caught at compile time.
        return "interstitial_v1";
    }

    @Override
    public String getCastBarNotConnectedMultipleDeviceTitle() {
        return "Tap to select device";
    }

    @Override
    public String getPairingCardLayoutType() {
        // The pairing card layout type is a string, not a LayoutsConfig.CardLayout value.
        return "fixed";
    }

    public boolean isPlayerCardEnabled() {
        return false;
    }

    public String getCastNowButtonText() {
        return "Cast Now";
    }

    @Override
    public String getDeviceStatusInstallingText() {
        return "Installing App On";
    }

    @Override
    public String getCastBarConnectingTitle() {
        return "Connecting To";
    }

    @Override
    public String getManualAppInstallTitle() {
        return "Install the <app_name> app from the app store on your <screen_device_type> to start casting.";
    }

    @Override
    public String getPlayerCardLayoutName() {
        return "default_interstitial";
    }

    @Override
    public String getSmartPlayTitle() {
        return "Select a Device";
    }

    @Override
    public String getAppInstallWaitingTitle() {
        return "Waiting for app install to complete on your <screen_device_type>";
    }

    public boolean isTroubleshootingEnabled() {
        return false;
    }

    @Override
    public String getCastBarConnectingSubtitle() {
        return "<screen_friendly_name>";
    }

    public String getInstallingAppSubtitle() {
        return "<screen_friendly_name>";
    }

    @Override
    public LayoutsConfig.CardLayout getFindingCardLayout() {
        return LayoutsConfig.CardLayout.OVERLAY;
    }

    /**
     * Interstitials are capped at 2 displays, and getInterstitialDelay returns 0, so no delay is
     * added.
     */
    public int getMaxInterstitialDisplayCount() {
        return 2;
    }

    @Override
    public boolean isSmartPlayEnabled() {
        return false;
    }

    @Override
    public String getCastIconHelpUrl() {
        return "https://static.cdn.example/remote/cards/cast-icon-card/casting_help.png";
    }

    @Override
    public String getDeviceStatusPoweringOnText() {
        return "Powering On";
    }

    /**
     * The key is not needed in this implementation.
     */
    @Override
    public String getGuidedAppInstallRemoteImageUrl(String label) {
        return "https://media.cdn.example/remote/cards/guided-install-card/roku-remote.png";
    }

    @Override
    public LayoutsConfig.CardLayout getCastIconCardLayout() {
        return LayoutsConfig.CardLayout.INTERSTITIAL;
    }

    public String getOkButtonText() {
        return "OK";
    }

    @Override
    public JSONObject getGuidedAppInstallInstructions(String action) {

        // Install steps, keyed by step number
        JSONObject jsonObject = new JSONObject();

        // A JSONException from these put calls is only printed, and the object is still returned
        // with whatever steps were added before the failure.
        try {
            // Keys are the step numbers as the strings "1" to "3"; JSONObject does not promise key
            // order, so the step order must come from the numeric keys.
            jsonObject.put("1", "Open the streaming store on your <screen_device_type>");
            jsonObject.put("2", "Search for the <app_name> app");
            jsonObject.put("3", "Select \u201cadd app\u201d to download the channel");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public boolean isSmartInstallShowingAllUninstalled() {
        return false;
    }

    @Override
    public String getDeviceStatusLaunchingText() {
        return "Launching App On";
    }

    @Override
    public CharSequence getMultiDeviceSmartInstallSubtitle() {
        return "Do you want to install the <app_name> app on a streaming device near you?";
    }

    @Override
    public JSONObject getGuidedAppInstallSettings(String action) {
        // A new object is built on every call, so a caller may change the result without affecting
        // later calls; the action argument is not read.
        JSONObject jsonObject = new JSONObject();
        try {
            // A nested object holding one enable flag set to true, stored under a single
            // device-type key.
            JSONObject rokuObject = new JSONObject();
            rokuObject.put("enable", true);

            jsonObject.put("roku", rokuObject);
        } catch (JSONException e) {

            // Logged only at verbose level; in that case the returned object may lack the nested
            // entry.
            Logger.v(TAG, "Exception updating the jsonObject, " + e.getMessage());
        }

        return jsonObject;
    }

    @Override
    public String getSmartPlaySubtitle() {
        return "Cast to TV or play on <remote_device_screen_type>";
    }

    public boolean isInstallConfirmationEnabled() {
        return true;
    }

    @Override
    public String getDeviceStatusNotConnectedText() {
        return "Not Connected";
    }

    @Override
    public JSONObject getGuidedSmartInstallSettings(String action) {
        // Same structure as getGuidedAppInstallSettings, also rebuilt on every call.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject rokuObject = new JSONObject();
            rokuObject.put("enable", true);

            jsonObject.put("roku", rokuObject);
        } catch (JSONException e) {

            Logger.v(TAG, "Exception updating the jsonObject, " + e.getMessage());
        }

        return jsonObject;
    }

    public boolean isPinConfirmationEnabled() {
        return true;
    }

    public int getInterstitialDelay() {
        return 0;
    }

    @Override
    public String getCastBarPlayingSubtitle() {
        return "Casting to <screen_friendly_name>";
    }

    public String getContinueButtonText() {
        return "Continue";
    }

    public boolean isInstallRetryEnabled() {
        return false;
    }

    public boolean isDeviceDetectionEnabled() {
        return true;
    }

    public boolean isRemoteImageEnabled() {
        return false;
    }

    public boolean isConnectedToastEnabled() {
        return true;
    }

    @Override
    public String getAppInstallKeypadConfirmationTitle() {
        return "Use the keypad below to confirm <app_name> app install on your <screen_device_type>";
    }

    @Override
    public String getAppInstallSuccessTitle() {
        return "<app_name> app successfully installed on your <screen_device_type>";
    }

    public boolean isDisconnectButtonEnabled() {
        return true;
    }

    @Override
    public String getCastBarNotConnectedSingleDeviceTitle() {
        return "Connect To";
    }

    @Override
    public String getCastIconTextLine() {
        return "Use <icon_cast> icon to cast videos from <app_name> app to nearby streaming devices and smart TVs.";
    }

    @Override
    public String getAppInstallLaunchAppStoreTitle() {
        return "Launching the app install screen on your <screen_device_type>";
    }

    @Override
    public String getDeviceStatusSelectedText() {
        return "Selected";
    }

    @Override
    public String getAppInstallPromptSubtitle() {
        return "Do you want to automatically install the <app_name> app on '<screen_friendly_name>'?";
    }

    @Override
    public boolean isCastIconHelpShown() {
        return true;
    }

    public boolean isStreamingDevicesDetectedEnabled() {
        return false;
    }

    @Override
    public String getAppInstallFailureTitle() {
        return "Could not complete automatic app install.";
    }

    public boolean isInstallStepsEnabled() {
        return true;
    }

    public boolean isAutoDismissEnabled() {
        return false;
    }

    @Override
    public String getFindingDeviceTitle() {
        return "Select a Device";
    }

    @Override
    public String getFindingSingleDeviceText() {
        return "<screen_device_type> Detected";
    }

    @Override
    public String getAppInstallPromptConfirmLabel() {
        return "Yes, Install App";
    }

    @Override
    public String getCastIconNoDevicesTitle() {
        return "No Devices Found";
    }

    public boolean isLearnMoreEnabled() {
        return false;
    }

    @Override
    public boolean isCastBarPlayingStateVisible() {
        return true;
    }

    public String getConnectPromptTitle() {
        return "Connect To";
    }

    @Override
    public boolean isCastBarNotConnectedStateVisible() {
        return true;
    }

    public String getConnectingDescription() {
        return "";
    }

    @Override
    public String getAppInstallConfirmationTitle() {
        return "For your security, press 'Select' on your <screen_device_type> remote to confirm <app_name> app install";
    }

    /**
     * Timeouts are in seconds, as their names say: 60 for install here and 30 for launch in
     * getLaunchTimeoutSeconds.
     */
    public int getInstallTimeoutSeconds() {
        return 60;
    }

    @Override
    public String getCastBarConnectedSubtitle() {
        return "<screen_friendly_name>";
    }

    @Override
    public CharSequence getMultiDeviceSmartInstallTitle() {
        return "Streaming Devices Detected";
    }

    public String getOkGotItButtonText() {
        return "Ok, Got It!";
    }

    public boolean isNeedHelpEnabled() {
        return true;
    }

    @Override
    public String getCastBarPlayingTitle() {
        return "Casting...";
    }

    @Override
    public boolean isPlayOnPhoneOnDisconnect() {
        return false;
    }

    @Override
    public String getAppInstallRetryLabel() {
        return "Retry";
    }

    @Override
    public String getGuidedSmartInstallTitle() {
        return "Follow the steps to install the <app_name> on your <screen_device_type>";
    }

    public int getLaunchTimeoutSeconds() {
        return 30;
    }

    @Override
    public LayoutsConfig.ChromecastSyncType getSyncType() {
        return LayoutsConfig.ChromecastSyncType.HYBRID;
    }

    public boolean isSelectDeviceHintEnabled() {
        return true;
    }

    public String getGotItButtonText() {
        return "Got it";
    }

    public boolean isInstallSuccessEnabled() {
        return true;
    }

    @Override
    public String getGuidedAppInstallTitle() {
        return "Follow the steps to install the <app_name> app on your <screen_device_type>";
    }

    @Override
    public LayoutsConfig.CardLayout getSmartPlayCardLayout() {
        return LayoutsConfig.CardLayout.OVERLAY;
    }

    @Override
    public String getSmartInstallTitle() {
        return "<screen_device_type> Detected";
    }

    @Override
    public LayoutsConfig.CardLayout getCastIntroductionCardLayout() {
        return LayoutsConfig.CardLayout.OVERLAY;
    }

}
