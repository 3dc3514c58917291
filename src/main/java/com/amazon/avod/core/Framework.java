package com.amazon.avod.core;

import com.amazon.avod.util.DLog;
import com.amazon.avod.util.Throwables2;

/**
 * The top-level framework class used to set up the Android Video framework; client applications should invoke
 * methods in this class when initializing the client API.
 */
public class Framework {
    /** A flag indicating whether the debug configuration should be enabled; defaults to false. */
    private static volatile boolean sIsDebugConfigurationEnabled = false;
    
    /**
     * Static-only entry point; never instantiated.
     */
    private Framework() { }
    
    /**
     * Enables debug configuration. This allows DLog, Throwables2, etc to print detailed
     * messages to system log. Don't call in production settings as that would compromise user's privacy.
     * Call once, preferably first thing in your app onCreate 
     */
    public static void enableDebugConfiguration() {
        DLog.logf("Enabling debug configuration settings: this should only occur on DEBUG flavor APKs");
        // Besides the flag, this switches Throwables2 to debug behaviour and stops DLog from
        // stripping sensitive data.
        sIsDebugConfigurationEnabled = true;
        Throwables2.setDebugBuild(true);
        DLog.setStripSensitiveData(false);
    }

    /**
     * Disables debug configuration.
     */
    public static void disableDebugConfiguration() {
        // Clears only the flag. The Throwables2 and DLog settings made by enableDebugConfiguration
        // stay as they are.
        sIsDebugConfigurationEnabled = false;
    }

    /**
     * Indicates whether or not the debug configuration is enabled.
     * 
     * @return <code>true</code> if the debug configuration is enabled, <code>false</code> otherwise.
     */
    public static boolean isDebugConfigurationEnabled() {
        return sIsDebugConfigurationEnabled;
    }

    /**
     * Sets up the default logging levels for unit test environments.
     */
    public static void setupTestLogging() {
        DLog.setOutputChannel(DLog.SYSTEM_OUT);
        DLog.setStripSensitiveData(false);
        DLog.setThreadIdEnable(true);
        DLog.setTimestampEnable(true);

        // Test runs suppress Throwables2 logging; resetTestLogging restores it through
        // resetToDefaults.
        Throwables2.setSuppressLogging(true);
    }

    /**
     * Reset the logging environment to its defaults.  Opposite of {@link #setupTestLogging}.
     */
    public static void resetTestLogging() {
        DLog.resetToDefaults();
        Throwables2.resetToDefaults();
    }
}
