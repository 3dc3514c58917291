/*
 * Holds the tunable settings for thumbnail caching through one lazily created shared instance. The
 * on/off switch picks one of two boolean settings depending on whether the beta config reports a
 * beta build. The two time settings give the caching manager its safety margin, which defaults to
 * two hours, and its hard cap, which defaults to six hours.
 */
package com.amazon.avod.playback.sye.trickplay;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.util.BetaConfigProvider;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class SyeTrickplayConfig extends MediaConfigBase {
    /**
     * Both switches default to true, so trickplay stays on unless configuration turns it off.
     */
    private final ConfigurationValue<Boolean> mIsSyeTrickplayEnabled = newBooleanConfigValue("sye_isTrickplayEnabled",  true);

    private final ConfigurationValue<Boolean> mIsSyeTrickplayBetaEnabled = newBooleanConfigValue("sye_isSyeTrickplayBetaEnabled",  true);

    private final TimeConfigurationValue mDurationSafetyThreshold =
            newTimeConfigurationValue("sye_durationSafetyThresholdSeconds", TimeSpan.fromHours(2), TimeUnit.SECONDS);

    private final TimeConfigurationValue mSyeTrickplayMaxDuration = newTimeConfigurationValue("sye_trickplayMaxDurationHours",
                    TimeSpan.fromHours(6), TimeUnit.HOURS);


    /**
     * The holder class is loaded only on the first getInstance call, which makes creation lazy and
     * leaves it to the class loader to guard.
     */
    private static final class SingletonHolder {
        public static final SyeTrickplayConfig INSTANCE = new SyeTrickplayConfig();
    }

    public static SyeTrickplayConfig getInstance() {
        return SyeTrickplayConfig.SingletonHolder.INSTANCE;
    }

    private SyeTrickplayConfig() {
    }

    /**
     * The beta flag is checked on each call, so a change in beta status takes effect at once
     * without rebuilding this object.
     */
    public boolean isSyeTrickplayEnabled() {
        return BetaConfigProvider.getInstance().provideBetaConfig().isBeta() ?
                mIsSyeTrickplayBetaEnabled.getValue() : mIsSyeTrickplayEnabled.getValue();
    }

    @Nonnull
    public TimeSpan getDurationSafetyThreshold() {
        return mDurationSafetyThreshold.getValue();
    }

    @Nonnull
    public TimeSpan getMaxDuration() {
        return mSyeTrickplayMaxDuration.getValue();
    }
}
