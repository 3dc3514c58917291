/*
 * Holds two server-typed flags, both on by default, that decide whether Sye live events are
 * reported to PMET and to REX; one eagerly built instance serves all callers.
 */
package com.amazon.avod.playback.config;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

public class SyeLiveEventConfig extends MediaConfigBase {
    /**
     * Created when the class loads, before any getInstance call.
     */
    private static final SyeLiveEventConfig mInstance = new SyeLiveEventConfig();
    private final ConfigurationValue<Boolean> mReportSyeEventsToPmet;
    private final ConfigurationValue<Boolean> mReportSyeEventsToRex;

    public static SyeLiveEventConfig getInstance() {
        return mInstance;
    }

    private SyeLiveEventConfig() {
        // ConfigType.SERVER marks both keys as server-sourced, since this class extends
        // MediaConfigBase.
        mReportSyeEventsToPmet = newBooleanConfigValue("sye_reportSyeLiveEventsToPmet", true, ConfigType.SERVER);
        mReportSyeEventsToRex = newBooleanConfigValue("sye_reportSyeLiveEventsToRex", true, ConfigType.SERVER);
    }

    public boolean shouldReportToPmet() {
        return mReportSyeEventsToPmet.getValue();
    }

    public boolean shouldReportToRex() {
        return mReportSyeEventsToRex.getValue();
    }
}
