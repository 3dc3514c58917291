package com.amazon.avod.playback.config;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

/**
 * Provides live key rotation parameters that can be tuned remotely.
 */
public class LiveKeyRotationConfig extends ServerConfigBase {
    
    /**
     * This controls how much we add to a restart delay in case of live key rotation.
     */
    private final ConfigurationValue<Long> mMaxLiveKeyRotationRestartDelayMillis;
    
    public static final LiveKeyRotationConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    private LiveKeyRotationConfig() {
        // Defaults to 7000 ms (7 s) when the server sends no value for this key.
        mMaxLiveKeyRotationRestartDelayMillis = newLongConfigValue("liveKeyRotation_maxLiveKeyRotationRestartDelayMillis", 7000);
    }
    
    public long getMaxLiveKeyRotationRestartDelayMillis() {
        return mMaxLiveKeyRotationRestartDelayMillis.getValue();
    }
    
    /**
     * Built lazily on the first getInstance call; class initialization guarantees a single
     * instance.
     */
    private static final class SingletonHolder {
        private static final LiveKeyRotationConfig INSTANCE = new LiveKeyRotationConfig();
    }
}
