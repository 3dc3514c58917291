/*
 * Exposes one server-backed boolean toggle, defaulting to true, through a single shared instance
 * that callers reach via getInstance(); the getter reads the config value on each call, so server
 * updates show up without recreating the object.
 */
package com.amazon.avod.media.framework.config;

import amazon.android.config.ConfigurationValue;

public class AmazonSurfaceViewConfig extends MediaConfigBase {
    static final String KEY_ENABLE_UPSIDE_DOWN_CAKE_FEATURES = "enableUpsideDownCakeFeatures";
    private final ConfigurationValue<Boolean> mEnableUpsideDownCakeFeatures = newBooleanConfigValue(KEY_ENABLE_UPSIDE_DOWN_CAKE_FEATURES, true);

    /**
     * The holder class is only initialised on the first getInstance() call, and JVM class
     * initialisation creates INSTANCE exactly once.
     */
    private static final class SingletonHolder {
        private static final AmazonSurfaceViewConfig INSTANCE = new AmazonSurfaceViewConfig();
    }

    public static AmazonSurfaceViewConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    AmazonSurfaceViewConfig() { }

    public boolean isUpsideDownCakeFeaturesEnabled() { return mEnableUpsideDownCakeFeatures.getValue(); }
}
