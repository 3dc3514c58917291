/*
 * A plain mutable settings holder: each field starts at a fixed default and setters overwrite it
 * without checks. Two string-keyed maps keep free-form settings, one for live streams and one for
 * on-demand. The nested enums give the allowed values, and CardLayout and ChromecastSyncType can
 * also be parsed from config strings through ofType. The static factory returns a fresh preset
 * instance, so changing one returned config never touches another.
 */
package tv.belsario.api;

/**
 * UI settings an app gives the SDK (BelsarioContext.setUiConfig or BelsarioOptions): the workflow
 * and card styles and the SmartPlay behaviour flags. Values not set keep the defaults below; the
 * cloud UI config may override them.
 */
public class LayoutsConfig {

    /**
     * CLASSIC is the default of a plain new instance; the factory switches it to CHROMECAST.
     */
    public enum WorkflowType {
        CLASSIC, CHROMECAST
    }

    /**
     * Used for both the first-time help card and the switch-video card, and each of the two is set
     * separately.
     */
    public enum CardType {
        DEFAULT, STYLEABLE
    }

    /**
     * Each constant carries the lower-case string used in config values, which getType returns.
     */
    public enum CardLayout {
        OVERLAY("overlay"), INTERSTITIAL("interstitial");

        private final String type;

        CardLayout(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /** The layout named by a config value ("overlay" / "interstitial"), or null. */
        public static CardLayout ofType(String type) {
            // A linear scan of the two constants; the order does not matter because at most one
            // can match a given string.
            for (CardLayout layout : values()) {
                // Both the config string and the constant name match regardless of case, so
                // "Overlay", "overlay" and "OVERLAY" all give OVERLAY. A null type matches
                // nothing, because equalsIgnoreCase(null) is false.
                if (layout.type.equalsIgnoreCase(type) || layout.name().equalsIgnoreCase(type)) {
                    return layout;
                }
            }
            // Unknown text such as "banner" ends here, so callers must handle null.
            return null;
        }
    }

    public enum ChromecastSyncType {
        /**
         * Each config string is the constant name in lower case, for example
         * "googlecast_custom_channel" for GOOGLECAST_CUSTOM_CHANNEL.
         */
        GOOGLECAST("googlecast"), GOOGLECAST_CUSTOM_CHANNEL("googlecast_custom_channel"), HYBRID("hybrid");

        private final String type;

        ChromecastSyncType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /** The sync type named by a config value, or null. */
        public static ChromecastSyncType ofType(String type) {
            for (ChromecastSyncType t : values()) {
                // Same matching rule as CardLayout.ofType, so "Hybrid" gives HYBRID.
                if (t.type.equalsIgnoreCase(type) || t.name().equalsIgnoreCase(type)) {
                    return t;
                }
            }
            // Returns null for unknown or null input; this method never falls back to the HYBRID
            // default.
            return null;
        }
    }

    /**
     * APP_ID is the plain default, and DEVICE_ID is the factory's choice.
     */
    public enum FireTVChannelType {
        APP_ID, DEVICE_ID
    }

    /**
     * These are the defaults of a plain new instance. Any setter may replace them with null, since
     * no setter checks its argument.
     */
    private WorkflowType workflowType = WorkflowType.CLASSIC;
    private CardType firstTimeHelpCardType = CardType.DEFAULT;
    private CardType switchVideoCardType = CardType.DEFAULT;
    private FireTVChannelType fireTVChannelType = FireTVChannelType.APP_ID;
    /**
     * The factory leaves this at HYBRID too.
     */
    private ChromecastSyncType chromecastSyncType = ChromecastSyncType.HYBRID;
    /**
     * Zero until set; the setter accepts any int, negatives included.
     */
    private int smartPlayCardFrequency = 0;
    /**
     * Every behaviour flag from here on starts false, and the factory leaves all of them false.
     */
    private boolean shouldPersistSmartPlayAcrossSessions = false;
    private boolean shouldRepeatSmartPlayUntilUserSelectsDevice = false;
    private boolean shouldShowDeviceSelectionCardOnSmartNotification = false;
    private boolean shouldShowFirstTimeUserHelpCard = false;
    private boolean shouldShowSwitchVideoCard = false;
    private boolean shouldShowTroubleshootingCards = false;
    private boolean shouldSmartPlayInvokePlayOnLocalDevice = false;
    private boolean shouldPlayOnPhoneOnDisconnect = false;
    private boolean shouldShowDeviceSelectionCardOnDeepLink = false;
    private boolean shouldSyncReconnect = false;
    /**
     * Live and on-demand settings sit in separate maps, so one name can hold a different value for
     * each kind of stream.
     */
    private final java.util.Map<String, String> liveConfigValues = new java.util.HashMap<>();
    private final java.util.Map<String, String> vodConfigValues = new java.util.HashMap<>();

    /**
     * The current ("Futura") layout: the cast-style workflow with styleable cards.
     */
    public static LayoutsConfig getDefaultLayoutForBelsarioFutura() {
        // Each call returns a new instance that starts from the plain defaults above.
        LayoutsConfig config = new LayoutsConfig();
        // Only these four fields differ from a plain instance; the sync type, card frequency and
        // every flag keep their defaults.
        config.workflowType = WorkflowType.CHROMECAST;
        config.firstTimeHelpCardType = CardType.STYLEABLE;
        config.switchVideoCardType = CardType.STYLEABLE;
        config.fireTVChannelType = FireTVChannelType.DEVICE_ID;
        return config;
    }

    public WorkflowType getWorkflowType() { return workflowType; }

    public void setWorkflowType(WorkflowType workflowType) { this.workflowType = workflowType; }

    public CardType getFirstTimeHelpCardType() { return firstTimeHelpCardType; }

    public void setFirstTimeHelpCardType(CardType cardType) { this.firstTimeHelpCardType = cardType; }

    public CardType getSwitchVideoCardType() { return switchVideoCardType; }

    public void setSwitchVideoCardType(CardType cardType) { this.switchVideoCardType = cardType; }

    public FireTVChannelType getFireTVChannelType() { return fireTVChannelType; }

    public void setFireTVChannelType(FireTVChannelType type) { this.fireTVChannelType = type; }

    public ChromecastSyncType getChromecastSyncType() { return chromecastSyncType; }

    public void setChromecastSyncType(ChromecastSyncType type) { this.chromecastSyncType = type; }

    public int getSmartPlayCardFrequency() { return smartPlayCardFrequency; }

    public void setSmartPlayCardFrequency(int frequency) { this.smartPlayCardFrequency = frequency; }

    public boolean shouldPersistSmartPlayAcrossSessions() { return shouldPersistSmartPlayAcrossSessions; }

    public void setShouldPersistSmartPlayAcrossSessions(boolean value) { this.shouldPersistSmartPlayAcrossSessions = value; }

    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() { return shouldRepeatSmartPlayUntilUserSelectsDevice; }

    public void setShouldRepeatSmartPlayUntilUserSelectsDevice(boolean value) { this.shouldRepeatSmartPlayUntilUserSelectsDevice = value; }

    public boolean shouldShowDeviceSelectionCardOnSmartNotification() { return shouldShowDeviceSelectionCardOnSmartNotification; }

    public void setShouldShowDeviceSelectionCardOnSmartNotification(boolean value) { this.shouldShowDeviceSelectionCardOnSmartNotification = value; }

    public boolean shouldShowFirstTimeUserHelpCard() { return shouldShowFirstTimeUserHelpCard; }

    public void setShouldShowFirstTimeUserHelpCard(boolean value) { this.shouldShowFirstTimeUserHelpCard = value; }

    public boolean shouldShowSwitchVideoCard() { return shouldShowSwitchVideoCard; }

    public void setShouldShowSwitchVideoCard(boolean value) { this.shouldShowSwitchVideoCard = value; }

    public boolean shouldShowTroubleshootingCards() { return shouldShowTroubleshootingCards; }

    public boolean shouldSmartPlayInvokePlayOnLocalDevice() { return shouldSmartPlayInvokePlayOnLocalDevice; }

    public void setShouldSmartPlayInvokePlayOnLocalDevice(boolean value) { this.shouldSmartPlayInvokePlayOnLocalDevice = value; }

    public boolean shouldPlayOnPhoneOnDisconnect() { return shouldPlayOnPhoneOnDisconnect; }

    public void setShouldPlayOnPhoneOnDisconnect(boolean value) { this.shouldPlayOnPhoneOnDisconnect = value; }

    public boolean shouldShowDeviceSelectionCardOnDeepLink() { return shouldShowDeviceSelectionCardOnDeepLink; }

    public void setShouldShowDeviceSelectionCardOnDeepLink(boolean value) { this.shouldShowDeviceSelectionCardOnDeepLink = value; }

    public boolean shouldSyncReconnect() { return shouldSyncReconnect; }

    public void setShouldSyncReconnect(boolean value) { this.shouldSyncReconnect = value; }

    /**
     * A named setting kept separately for live and on-demand streams; null when not set.
     */
    public String getConfigValue(String name, boolean isLive) { return (isLive ? liveConfigValues : vodConfigValues).get(name); }

    /**
     * Replaces any earlier value under the same name, but only for that kind of stream. After
     * setConfigValue("bitrate", true, "4000"), getConfigValue("bitrate", false) is still null.
     * Storing null reads back the same as never setting the value.
     */
    public void setConfigValue(String name, boolean isLive, String value) { (isLive ? liveConfigValues : vodConfigValues).put(name, value); }
}
