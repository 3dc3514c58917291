/*
 * Wraps the ui section of the config and hands out one small view object per card and per flow,
 * each over its own child object. The top-level getters read flags straight from the ui object
 * with org.json defaults. They come paired with has...() checks so callers can tell an absent key
 * from a false or zero value. The nested card and flow classes read through JSONReadHelper, which
 * gives Maybe values. Every view is built fresh on each call over the same JSON, so nothing is
 * cached and each read sees the object as it is.
 */
package tv.belsario.config.api.ui;

import org.json.JSONObject;

import tv.belsario.config.api.ui.cards.GuidedAppInstallCardConfig;
import tv.belsario.config.api.ui.flows.GuidedAppInstallFlowConfig;
import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.utils.Maybe;

/**
 * The "ui" section of the fetched config: top-level SmartPlay flags, then "cards" and "flows",
 * one object per card or flow (for example cards.castBarCard.connectedTitle or
 * flows.smartPlayFlow.enable). Every value is optional: a missing key gives an empty Maybe (or
 * has...() false), and the caller keeps its local layout value.
 */
public class UIConfig {

    /**
     * Never null: the constructor substitutes an empty object, so every getter can read without a
     * check.
     */
    private final JSONObject json;

    public UIConfig(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    /**
     * Returns the named child, or a new empty object when the parent is null, the key is missing
     * or the value isn't an object. For example, with
     * {"cards":{"castBarCard":{"connectedTitle":"On TV"}}}, the cast bar view gets the inner
     * object while the pairing card view gets an empty one.
     */
    private static JSONObject section(JSONObject parent, String key) {
        JSONObject o = parent != null ? parent.optJSONObject(key) : null;
        return o != null ? o : new JSONObject();
    }

    /**
     * Reads through the same helper as the plain string getters, then re-wraps the value as
     * Maybe<CharSequence>. A missing value reaches Maybe.of as null through
     * getValueOrDefault(null).
     */
    static Maybe<CharSequence> readText(JSONObject config, String key) {
        String s = JSONReadHelper.readString(config, key).getValueOrDefault(null);
        return Maybe.<CharSequence>of(s);
    }

    /**
     * syncMethod is read as text, so a number stored there comes back as its digits, and an absent
     * key gives null.
     */
    public boolean hasSyncMethod() { return json.has("syncMethod"); }

    public String getSyncMethod() { return json.optString("syncMethod", null); }

    /**
     * Each has...() only checks that the key exists, so a key holding a non-boolean makes it true
     * while the paired getter returns its false default.
     */
    public boolean hasShouldPersistSmartPlayAcrossSessions() { return json.has("shouldPersistSmartPlayAcrossSessions"); }

    /**
     * Each flag getter falls back to false, so callers check the paired has...() first to keep
     * their local default when the key is absent.
     */
    public boolean shouldPersistSmartPlayAcrossSessions() { return json.optBoolean("shouldPersistSmartPlayAcrossSessions", false); }

    public boolean hasShouldRepeatSmartPlayUntilUserSelectsDevice() { return json.has("shouldRepeatSmartPlayUntilUserSelectsDevice"); }

    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() { return json.optBoolean("shouldRepeatSmartPlayUntilUserSelectsDevice", false); }

    public boolean hasShouldShowDeviceSelectionCardOnSmartNotification() { return json.has("shouldShowDeviceSelectionCardOnSmartNotification"); }

    public boolean shouldShowDeviceSelectionCardOnSmartNotification() { return json.optBoolean("shouldShowDeviceSelectionCardOnSmartNotification", false); }

    public boolean hasShouldShowSwitchVideoCard() { return json.has("shouldShowSwitchVideoCard"); }

    public boolean shouldShowSwitchVideoCard() { return json.optBoolean("shouldShowSwitchVideoCard", false); }

    public boolean hasShouldSmartPlayInvokePlayOnLocalDevice() { return json.has("shouldSmartPlayInvokePlayOnLocalDevice"); }

    public boolean shouldSmartPlayInvokePlayOnLocalDevice() { return json.optBoolean("shouldSmartPlayInvokePlayOnLocalDevice", false); }

    public boolean hasShouldPlayOnPhoneOnDisconnect() { return json.has("shouldPlayOnPhoneOnDisconnect"); }

    public boolean shouldPlayOnPhoneOnDisconnect() { return json.optBoolean("shouldPlayOnPhoneOnDisconnect", false); }

    public boolean hasShouldShowDeviceSelectionCardOnDeepLink() { return json.has("shouldShowDeviceSelectionCardOnDeepLink"); }

    public boolean shouldShowDeviceSelectionCardOnDeepLink() { return json.optBoolean("shouldShowDeviceSelectionCardOnDeepLink", false); }

    public boolean hasShouldSyncReconnect() { return json.has("shouldSyncReconnect"); }

    public boolean shouldSyncReconnect() { return json.optBoolean("shouldSyncReconnect", false); }

    /**
     * Checks the key shouldShowFirstTimeUserHelpCard, the same one the paired getter reads,
     * although the method name lacks the Card suffix.
     */
    public boolean hasShouldShowFirstTimeUserHelp() { return json.has("shouldShowFirstTimeUserHelpCard"); }

    public boolean shouldShowFirstTimeUserHelpCard() { return json.optBoolean("shouldShowFirstTimeUserHelpCard", false); }

    public boolean hasShouldShowTroubleshootingCards() { return json.has("shouldShowTroubleshootingCards"); }

    public boolean shouldShowTroubleshootingCards() { return json.optBoolean("shouldShowTroubleshootingCards", false); }

    public boolean hasSmartPlayCardFrequency() { return json.has("smartPlayCardFrequency"); }

    /**
     * An absent key gives 0, and a fractional value such as 2.5 is truncated to 2.
     */
    public int getSmartPlayCardFrequency() { return json.optInt("smartPlayCardFrequency", 0); }

    /**
     * Returns a new view on each call, over cards or over an empty object when cards is missing.
     */
    public UICardConfig getUICardConfig() { return new UICardConfig(section(json, "cards")); }

    /**
     * Same as the card view, but over flows.
     */
    public UIFlowConfig getUIFlowConfig() { return new UIFlowConfig(section(json, "flows")); }

    /** The "cards" object. */
    public static class UICardConfig {
        /**
         * Non-null when built by getUICardConfig, because section() supplies an empty object for a
         * missing cards key.
         */
        private final JSONObject json;

        UICardConfig(JSONObject json) { this.json = json; }

        /**
         * Each card getter looks up its own child of cards, so a card missing from the config
         * gives a view whose getters all find nothing.
         */
        public DeviceStatusCardConfig getDeviceStatusCardConfig() { return new DeviceStatusCardConfig(section(json, "deviceStatusCard")); }

        public CastBarCardConfig getCastBarCardConfig() { return new CastBarCardConfig(section(json, "castBarCard")); }

        public SmartPlayCardConfig getSmartPlayCardConfig() { return new SmartPlayCardConfig(section(json, "smartPlayCard")); }

        public SmartInstallCardConfig getSmartInstallCardConfig() { return new SmartInstallCardConfig(section(json, "smartInstallCard")); }

        public AppInstallCardConfig getAppInstallCardConfig() { return new AppInstallCardConfig(section(json, "appInstallCard")); }

        public CastIconCardConfig getCastIconCardConfig() { return new CastIconCardConfig(section(json, "castIconCard")); }

        public FindingCardConfig getFindingCardConfig() { return new FindingCardConfig(section(json, "findingCard")); }

        public CastIntroductionCardConfig getCastIntroductionCardConfig() { return new CastIntroductionCardConfig(section(json, "castIntroductionCard")); }

        public PairingCardConfig getPairingCardConfig() { return new PairingCardConfig(section(json, "pairingCard")); }

        public ManualAppInstallCardConfig getManualAppInstallCardConfig() { return new ManualAppInstallCardConfig(section(json, "manualAppInstallCard")); }

        public PlayerCardConfig getPlayerCardConfig() { return new PlayerCardConfig(section(json, "playerCard")); }

        public GuidedAppInstallCardConfig getGuidedAppInstallCardConfig() { return new GuidedAppInstallCardConfig(section(json, "guidedAppInstallCard")); }

        public MiniCastControllerCardConfig getMiniCastControllerCardConfig() { return new MiniCastControllerCardConfig(section(json, "miniCastControllerCard")); }

        /**
         * Holds texts for the device status card's states, from pairing and connecting through
         * powering on, launching and connected, each read as an optional string from
         * deviceStatusCard.
         */
        public static class DeviceStatusCardConfig {
            private final JSONObject config;

            DeviceStatusCardConfig(JSONObject config) { this.config = config; }

            public Maybe<String> getPairingText() { return JSONReadHelper.readString(config, "pairingText"); }

            public Maybe<String> getConnectedText() { return JSONReadHelper.readString(config, "connectedText"); }

            /**
             * The key read here is getnDisconnectButtonText, the same text as the method name, so
             * the config has to use that exact key for this value to appear.
             */
            public Maybe<String> getnDisconnectButtonText() { return JSONReadHelper.readString(config, "getnDisconnectButtonText"); }

            public Maybe<String> getCancelButtonText() { return JSONReadHelper.readString(config, "cancelButtonText"); }

            public Maybe<String> getInstallingText() { return JSONReadHelper.readString(config, "installingText"); }

            public Maybe<String> getConnectingText() { return JSONReadHelper.readString(config, "connectingText"); }

            public Maybe<String> getPoweringOnText() { return JSONReadHelper.readString(config, "poweringOnText"); }

            public Maybe<String> getLaunchingText() { return JSONReadHelper.readString(config, "launchingText"); }

            public Maybe<String> getNotConnectedText() { return JSONReadHelper.readString(config, "notConnectedText"); }

            public Maybe<String> getSelectedText() { return JSONReadHelper.readString(config, "selectedText"); }

        }

        /**
         * Holds titles and subtitles for each cast bar state: no device, not connected with one or
         * several devices, connecting, connected and playing. It also holds two booleans about the
         * play button for live content and the progress bar's position.
         */
        public static class CastBarCardConfig {
            private final JSONObject config;

            CastBarCardConfig(JSONObject config) { this.config = config; }

            /**
             * Read as Maybe<Boolean>, so an absent key stays distinguishable from an explicit
             * false.
             */
            public Maybe<Boolean> disablePlayPauseButtonForLiveContent() { return JSONReadHelper.readBoolean(config, "disablePlayPauseButtonForLiveContent"); }

            public Maybe<String> getNotConnectedMultipleDeviceTitle() { return JSONReadHelper.readString(config, "notConnectedMultipleDeviceTitle"); }

            public Maybe<String> getPlayActionButtonTypeForLiveContent() { return JSONReadHelper.readString(config, "playActionButtonTypeForLiveContent"); }

            public Maybe<String> getConnectedSubTitle() { return JSONReadHelper.readString(config, "connectedSubTitle"); }

            public Maybe<String> getNoDeviceAvailableTitle() { return JSONReadHelper.readString(config, "noDeviceAvailableTitle"); }

            public Maybe<String> getNotConnectedSingleDeviceSubTitle() { return JSONReadHelper.readString(config, "notConnectedSingleDeviceSubTitle"); }

            public Maybe<String> getNoDeviceAvailableSubTitle() { return JSONReadHelper.readString(config, "noDeviceAvailableSubTitle"); }

            public Maybe<String> getNotConnectedMultipleDeviceSubTitle() { return JSONReadHelper.readString(config, "notConnectedMultipleDeviceSubTitle"); }

            public Maybe<String> getConnectingTitle() { return JSONReadHelper.readString(config, "connectingTitle"); }

            public Maybe<String> getConnectedTitle() { return JSONReadHelper.readString(config, "connectedTitle"); }

            public Maybe<String> getPlayingSubTitle() { return JSONReadHelper.readString(config, "playingSubTitle"); }

            public Maybe<Boolean> showProgressBarAtTop() { return JSONReadHelper.readBoolean(config, "showProgressBarAtTop"); }

            public Maybe<String> getPlayingTitle() { return JSONReadHelper.readString(config, "playingTitle"); }

            public Maybe<String> getNotConnectedSingleDeviceTitle() { return JSONReadHelper.readString(config, "notConnectedSingleDeviceTitle"); }

            public Maybe<String> getConnectingSubTitle() { return JSONReadHelper.readString(config, "connectingSubTitle"); }

        }

        /**
         * Holds the card texts, the notification texts and a layout name for the smart play card,
         * all optional strings.
         */
        public static class SmartPlayCardConfig {
            private final JSONObject config;

            SmartPlayCardConfig(JSONObject config) { this.config = config; }

            public Maybe<String> getNotificationSubTitle() { return JSONReadHelper.readString(config, "notificationSubTitle"); }

            public Maybe<String> getNotificationTitle() { return JSONReadHelper.readString(config, "notificationTitle"); }

            public Maybe<String> getSubTitle() { return JSONReadHelper.readString(config, "subTitle"); }

            public Maybe<String> getTitle() { return JSONReadHelper.readString(config, "title"); }

            public Maybe<String> getLayoutType() { return JSONReadHelper.readString(config, "layoutType"); }

        }

        /**
         * Mixes two value types: the subtitle, multi-device subtitle and multi-device title go
         * through readText as CharSequence, while the titles, labels and guided texts stay
         * Maybe<String>.
         */
        public static class SmartInstallCardConfig {
            private final JSONObject config;

            SmartInstallCardConfig(JSONObject config) { this.config = config; }

            public Maybe<String> getConfirmActionLabel() { return JSONReadHelper.readString(config, "confirmActionLabel"); }

            public Maybe<CharSequence> getMultiDeviceSubtitle() { return readText(config, "multiDeviceSubtitle"); }

            public Maybe<CharSequence> getSubtitle() { return readText(config, "subtitle"); }

            public Maybe<String> getGuidedConfirmActionLabel() { return JSONReadHelper.readString(config, "guidedConfirmActionLabel"); }

            public Maybe<String> getGuidedTitle() { return JSONReadHelper.readString(config, "guidedTitle"); }

            public Maybe<CharSequence> getMultiDeviceTitle() { return readText(config, "multiDeviceTitle"); }

            public Maybe<String> getGuidedSubtitle() { return JSONReadHelper.readString(config, "guidedSubtitle"); }

            public Maybe<String> getTitle() { return JSONReadHelper.readString(config, "title"); }

            public Maybe<String> getLayoutType() { return JSONReadHelper.readString(config, "layoutType"); }

        }

        /**
         * Holds texts for each step of the app install card, from prompt and waiting through
         * confirmation, success or failure and retry. The layout comes from the key
         * cardAppInstallLayout, not layoutType.
         */
        public static class AppInstallCardConfig {
            private final JSONObject config;

            AppInstallCardConfig(JSONObject config) { this.config = config; }

            public Maybe<String> getPromptTitle() { return JSONReadHelper.readString(config, "promptTitle"); }

            public Maybe<String> getPromptSubtitle() { return JSONReadHelper.readString(config, "promptSubtitle"); }

            public Maybe<String> getInstallNotStartedText() { return JSONReadHelper.readString(config, "installNotStartedText"); }

            public Maybe<String> getFailureSubTitle() { return JSONReadHelper.readString(config, "failureSubTitle"); }

            public Maybe<String> getCardAppInstallLayout() { return JSONReadHelper.readString(config, "cardAppInstallLayout"); }

            public Maybe<String> getWaitingTitle() { return JSONReadHelper.readString(config, "waitingTitle"); }

            public Maybe<String> getFailureConfirmActionLabel() { return JSONReadHelper.readString(config, "failureConfirmActionLabel"); }

            public Maybe<String> getConfirmationKeypadTitle() { return JSONReadHelper.readString(config, "confirmationKeypadTitle"); }

            public Maybe<String> getSuccessTitle() { return JSONReadHelper.readString(config, "successTitle"); }

            public Maybe<String> getLaunchAppStoreTitle() { return JSONReadHelper.readString(config, "launchAppStoreTitle"); }

            public Maybe<String> getFailureTitle() { return JSONReadHelper.readString(config, "failureTitle"); }

            public Maybe<String> getPromptConfirmActionLabel() { return JSONReadHelper.readString(config, "promptConfirmActionLabel"); }

            public Maybe<String> getConfirmationTitle() { return JSONReadHelper.readString(config, "confirmationTitle"); }

            public Maybe<String> getRetryActionLabel() { return JSONReadHelper.readString(config, "retryActionLabel"); }

        }

        /**
         * Holds texts, a help title and link, and a layout name for the cast icon card. helpURL is
         * returned as a plain optional string with no URL parsing.
         */
        public static class CastIconCardConfig {
            private final JSONObject config;

            CastIconCardConfig(JSONObject config) { this.config = config; }

            public Maybe<String> getNoDevicesSubTitle() { return JSONReadHelper.readString(config, "noDevicesSubTitle"); }

            public Maybe<String> getHelpTitle() { return JSONReadHelper.readString(config, "helpTitle"); }

            public Maybe<String> getHelpURL() { return JSONReadHelper.readString(config, "helpURL"); }

            public Maybe<String> getLayoutType() { return JSONReadHelper.readString(config, "layoutType"); }

            public Maybe<String> getTitle() { return JSONReadHelper.readString(config, "title"); }

            public Maybe<String> getNoDevicesTitle() { return JSONReadHelper.readString(config, "noDevicesTitle"); }

            public Maybe<String> getTextLine() { return JSONReadHelper.readString(config, "textLine"); }

        }

        /**
         * Holds texts for the device-finding card, with separate entries for the single-device and
         * multiple-device cases plus a title, subtitle, action label and layout name.
         */
        public static class FindingCardConfig {
            private final JSONObject config;

            FindingCardConfig(JSONObject config) { this.config = config; }

            public Maybe<String> getMultipleDevice() { return JSONReadHelper.readString(config, "multipleDevice"); }

            public Maybe<String> getCardFindingDeviceSubtitle() { return JSONReadHelper.readString(config, "cardFindingDeviceSubtitle"); }

            public Maybe<String> getSingleDevice() { return JSONReadHelper.readString(config, "singleDevice"); }

            public Maybe<String> getLayoutType() { return JSONReadHelper.readString(config, "layoutType"); }

            public Maybe<String> getCardFindingDeviceConfirmActionLabel() { return JSONReadHelper.readString(config, "cardFindingDeviceConfirmActionLabel"); }

            public Maybe<String> getCardFindingDeviceTitle() { return JSONReadHelper.readString(config, "cardFindingDeviceTitle"); }

        }

        /**
         * Only the subtitle here is read as CharSequence; the title, layout name and action label
         * stay strings.
         */
        public static class CastIntroductionCardConfig {
            private final JSONObject config;

            CastIntroductionCardConfig(JSONObject config) { this.config = config; }

            public Maybe<String> getTitle() { return JSONReadHelper.readString(config, "title"); }

            public Maybe<String> getLayoutType() { return JSONReadHelper.readString(config, "layoutType"); }

            public Maybe<CharSequence> getSubtitle() { return readText(config, "subtitle"); }

            public Maybe<String> getConfirmActionLabel() { return JSONReadHelper.readString(config, "confirmActionLabel"); }

        }

        /**
         * Reads only a layout name from pairingCard.
         */
        public static class PairingCardConfig {
            private final JSONObject config;

            PairingCardConfig(JSONObject config) { this.config = config; }

            public Maybe<String> getLayoutType() { return JSONReadHelper.readString(config, "layoutType"); }

        }

        /**
         * Holds the title and confirm label for the manual install card.
         */
        public static class ManualAppInstallCardConfig {
            private final JSONObject config;

            ManualAppInstallCardConfig(JSONObject config) { this.config = config; }

            public Maybe<String> getTitle() { return JSONReadHelper.readString(config, "title"); }

            public Maybe<String> getConfirmActionLabel() { return JSONReadHelper.readString(config, "confirmActionLabel"); }

        }

        /**
         * Reads only the cardPlayerLayout key, not the layoutType key most other cards use.
         */
        public static class PlayerCardConfig {
            private final JSONObject config;

            PlayerCardConfig(JSONObject config) { this.config = config; }

            public Maybe<String> getCardPlayerLayout() { return JSONReadHelper.readString(config, "cardPlayerLayout"); }

        }

        /**
         * Uses the same key name, showProgressBarAtTop, as CastBarCardConfig, but each class reads
         * it from its own card object, so the two can differ.
         */
        public static class MiniCastControllerCardConfig {
            private final JSONObject config;

            MiniCastControllerCardConfig(JSONObject config) { this.config = config; }

            public Maybe<Boolean> showProgressBarAtTop() { return JSONReadHelper.readBoolean(config, "showProgressBarAtTop"); }

        }

    }

    /** The "flows" object. */
    public static class UIFlowConfig {
        /**
         * Non-null when built by getUIFlowConfig, which passes flows or an empty object.
         */
        private final JSONObject json;

        UIFlowConfig(JSONObject json) { this.json = json; }

        /**
         * Each flow getter reads its own child of flows; GuidedAppInstallFlowConfig is the one
         * view whose class lives outside this file.
         */
        public MiniCastControllerFlowConfig getMiniCastControllerFlowConfig() { return new MiniCastControllerFlowConfig(section(json, "miniCastControllerFlow")); }

        public AutomaticDeviceSelectionFlowConfig getAutomaticDeviceSelectionFlowConfig() { return new AutomaticDeviceSelectionFlowConfig(section(json, "automaticDeviceSelectionFlow")); }

        public CastBarFlowConfig getCastBarFlowConfig() { return new CastBarFlowConfig(section(json, "castBarFlow")); }

        public SmartPlayFlowConfig getSmartPlayFlowConfig() { return new SmartPlayFlowConfig(section(json, "smartPlayFlow")); }

        public CastIconFlowConfig getCastIconFlowConfig() { return new CastIconFlowConfig(section(json, "castIconFlow")); }

        public SmartInstallFlowConfig getSmartInstallFlowConfig() { return new SmartInstallFlowConfig(section(json, "smartInstallFlow")); }

        public SmartNotificationFlowConfig getSmartNotificationFlowConfig() { return new SmartNotificationFlowConfig(section(json, "smartNotificationFlow")); }

        public SmartHelpFlowConfig getSmartHelpFlowConfig() { return new SmartHelpFlowConfig(section(json, "smartHelpFlow")); }

        public HelpFlowConfig getHelpFlowConfig() { return new HelpFlowConfig(section(json, "helpFlow")); }

        public CastIntroductionFlowConfig getCastIntroductionFlowConfig() { return new CastIntroductionFlowConfig(section(json, "castIntroductionFlow")); }

        public GuidedAppInstallFlowConfig getGuidedAppInstallFlowConfig() { return new GuidedAppInstallFlowConfig(section(json, "guidedAppInstallFlow")); }

        public SwitchVideoFlowConfig getSwitchVideoFlowConfig() { return new SwitchVideoFlowConfig(section(json, "switchVideoFlow")); }

        public DisconnectFlowConfig getDisconnectFlowConfig() { return new DisconnectFlowConfig(section(json, "disconnectFlow")); }

        public DeepLinkFlowConfig getDeepLinkFlowConfig() { return new DeepLinkFlowConfig(section(json, "deepLinkFlow")); }

        /**
         * Holds two optional switches, one for mini device selection and one for the mini player.
         */
        public static class MiniCastControllerFlowConfig {
            private final JSONObject config;

            MiniCastControllerFlowConfig(JSONObject config) { this.config = config; }

            public Maybe<Boolean> enableMiniDeviceSelection() { return JSONReadHelper.readBoolean(config, "enableMiniDeviceSelection"); }

            public Maybe<Boolean> enableMiniPlayer() { return JSONReadHelper.readBoolean(config, "enableMiniPlayer"); }

        }

        /**
         * Reads one optional integer under minimumWaitTimeInSecondsSinceDiscoveryStarted through
         * readInteger.
         */
        public static class AutomaticDeviceSelectionFlowConfig {
            private final JSONObject config;

            AutomaticDeviceSelectionFlowConfig(JSONObject config) { this.config = config; }

            public Maybe<Integer> getMinimumWaitTimeInSecondsSinceDiscoveryStarted() { return JSONReadHelper.readInteger(config, "minimumWaitTimeInSecondsSinceDiscoveryStarted"); }

        }

        /**
         * Holds a visibility switch for each cast bar state, matching the states CastBarCardConfig
         * has texts for, plus the showOnlyNonChromeCastDevices switch. Each is Maybe<Boolean>, so
         * an absent key leaves the caller's own choice in place.
         */
        public static class CastBarFlowConfig {
            private final JSONObject config;

            CastBarFlowConfig(JSONObject config) { this.config = config; }

            public Maybe<Boolean> getNotConnectedStateVisibility() { return JSONReadHelper.readBoolean(config, "notConnectedStateVisibility"); }

            public Maybe<Boolean> getShowOnlyNonChromeCastDevices() { return JSONReadHelper.readBoolean(config, "showOnlyNonChromeCastDevices"); }

            public Maybe<Boolean> getNoDeviceAvailableStateVisibility() { return JSONReadHelper.readBoolean(config, "noDeviceAvailableStateVisibility"); }

            public Maybe<Boolean> getPlayingStateVisibility() { return JSONReadHelper.readBoolean(config, "playingStateVisibility"); }

            public Maybe<Boolean> getConnectedStateVisibility() { return JSONReadHelper.readBoolean(config, "connectedStateVisibility"); }

            public Maybe<Boolean> getConnectingStateVisibility() { return JSONReadHelper.readBoolean(config, "connectingStateVisibility"); }

        }

        /**
         * Holds the flow-level counterparts of several top-level ui flags: frequency, repeat until
         * selection, persistence and local play. Both places are read independently, and nothing
         * here merges them.
         */
        public static class SmartPlayFlowConfig {
            private final JSONObject config;

            SmartPlayFlowConfig(JSONObject config) { this.config = config; }

            public Maybe<Boolean> persistSmartPlayCountAcrossSessions() { return JSONReadHelper.readBoolean(config, "persistSmartPlayCountAcrossSessions"); }

            public Maybe<Boolean> repeatUntilUserSelectsDevice() { return JSONReadHelper.readBoolean(config, "repeatUntilUserSelectsDevice"); }

            /**
             * Read through readInteger, unlike the top-level getSmartPlayCardFrequency, which uses
             * optInt and so turns an absent key into 0.
             */
            public Maybe<Integer> getSmartPlayCardFrequency() { return JSONReadHelper.readInteger(config, "smartPlayCardFrequency"); }

            public Maybe<Boolean> enable() { return JSONReadHelper.readBoolean(config, "enable"); }

            public Maybe<Boolean> invokePlayOnLocalDevice() { return JSONReadHelper.readBoolean(config, "invokePlayOnLocalDevice"); }

        }

        /**
         * Holds switches for the cast icon flow: enabling it, showing help, showing it when no
         * devices are available, and fastCast.
         */
        public static class CastIconFlowConfig {
            private final JSONObject config;

            CastIconFlowConfig(JSONObject config) { this.config = config; }

            public Maybe<Boolean> shouldShowHelp() { return JSONReadHelper.readBoolean(config, "shouldShowHelp"); }

            public Maybe<Boolean> shouldShowOnNoAvailableDevices() { return JSONReadHelper.readBoolean(config, "shouldShowOnNoAvailableDevices"); }

            public Maybe<Boolean> shouldShowHelpOnAvailableDevices() { return JSONReadHelper.readBoolean(config, "shouldShowHelpOnAvailableDevices"); }

            public Maybe<Boolean> enable() { return JSONReadHelper.readBoolean(config, "enable"); }

            public Maybe<Boolean> fastCast() { return JSONReadHelper.readBoolean(config, "fastCast"); }

        }

        /**
         * Holds switches for showing all uninstalled apps and including unpaired devices, an
         * enable flag and an integer under minimumGapInDays.
         */
        public static class SmartInstallFlowConfig {
            private final JSONObject config;

            SmartInstallFlowConfig(JSONObject config) { this.config = config; }

            public Maybe<Boolean> showAllUninstalled() { return JSONReadHelper.readBoolean(config, "showAllUninstalled"); }

            /**
             * Returns the whole guided object as Maybe<JSONObject>, so the caller reads its inner
             * keys itself.
             */
            public Maybe<JSONObject> getGuided() { return JSONReadHelper.readJSONObject(config, "guided"); }

            public Maybe<Boolean> getIncludeUnpairedDevices() { return JSONReadHelper.readBoolean(config, "includeUnpairedDevices"); }

            public Maybe<Boolean> enable() { return JSONReadHelper.readBoolean(config, "enable"); }

            public Maybe<Integer> getMinimumGapInDays() { return JSONReadHelper.readInteger(config, "minimumGapInDays"); }

        }

        /**
         * Holds one switch; the top-level shouldShowDeviceSelectionCardOnSmartNotification flag is
         * read separately and not combined with it.
         */
        public static class SmartNotificationFlowConfig {
            private final JSONObject config;

            SmartNotificationFlowConfig(JSONObject config) { this.config = config; }

            public Maybe<Boolean> showDeviceSelection() { return JSONReadHelper.readBoolean(config, "showDeviceSelection"); }

        }

        /**
         * Holds an integer under minimumGapInHours and a resetSmartPlay switch, both optional.
         */
        public static class SmartHelpFlowConfig {
            private final JSONObject config;

            SmartHelpFlowConfig(JSONObject config) { this.config = config; }

            public Maybe<Integer> getMinimumGapInHours() { return JSONReadHelper.readInteger(config, "minimumGapInHours"); }

            public Maybe<Boolean> getResetSmartPlay() { return JSONReadHelper.readBoolean(config, "resetSmartPlay"); }

        }

        /**
         * Holds one optional switch read from helpFlow.
         */
        public static class HelpFlowConfig {
            private final JSONObject config;

            HelpFlowConfig(JSONObject config) { this.config = config; }

            public Maybe<Boolean> showFirstTimeOnCastIcon() { return JSONReadHelper.readBoolean(config, "showFirstTimeOnCastIcon"); }

        }

        /**
         * Holds an enable switch and an integer under minimumGapInDays, both optional and read
         * from castIntroductionFlow.
         */
        public static class CastIntroductionFlowConfig {
            private final JSONObject config;

            CastIntroductionFlowConfig(JSONObject config) { this.config = config; }

            public Maybe<Boolean> enable() { return JSONReadHelper.readBoolean(config, "enable"); }

            public Maybe<Integer> getMinimumGapInDays() { return JSONReadHelper.readInteger(config, "minimumGapInDays"); }

        }

        /**
         * Holds one switch, separate from the top-level shouldShowSwitchVideoCard flag.
         */
        public static class SwitchVideoFlowConfig {
            private final JSONObject config;

            SwitchVideoFlowConfig(JSONObject config) { this.config = config; }

            public Maybe<Boolean> showOnSmartPlay() { return JSONReadHelper.readBoolean(config, "showOnSmartPlay"); }

        }

        /**
         * Holds one switch, separate from the top-level shouldPlayOnPhoneOnDisconnect flag.
         */
        public static class DisconnectFlowConfig {
            private final JSONObject config;

            DisconnectFlowConfig(JSONObject config) { this.config = config; }

            public Maybe<Boolean> playOnPhone() { return JSONReadHelper.readBoolean(config, "playOnPhone"); }

        }

        /**
         * Holds one switch, separate from the top-level shouldShowDeviceSelectionCardOnDeepLink
         * flag.
         */
        public static class DeepLinkFlowConfig {
            private final JSONObject config;

            DeepLinkFlowConfig(JSONObject config) { this.config = config; }

            public Maybe<Boolean> showDeviceSelection() { return JSONReadHelper.readBoolean(config, "showDeviceSelection"); }

        }

    }

}
