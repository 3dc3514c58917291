package com.amazon.avod.playback.config;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

/**
 * Server configs related to player restart.
 */
public class PlayerRestartConfig extends ServerConfigBase {
    private final ConfigurationValue<Boolean> mIsUTCBasedLiveRestartEnabled;
    private final ConfigurationValue<Boolean> mIsPlayerRestartPmetReportingPivotsEnabled;
    private final ConfigurationValue<Boolean> mFatalOnRestartLimitExceeded;

    /**
     * Get the singleton instance.
     */
    public static PlayerRestartConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * All three flags default to true. With no served value, UTC based restart, extra restart
     * reporting pivots and fatal on exceeding the restart limit are all on.
     */
    private PlayerRestartConfig() {
        // This key uses the "player_" prefix, unlike the "playback_" keys below; a served value
        // must use this exact name.
        mIsUTCBasedLiveRestartEnabled = newBooleanConfigValue(
                "player_utcBasedRestart",
                true);
        mIsPlayerRestartPmetReportingPivotsEnabled = newBooleanConfigValue(
                "playback_playerRestartPmetReportingPivotsEnabled",
                true);
        mFatalOnRestartLimitExceeded = newBooleanConfigValue(
                "playback_fatalOnRestartLimitExceeded",
                true);
    }
   
    /**
     * Get the server config flag player_utcBasedRestart
     * @return True if UTC based restart is enabled
     */
    public boolean isUTCBasedRestartEnabled() {
        return mIsUTCBasedLiveRestartEnabled.getValue();
    }

    /**
     * Get the server config flag playback_playerRestartPmetReportingPivotsEnabled
     * @return true if additional pmet reporting pivots for playback restart are enabled.
     */
    public boolean isPlayerRestartPmetReportingPivotsEnabled() {
        return mIsPlayerRestartPmetReportingPivotsEnabled.getValue();
    }

    /**
     * Get the server config flag playback_fatalOnRestartLimitExceeded
     * @return true if fatal on restart limit exceeded is enabled.
     */
    public boolean shouldFatalOnRestartLimitExceeded() {
        return mFatalOnRestartLimitExceeded.getValue();
    }

    /**
     * Built lazily on the first getInstance call.
     */
    private static final class SingletonHolder {
        private static final PlayerRestartConfig INSTANCE = new PlayerRestartConfig();
    }
}
