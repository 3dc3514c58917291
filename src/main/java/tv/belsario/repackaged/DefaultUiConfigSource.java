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
     * Used only for the log message when building a JSON section fails.
     */
    private final String TAG = "DefaultUiConfigSource";

    //
    // Constructors
    //

    public DefaultUiConfigSource() {
        this(null);
    }

    /**
     * The public constructor always passes null, so this source has no delegate settings.
     */
    private DefaultUiConfigSource(LayoutSettings settings) {
        super(settings);
    }

    @Override
    public String getPairingTitle() {
        // Angle-bracket tokens in these strings are returned literally; this class does no
        // substitution.
        return "Pairing With";
    }

    @Override
    public boolean isCastIntroductionEnabled() {
        return true;
    }

    @Override
    public boolean isSmartInstallEnabled() {
        return true;
    }

    @Override
    public boolean isSmartHelpEnabled() {
        // Off by default, as are smart play, troubleshooting, player card, multi-device and
        // auto-connect.
        return false;
    }

    @Override
    public String getCastIntroductionSubtitle() {
        return "Cast to TV or play on <remote_device_screen_type>";
    }

    @Override
    public String getInstallAppTitle() {
        return "Install App";
    }

    @Override
    public String getCastIntroductionDescription() {
        return "You can cast videos from this mobile app directly to your <screen_device_type>";
    }

    @Override
    public boolean isGuidedInstallEnabled() {
        return true;
    }

    @Override
    public String getPairingSubtitle() {
        return "<screen_friendly_name>";
    }

    @Override
    public String getConnectedDescription() {
        // Empty descriptions mean the card gets no description text by default.
        return "";
    }

    @Override
    public boolean isPowerOnEnabled() {
        return true;
    }

    @Override
    public String getCastToTvTitle() {
        return "Cast To TV";
    }

    @Override
    public String getStopActionName() {
        return "stop";
    }

    @Override
    public boolean isDeviceSelectionEnabled() {
        return true;
    }

    @Override
    public boolean isConnectingCardEnabled() {
        return true;
    }

    @Override
    public String getConnectedToTitle() {
        return "Connected To";
    }

    @Override
    public String getSmartInstallDescription() {
        return "Tap below to automatically install the <app_name> app on your <screen_device_type> to start casting";
    }

    @Override
    public boolean isConnectedCardEnabled() {
        return true;
    }

    @Override
    public boolean isAutoConnectEnabled() {
        return false;
    }

    @Override
    public LayoutsConfig.CardLayout getSmartInstallCardLayout() {
        return LayoutsConfig.CardLayout.OVERLAY;
    }

    @Override
    public String getInstallNotStartedTitle() {
        return "App install not started on <screen_device_type>?";
    }

    @Override
    public String getInstallRetryDescription() {
        return "Please try again or install <app_name> manually with the <screen_device_type> remote.";
    }

    @Override
    public String getConnectedMessage() {
        return "You're Connected";
    }

    @Override
    public String getInstallingDescription() {
        return "";
    }

    @Override
    public String getDisconnectButtonText() {
        return "Disconnect";
    }

    @Override
    public String getStartCastingText() {
        return "Start casting now";
    }

    @Override
    public String getCancelButtonText() {
        return "Cancel";
    }

    @Override
    public String getLaunchingDescription() {
        return "";
    }

    @Override
    public String getNeedHelpText() {
        return "Need Help?";
    }

    @Override
    public String getInterstitialVersion() {
        return "interstitial_v1";
    }

    @Override
    public String getTapToSelectDeviceText() {
        return "Tap to select device";
    }

    @Override
    public String getCardSizing() {
        return "fixed";
    }

    @Override
    public boolean isPlayerCardEnabled() {
        return false;
    }

    @Override
    public String getCastNowButtonText() {
        return "Cast Now";
    }

    @Override
    public String getInstallingAppTitle() {
        return "Installing App On";
    }

    @Override
    public String getConnectingTitle() {
        return "Connecting To";
    }

    @Override
    public String getManualInstallDescription() {
        return "Install the <app_name> app from the app store on your <screen_device_type> to start casting.";
    }

    @Override
    public String getInterstitialName() {
        return "default_interstitial";
    }

    @Override
    public String getSelectDeviceTitle() {
        return "Select a Device";
    }

    @Override
    public String getWaitingForInstallText() {
        return "Waiting for app install to complete on your <screen_device_type>";
    }

    @Override
    public boolean isTroubleshootingEnabled() {
        return false;
    }

    @Override
    public String getConnectingSubtitle() {
        return "<screen_friendly_name>";
    }

    @Override
    public String getInstallingAppSubtitle() {
        return "<screen_friendly_name>";
    }

    @Override
    public LayoutsConfig.CardLayout getGuidedInstallCardLayout() {
        return LayoutsConfig.CardLayout.OVERLAY;
    }

    @Override
    public int getMaxInterstitialDisplayCount() {
        // The interstitial is shown at most this many times.
        return 2;
    }

    @Override
    public boolean isSmartPlayEnabled() {
        return false;
    }

    @Override
    public String getCastingHelpImageUrl() {
        // A fixed image location, returned regardless of settings.
        return "https://static.cdn.example/remote/cards/cast-icon-card/casting_help.png";
    }

    @Override
    public String getPoweringOnTitle() {
        return "Powering On";
    }

    /**
     * The key is not needed in this implementation.
     */
    @Override
    public String getLabelFor(String label) {
        return "https://media.cdn.example/remote/cards/guided-install-card/roku-remote.png";
    }

    @Override
    public LayoutsConfig.CardLayout getAltCardLayout() {
        // The alternate layout is the only card layout here that is not OVERLAY.
        return LayoutsConfig.CardLayout.INTERSTITIAL;
    }

    @Override
    public String getOkButtonText() {
        return "OK";
    }

    @Override
    public JSONObject getJsonForKey(String action) {

        // Install steps, keyed by step number
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("1", "Open the streaming store on your <screen_device_type>");
            jsonObject.put("2", "Search for the <app_name> app");
            jsonObject.put("3", "Select \u201cadd app\u201d to download the channel");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public boolean isMultiDeviceEnabled() {
        return false;
    }

    @Override
    public String getLaunchingAppTitle() {
        return "Launching App On";
    }

    @Override
    public CharSequence getInstallPromptText() {
        return "Do you want to install the <app_name> app on a streaming device near you?";
    }

    @Override
    public JSONObject getJsonOptions(String action) {
        // A new object is built on every call, so a caller changing it does not affect later
        // calls.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject rokuObject = new JSONObject();
            // A single device-type entry, enabled, keyed by its lowercase name.
            rokuObject.put("enable", true);

            jsonObject.put("roku", rokuObject);
        } catch (JSONException e) {

            // On failure an empty or partial object is returned, not null.
            Logger.v(TAG, "Exception updating the jsonObject, " + e.getMessage());
        }

        return jsonObject;
    }

    @Override
    public String getCancelLabel() {
        return "Cast to TV or play on <remote_device_screen_type>";
    }

    @Override
    public boolean isInstallConfirmationEnabled() {
        return true;
    }

    @Override
    public String getNotConnectedTitle() {
        return "Not Connected";
    }

    @Override
    public JSONObject getJsonSection(String action) {
        // Same structure as getJsonOptions, also rebuilt on every call.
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

    @Override
    public boolean isPinConfirmationEnabled() {
        return true;
    }

    @Override
    public int getInterstitialDelay() {
        // Zero means no extra wait before the interstitial.
        return 0;
    }

    @Override
    public String getCastingToText() {
        return "Casting to <screen_friendly_name>";
    }

    @Override
    public String getContinueButtonText() {
        return "Continue";
    }

    @Override
    public boolean isInstallRetryEnabled() {
        return false;
    }

    @Override
    public boolean isDeviceDetectionEnabled() {
        return true;
    }

    @Override
    public boolean isRemoteImageEnabled() {
        return false;
    }

    @Override
    public boolean isConnectedToastEnabled() {
        return true;
    }

    @Override
    public String getKeypadConfirmationText() {
        return "Use the keypad below to confirm <app_name> app install on your <screen_device_type>";
    }

    @Override
    public String getInstallSuccessText() {
        return "<app_name> app successfully installed on your <screen_device_type>";
    }

    @Override
    public boolean isDisconnectButtonEnabled() {
        return true;
    }

    @Override
    public String getConnectToTitle() {
        return "Connect To";
    }

    @Override
    public String getCastIconHelpText() {
        return "Use <icon_cast> icon to cast videos from <app_name> app to nearby streaming devices and smart TVs.";
    }

    @Override
    public String getLaunchingInstallScreenText() {
        return "Launching the app install screen on your <screen_device_type>";
    }

    @Override
    public String getSelectedLabel() {
        return "Selected";
    }

    @Override
    public String getAutoInstallPromptText() {
        return "Do you want to automatically install the <app_name> app on '<screen_friendly_name>'?";
    }

    @Override
    public boolean isCastIconHelpEnabled() {
        return true;
    }

    @Override
    public boolean isStreamingDevicesDetectedEnabled() {
        return false;
    }

    @Override
    public String getInstallFailedTitle() {
        return "Could not complete automatic app install.";
    }

    @Override
    public boolean isInstallStepsEnabled() {
        return true;
    }

    @Override
    public boolean isAutoDismissEnabled() {
        return false;
    }

    @Override
    public String getDeviceSelectionTitle() {
        return "Select a Device";
    }

    @Override
    public String getDeviceDetectedTitle() {
        return "<screen_device_type> Detected";
    }

    @Override
    public String getConfirmInstallButtonText() {
        return "Yes, Install App";
    }

    @Override
    public String getNoDevicesFoundTitle() {
        return "No Devices Found";
    }

    @Override
    public boolean isLearnMoreEnabled() {
        return false;
    }

    @Override
    public boolean isCastingCardEnabled() {
        return true;
    }

    @Override
    public String getConnectPromptTitle() {
        return "Connect To";
    }

    @Override
    public boolean isNotConnectedCardEnabled() {
        return true;
    }

    @Override
    public String getConnectingDescription() {
        return "";
    }

    @Override
    public String getSecurityConfirmationText() {
        return "For your security, press 'Select' on your <screen_device_type> remote to confirm <app_name> app install";
    }

    @Override
    public int getInstallTimeoutSeconds() {
        // Named in seconds: install waits 60, while launch waits 30.
        return 60;
    }

    @Override
    public String getConnectedToSubtitle() {
        return "<screen_friendly_name>";
    }

    @Override
    public CharSequence getStreamingDevicesDetectedTitle() {
        return "Streaming Devices Detected";
    }

    @Override
    public String getOkGotItButtonText() {
        return "Ok, Got It!";
    }

    @Override
    public boolean isNeedHelpEnabled() {
        return true;
    }

    @Override
    public String getCastingText() {
        return "Casting...";
    }

    @Override
    public boolean isPlayOnPhoneEnabled() {
        return false;
    }

    @Override
    public String getRetryButtonText() {
        return "Retry";
    }

    @Override
    public String getInstallStepsTitle() {
        return "Follow the steps to install the <app_name> on your <screen_device_type>";
    }

    @Override
    public int getLaunchTimeoutSeconds() {
        return 30;
    }

    @Override
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // HYBRID is the default Chromecast sync type.
        return LayoutsConfig.ChromecastSyncType.HYBRID;
    }

    @Override
    public boolean isSelectDeviceHintEnabled() {
        return true;
    }

    @Override
    public String getGotItButtonText() {
        return "Got it";
    }

    @Override
    public boolean isInstallSuccessEnabled() {
        return true;
    }

    @Override
    public String getVersionLabel() {
        return "Follow the steps to install the <app_name> app on your <screen_device_type>";
    }

    @Override
    public LayoutsConfig.CardLayout getDeviceSelectionCardLayout() {
        return LayoutsConfig.CardLayout.OVERLAY;
    }

    @Override
    public String getDeviceDetectedSubtitle() {
        return "<screen_device_type> Detected";
    }

    @Override
    public LayoutsConfig.CardLayout getCastIntroductionCardLayout() {
        return LayoutsConfig.CardLayout.OVERLAY;
    }

}
