package com.amazon.avod.userdownload;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.listeners.SetListenerProxy;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Configuration for downloading over WAN networks, combining server and user settings.
 */
public class DownloadWanConfig extends ConfigBase {

    /**
     * Each instance owns its own listener set, so listeners added to one instance are not carried
     * over when the shared instance is replaced.
     */
    private final PreferenceChangeListenerProxy mPreferenceChangeListenerProxy = new PreferenceChangeListenerProxy();

    /**
     * Assigning Holder.sInstance first initializes Holder, which builds a default instance that is
     * then replaced.
     */
    public static void setInstance(@Nonnull final DownloadWanConfig autoDownloadsConfig) {
        Holder.sInstance = Preconditions.checkNotNull(autoDownloadsConfig, "autoDownloadsConfig");
    }

    public static void resetInstance() {
        // Discards any instance injected through setInstance, along with the listeners registered
        // on it.
        Holder.sInstance = new DownloadWanConfig();
    }

    DownloadWanConfig() {
        super("com.amazon.avod.userdownload.DownloadWanConfig");
    }
    
    private final ConfigurationValue<Boolean> mSupportsWANDownloading =
                  newBooleanConfigValue("isWANDownloadingSupported", true,
                                        ConfigType.SERVER);

    /**
     * Pref key used for the onlyDownloadOnWifi setting. It is a per-account user preference
     * whose default value comes from the server; see {@link #getWANDownloadingDisabledByUserDefault()}.
     */
    private final ConfigurationValue<Boolean> mIsWANDownloadingDisabledByUser =
            newBooleanConfigValue("only_download_on_wifi", getWANDownloadingDisabledByUserDefault(),
                    ConfigType.ACCOUNT);

    private final ConfigurationValue<Boolean> mAllowRetryForCompleteDownloadRegardlessNetworkType =
            newBooleanConfigValue("dwld_mAllowRetryForCompleteDownloadRegardlessNetworkType", true, ConfigType.SERVER);

    /**
     * Returns the single instance of this class
     */
    public static final DownloadWanConfig getInstance() {
        return Holder.sInstance;
    }

    /**
     * @return true if the device supports WAN downloading, false otherwise.
     */
    public boolean supportsWANDownloading() {
        return mSupportsWANDownloading.getValue();
    }

    /**
     * @return true if the user has enabled WAN downloading for this device; false otherwise.
     */
    public boolean isWANDownloadingEnabledByUser() {
        // The stored preference records "disabled", so it is inverted here; the setter inverts it
        // back.
        return !mIsWANDownloadingDisabledByUser.getValue();
    }

    /**
     * Sets the preference value for whether the user would like to enable WAN downloading
     *
     * @param wanDownloadingEnabled true if the user would like to enable WAN downloading; otherwise false
     */
    public void setWANDownloadingEnabledByUser(final boolean wanDownloadingEnabled) {
        // The value is stored before listeners are notified, so a listener that reads
        // isWANDownloadingEnabledByUser sees the new setting. Listeners are notified even when the
        // value is unchanged.
        mIsWANDownloadingDisabledByUser.updateValue(!wanDownloadingEnabled);
        mPreferenceChangeListenerProxy.onWANDownloadPreferenceChanged();
    }
    
    /**
     * @return true, if failed download should be re-tried regardless of current network type configuration
     */
    public boolean getAllowRetryForCompleteDownloadRegardlessNetworkType() {
        return mAllowRetryForCompleteDownloadRegardlessNetworkType.getValue();
    }

    /**
     * Adds a listener for listening for preference changes
     *
     * @param listener listener that will be notified when the WAN download preference changes.
     */
    public void addPreferenceChangeListener(@Nonnull final WanDownloadPreferenceChangeListener listener) {
        mPreferenceChangeListenerProxy.addListener(listener);
    }

    /**
     * Removes a listener for a preference change
     *
     * @param listener listener that will be notified when the WAN download preference changes.
     */
    public void removePreferenceChangeListener(@Nonnull final WanDownloadPreferenceChangeListener listener) {
        mPreferenceChangeListenerProxy.removeListener(listener);
    }

    /**
     * Listens for when the WAN download preference has changed
     */
    public interface WanDownloadPreferenceChangeListener {
        void onWANDownloadPreferenceChanged();
    }

    private static class PreferenceChangeListenerProxy extends SetListenerProxy<WanDownloadPreferenceChangeListener>
            implements WanDownloadPreferenceChangeListener {

        @Override
        public void onWANDownloadPreferenceChanged() {
            for (final WanDownloadPreferenceChangeListener listener : getListeners()) {
                listener.onWANDownloadPreferenceChanged();
            }
        }
    }

    /**
     * Server-provided default for whether the user has disabled WAN downloading
     */
    protected boolean getWANDownloadingDisabledByUserDefault() {
        // Each call creates a new server config value. With the default of true, WAN downloading
        // counts as disabled by the user unless the server says otherwise.
        return newBooleanConfigValue("isWANDownloadingDisabledByUserDefault", true,
                ConfigType.SERVER).getValue();
    }

    /**
     * Holder is initialized on first access, so the default instance is built only when
     * getInstance, setInstance or resetInstance first runs.
     */
    private static class Holder {
        private static DownloadWanConfig sInstance = new DownloadWanConfig();
    }
}
