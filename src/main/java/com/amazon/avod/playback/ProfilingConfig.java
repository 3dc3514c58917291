/*
 * Serves one process-wide instance that reports whether lifecycle profiling micro traces are
 * enabled, read from a named boolean configuration value created with true.
 */
package com.amazon.avod.playback;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

import javax.inject.Singleton;

@Singleton
public class ProfilingConfig extends MediaConfigBase {

    /**
     * Built eagerly when the class loads, so getInstance needs no locking and always returns this
     * same object.
     */
    private static final ProfilingConfig SINGLETON_HOLDER = new ProfilingConfig();

    private final ConfigurationValue<Boolean> mAreMicroTracesEnabled = newBooleanConfigValue(
            "playback_LifecycleProfilingReportingEnabled",
            true);

    public static ProfilingConfig getInstance() {
        return SINGLETON_HOLDER;
    }

    private ProfilingConfig() {
    }

    public boolean areMicroTracesEnabled() {
        return mAreMicroTracesEnabled.getValue();
    }

}
