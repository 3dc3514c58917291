/*
 * Exposes developer debug toggles backed by boolean configuration values under one namespace. Each
 * of the two network switches reads a server-typed value and an internal user-typed value and
 * reports enabled when either is true, while the setters write only the user-typed values. The ADB
 * command log toggle has just a user value. The single instance comes from getInstance through a
 * lazily initialised holder.
 */
package com.amazon.avod.config;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

/**
 * Debugging configuration for toggling various developer features.
 */
public class FrameworkDebugConfig extends ConfigBase {
    public static final String NAMESPACE = "com.amazon.avod.config.annotate.PrefsEditorForDebugConfig";

    private final ConfigurationValue<Boolean> mNetworkCallDebuggingEnabled;
    private final ConfigurationValue<Boolean> mNetworkCallDebuggingEnabledUser;
    private final ConfigurationValue<Boolean> mNetworkDebuggingOverlayEnabled;
    private final ConfigurationValue<Boolean> mNetworkDebuggingOverlayEnabledUser;
    private final ConfigurationValue<Boolean> mAdbCommandLogEnabledUser;

    public static FrameworkDebugConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private FrameworkDebugConfig() {
        super(NAMESPACE);
        mNetworkCallDebuggingEnabled = newBooleanConfigValue("shouldShowNetworkOverlay", false, ConfigType.SERVER);
        mNetworkCallDebuggingEnabledUser =
                newBooleanConfigValue("shouldShowNetworkOverlayUser", false, ConfigType.INTERNAL);
        mNetworkDebuggingOverlayEnabled = newBooleanConfigValue("shouldShowNetworkOverlay", false, ConfigType.SERVER);
        mNetworkDebuggingOverlayEnabledUser =
                newBooleanConfigValue("shouldShowNetworkDebugOverlayUser", false, ConfigType.INTERNAL);
        mAdbCommandLogEnabledUser = newBooleanConfigValue("adbCommandLogEnabledUser", false, ConfigType.INTERNAL);
    }

    public boolean isNetworkCallDebuggingEnabled() {
        // Either value being true enables the feature, so calling the setter with false cannot
        // disable it while the server value is true.
        return mNetworkCallDebuggingEnabled.getValue() || mNetworkCallDebuggingEnabledUser.getValue();
    }

    public boolean isNetworkDebugOverlayEnabled() {
        return mNetworkDebuggingOverlayEnabled.getValue() || mNetworkDebuggingOverlayEnabledUser.getValue();
    }

    /**
     * Only the user value changes; the combined result of isNetworkCallDebuggingEnabled stays true
     * if the server value is true.
     */
    public void setNetworkCallDebuggingEnabled(final boolean enabled) {
        mNetworkCallDebuggingEnabledUser.updateValue(enabled);
    }

    public void setNetworkDebuggingOverlayEnabled(final boolean enabled) {
        mNetworkDebuggingOverlayEnabledUser.updateValue(enabled);
    }

    public void setAdbCommandLogEnabled(final boolean enabled) {
        mAdbCommandLogEnabledUser.updateValue(enabled);
    }

    public boolean isAdbCommandLogEnabled() {
        // No server value backs this toggle, so the result is exactly what setAdbCommandLogEnabled
        // last stored, or false by default.
        return mAdbCommandLogEnabledUser.getValue();
    }

    /**
     * Holds a singleton instance of {@link FrameworkDebugConfig}.
     */
    private static final class SingletonHolder {
        /**
         * The JVM initialises this holder on the first getInstance call, building the instance
         * once and thread-safely.
         */
        public static final FrameworkDebugConfig INSTANCE = new FrameworkDebugConfig();
    }
}
