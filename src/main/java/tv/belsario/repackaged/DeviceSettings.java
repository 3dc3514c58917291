/*
 * Stores a set of millisecond delays and boolean outcome flags, every one with a getter and a
 * matching chainable setter on the nested Builder. The Builder creates its single instance up
 * front and writes each setter straight into it, so build() returns that same object rather than a
 * copy. Calling build() twice yields one instance, and setter calls on a kept Builder still change
 * an object already handed out. Nothing here reads one field when another is set, so related pairs
 * such as ready and readyOverridden, or paired and pairedWhenChecked, stay independent.
 */
package tv.belsario.repackaged;

/**
 * Holds the connection and behaviour settings with their defaults. After build(), only
 * pairedWhenChecked can still be changed through the object itself. No setter checks its range, so a
 * zero or negative millisecond value is stored as given.
 */
public class DeviceSettings {
    private long checkPairingDelayMs = 500;
    /**
     * Separate from paired; this is the one field with a setter on the outer class as well as on
     * the Builder.
     */
    private boolean pairedWhenChecked = true;
    private long confirmPairingDelayMs = 1000;
    private boolean keepAlive = true;
    private long appStatusDelayMs = 500;
    /**
     * Of the boolean fields only this and readyOverridden default to false; every other flag
     * starts true.
     */
    private boolean appStatusFailing = false;
    private boolean appInstalled = true;
    private boolean loaded = true;
    private long launchAppStoreDelayMs = 1000;
    private boolean launchAppStoreSuccessful = true;
    /**
     * Only stored and returned; no code in this class makes ready depend on it.
     */
    private boolean readyOverridden = false;
    private boolean ready = true;
    private boolean sessionActive = true;
    /**
     * The default is 500 ms, the same as appStatusDelayMs. Raise both together if the app
     * status delay grows past it.
     */
    private long confirmAppInstallDelayMs = 500;
    private boolean confirmAppInstallSuccessful = true;
    /**
     * At 7000 ms this is the longest default delay, above launchAppDelayMs (5000) and
     * confirmPairingDelayMs (1000).
     */
    private long pollAppInstalledDelayMs = 7000;
    private boolean pollAppInstalledSuccessful = true;
    private long launchAppDelayMs = 5000;
    private boolean launchAppSuccessful = true;
    /** typeName of the device type whose config the device uses. */
    private String configId;
    private boolean paired = true;

    // Accessors
    public long getAppStatusDelayMs() { return appStatusDelayMs; }
    /**
     * Writes the same field as Builder.setPairedWhenChecked, so the value can be flipped after
     * build() without a Builder.
     */
    public void setPairedWhenChecked(boolean val) { this.pairedWhenChecked = val; }
    public boolean isSessionActive() { return sessionActive; }
    public boolean isReady() { return ready; }
    public long getCheckPairingDelayMs() { return checkPairingDelayMs; }
    public long getConfirmAppInstallDelayMs() { return confirmAppInstallDelayMs; }
    public long getConfirmPairingDelayMs() { return confirmPairingDelayMs; }
    public long getLaunchAppDelayMs() { return launchAppDelayMs; }
    public long getLaunchAppStoreDelayMs() { return launchAppStoreDelayMs; }
    public long getPollAppInstalledDelayMs() { return pollAppInstalledDelayMs; }
    public boolean isReadyOverridden() { return readyOverridden; }
    public boolean isLoaded() { return loaded; }
    public boolean isAppInstalled() { return appInstalled; }
    public boolean isPairedWhenChecked() { return pairedWhenChecked; }
    public boolean isConfirmAppInstallSuccessful() { return confirmAppInstallSuccessful; }
    public boolean isKeepAlive() { return keepAlive; }
    public boolean isLaunchAppSuccessful() { return launchAppSuccessful; }
    public boolean isLaunchAppStoreSuccessful() { return launchAppStoreSuccessful; }
    public boolean isPollAppInstalledSuccessful() { return pollAppInstalledSuccessful; }
    public boolean isAppStatusFailing() { return appStatusFailing; }
    /**
     * Returns null unless the Builder set a value, since configId has no default; setConfigId also
     * accepts null.
     */
    public String getConfigId() { return configId; }
    public boolean isPaired() { return paired; }

    // Builder for fluent config
    public static class Builder {
        /**
         * Created together with the Builder, so every setter starts from the field defaults above
         * and mutates this one object.
         */
        private final DeviceSettings config = new DeviceSettings();

        public Builder setAppStatusDelayMs(long ms) { config.appStatusDelayMs = ms; return this; }
        public Builder setLoaded(boolean val) { config.loaded = val; return this; }
        /**
         * Returns the live instance held in config; build() can sit anywhere in a chain and later
         * setters still reach the returned object.
         */
        public DeviceSettings build() { return config; }
        public Builder setCheckPairingDelayMs(long ms) { config.checkPairingDelayMs = ms; return this; }
        public Builder setAppInstalled(boolean val) { config.appInstalled = val; return this; }
        public Builder setConfirmAppInstallDelayMs(long ms) { config.confirmAppInstallDelayMs = ms; return this; }
        public Builder setSessionActive(boolean val) { config.sessionActive = val; return this; }
        public Builder setConfirmPairingDelayMs(long ms) { config.confirmPairingDelayMs = ms; return this; }
        public Builder setReady(boolean val) { config.ready = val; return this; }
        public Builder setLaunchAppDelayMs(long ms) { config.launchAppDelayMs = ms; return this; }
        public Builder setPairedWhenChecked(boolean val) { config.pairedWhenChecked = val; return this; }
        public Builder setLaunchAppStoreDelayMs(long ms) { config.launchAppStoreDelayMs = ms; return this; }
        public Builder setConfirmAppInstallSuccessful(boolean val) { config.confirmAppInstallSuccessful = val; return this; }
        public Builder setPollAppInstalledDelayMs(long ms) { config.pollAppInstalledDelayMs = ms; return this; }
        public Builder setKeepAlive(boolean val) { config.keepAlive = val; return this; }
        public Builder setLaunchAppSuccessful(boolean val) { config.launchAppSuccessful = val; return this; }
        public Builder setLaunchAppStoreSuccessful(boolean val) { config.launchAppStoreSuccessful = val; return this; }
        public Builder setPollAppInstalledSuccessful(boolean val) { config.pollAppInstalledSuccessful = val; return this; }
        public Builder setAppStatusFailing(boolean val) { config.appStatusFailing = val; return this; }
        public Builder setReadyOverridden(boolean val) { config.readyOverridden = val; return this; }
        public Builder setConfigId(String id) { config.configId = id; return this; }
        public Builder setPaired(boolean val) { config.paired = val; return this; }
    }
}
