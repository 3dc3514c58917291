package com.amazon.avod.playback.config;

/**
 * Holds player configuration values reported for diagnostics.
 */
public class PlayerConfigurationDiagnostics {

    /**
     * Whether or not PVOR was enabled
     */
    private Boolean mPVOREnabled = null;
    
    /**
     * Whether or not ROD was enabled
     */
    private Boolean mRODEnabled = null;

    public static PlayerConfigurationDiagnostics getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Returns null until updateData has been called at least once. After that it is never null,
     * because the booleans are boxed.
     */
    public Boolean isPVOREnabled() {
        return mPVOREnabled;
    }
    
    public Boolean isRODEnabled() {
        return mRODEnabled;
    }

    /** Updates the stored values */
    public void updateData(boolean pvorEnabled, boolean rodEnabled) {
        // Both values are replaced together on every call.
        mPVOREnabled = pvorEnabled;
        mRODEnabled = rodEnabled;
    }

    private static final class SingletonHolder {
        private static final PlayerConfigurationDiagnostics INSTANCE = new PlayerConfigurationDiagnostics();
    }
}
