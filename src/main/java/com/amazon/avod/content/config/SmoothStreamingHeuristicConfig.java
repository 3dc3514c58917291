/*
 * Holds one process-wide set of adaptive-bitrate heuristic settings, each a config value whose key
 * is "heuristic_" plus a name and which has a built-in default. getInstance lazily builds the
 * single instance under the class lock. The DeviceConfiguration from the first caller is the one
 * handed to the superclass. Each getter returns its value's getValue(). A few getters convert
 * durations to nanoseconds, and the downshift factor getter replaces non-positive values with 1.
 */
package com.amazon.avod.content.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.content.ContentSessionConfiguration.ABRMode;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.media.framework.config.VideoQualityConfig;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.util.PlayerDLog;

import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SmoothStreamingHeuristicConfig extends VideoQualityConfig {
    /**
     * Joined to each key with an underscore, as in "heuristic_lookupFactor", and also passed to
     * the superclass constructor.
     */
    protected static final String PREFIX = "heuristic";
    /**
     * Stays null until the first getInstance call and is only read or written inside that
     * synchronized method.
     */
    private static SmoothStreamingHeuristicConfig INSTANCE = null;
    private final ConfigurationValue<Boolean> mEnableMultiBitrateSwitch = newBooleanConfigValue(PREFIX + "_enableMultiBitrateSwitch", true);
    /**
     * Integer threshold with a default of 15, paired with the low threshold default of 5 below.
     */
    private final ConfigurationValue<Integer> mHighThreshhold = newIntConfigValue(PREFIX + "_highThreshhold", 15);
    private final ConfigurationValue<Integer> mLookForwardDuration = newIntConfigValue(PREFIX + "_lookForwardDuration", 120);
    private final ConfigurationValue<Float> mSSPKBandwdithLookupFactor = newFloatConfigValue(PREFIX + "_sspk_lookupFactor", 0.8f);
    /**
     * Separates the entries of string-set values, so a configured value "A;B" yields the set {A,
     * B}.
     */
    protected static final String CONFIG_LIST_SPLITTER = ";";
    private final ConfigurationValue<Float> mLookupFactor = newFloatConfigValue(PREFIX + "_lookupFactor", 0.8f);
    private final ConfigurationValue<Integer> mLowThreshhold = newIntConfigValue(PREFIX + "_lowThreshhold", 5);
    private final ConfigurationValue<Float> mTrickmodeBitrateFactor = newFloatConfigValue(PREFIX + "_trickModeBitrateFactor", 0.7692308f); //10BPS / 13BPS
    public static final float DEFAULT_DESIRED_PERCEPTUAL_QUALITY_SCORE = 100.0f;
    /**
     * Duration settings hold a TimeSpan with a seconds-based default, here 15 seconds.
     */
    private final TimeConfigurationValue mNoDownshiftBufferDurationSeconds = newTimeConfigurationValue(PREFIX + "_noDownshiftBufferDurationSeconds", TimeSpan.fromSeconds(15d), TimeUnit.SECONDS);
    private final TimeConfigurationValue mNoUpshiftBufferDurationSeconds = newTimeConfigurationValue(PREFIX + "_noUpshiftBufferDurationSeconds", TimeSpan.fromSeconds(10d), TimeUnit.SECONDS);
    /**
     * Count of outputs used for the pessimistic quality average, with a default of 3.
     */
    private final ConfigurationValue<Integer> mHeuristicOutputQualityPessimisticAverageCount = newIntConfigValue(PREFIX + "_outputQualityPessimisticAverageCount", 3);
    private final ConfigurationValue<Float> mStreamingFragmentRetryDownswitchFactor = newFloatConfigValue(PREFIX + "_streamingFragmentRetryDownswitchFactor", 0.5f);
    private final TimeConfigurationValue mBufferedTimeRequiredToGoAboveLowestHD = newTimeConfigurationValue(PREFIX + "_bufferedTimeRequiredToGoAboveLowestHDSeconds", TimeSpan.fromSeconds(25d), TimeUnit.SECONDS);
    private final TimeConfigurationValue mLowBufferControlDuration = newTimeConfigurationValue(PREFIX + "_lowBufferControlDuration", TimeSpan.fromSeconds(3d), TimeUnit.SECONDS);
    /**
     * The default set has the single entry "MinimalizingBitrateSelectionComponent"; more names are
     * added by separating them with the splitter.
     */
    private final ConfigurationValue<Set<String>> mBlocklistedComponentClassNames = newStringSetConfigValue(PREFIX + "_blackListedComponentClassNames", "MinimalizingBitrateSelectionComponent", CONFIG_LIST_SPLITTER);
    /**
     * Read only through getDownshiftBitrateFactor, which guards against non-positive values.
     */
    private final ConfigurationValue<Float> mDownshiftBitrateFactor = newFloatConfigValue(PREFIX + "_downshiftBitrateFactor", 1.0f);
    private final TimeConfigurationValue mPanicModeBufferThreshold = newTimeConfigurationValue(PREFIX + "_panicModeBufferThreshold", TimeSpan.fromSeconds(3d), TimeUnit.SECONDS);

    //Flags to override the ABR mode and ABR interval at runtime.
    private final ConfigurationValue<ABRMode> mOverrideVideoAbrMode = newEnumConfigValue("heuristic_overrideVideoAbrMode", ABRMode.HEURISTIC, ABRMode.class);
    private final ConfigurationValue<ABRMode> mOverrideAudioAbrMode = newEnumConfigValue("heuristic_overrideAudioAbrMode", ABRMode.LEGACY_FIXED_AUDIO_BIRATE, ABRMode.class);
    /**
     * Integer interval for video ABR with a default of 1.
     */
    private final ConfigurationValue<Integer> mOverrideVideoAbrInterval = newIntConfigValue("heuristic_overrideVideoAbrInterval", 1);

    /**
     * The first call creates the instance with its argument, and every later call returns that
     * same instance, ignoring the argument passed.
     */
    public static synchronized SmoothStreamingHeuristicConfig getInstance(final DeviceConfiguration deviceConfiguration) {
        if (INSTANCE == null) {
            INSTANCE = new SmoothStreamingHeuristicConfig(deviceConfiguration);
        }
        return INSTANCE;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private SmoothStreamingHeuristicConfig(final DeviceConfiguration deviceConfiguration) {
        super(deviceConfiguration, PREFIX);
    }

    @Deprecated
    public boolean getEnableMultiBitrateSwitch() {
        return mEnableMultiBitrateSwitch.getValue();
    }

    @Deprecated
    public int getHighThreshhold() {
        return mHighThreshhold.getValue();
    }

    @Deprecated
    public int getLookForwardDuration() {
        return mLookForwardDuration.getValue();
    }

    @Deprecated
    public float getLookupFactor() {
        return mLookupFactor.getValue();
    }

    @Deprecated
    public float getSSPKBandwidthLookupFactor() {
        return mSSPKBandwdithLookupFactor.getValue();
    }

    @Deprecated
    public int getLowThreshhold() {
        return mLowThreshhold.getValue();
    }

    @Deprecated
    public float getTrickmodeBitrateFactor() {
        return mTrickmodeBitrateFactor.getValue();
    }

    @Deprecated
    public TimeSpan getNoDownshiftBufferDuration() {
        return mNoDownshiftBufferDurationSeconds.getValue();
    }

    @Deprecated
    public TimeSpan getNoUpshiftBufferDuration() {
        return mNoUpshiftBufferDurationSeconds.getValue();
    }

    @Deprecated
    public int getHeuristicOutputQualityPessimisticAverageCount() {
        return mHeuristicOutputQualityPessimisticAverageCount.getValue();
    }

    @Deprecated
    public float getStreamingFragmentRetryDownswitchFactor() {
        return mStreamingFragmentRetryDownswitchFactor.getValue();
    }

    @Deprecated
    public long getBufferedTimeRequiredToGoAboveLowestHDInNanos() {
        // Converts the TimeSpan to nanoseconds, so the 25-second default becomes 25,000,000,000,
        // which fits in a long.
        return mBufferedTimeRequiredToGoAboveLowestHD.getValue().getTotalNanoSeconds();
    }

    @Deprecated
    public long getLowBufferControlDurationInNanos() {
        // With the 3-second default, this returns 3,000,000,000.
        return mLowBufferControlDuration.getValue().getTotalNanoSeconds();
    }

    @Deprecated
    public Set<String> getBlocklistedComponentClassNames() {
        return mBlocklistedComponentClassNames.getValue();
    }

    @Deprecated
    public float getDownshiftBitrateFactor() {
        // A configured 0 or -0.5 logs a message and yields 1.0, while 0.8 is returned unchanged.
        // getValue is read again for the return.
        if (mDownshiftBitrateFactor.getValue() <= 0.0f) {
            PlayerDLog.logf("heuristic_downshiftBitrateFactor cannot be negative or 0, using 1 as default");
            return 1.0f;
        }
        return mDownshiftBitrateFactor.getValue();
    }

    @Deprecated
    public long getPanicModeBufferThresholdInNanos() {
        // Uses the same nanosecond conversion as the other duration getters, giving 3,000,000,000
        // for the 3-second default.
        return mPanicModeBufferThreshold.getValue().getTotalNanoSeconds();
    }

    /**
     * Unlike the getters above, the three override getters are not deprecated and return the enum
     * or integer value directly.
     */
    public ABRMode getOverrideVideoAbrMode() {
        return mOverrideVideoAbrMode.getValue();
    }

    public ABRMode getOverrideAudioAbrMode() {
        return mOverrideAudioAbrMode.getValue();
    }

    public int getOverrideVideoAbrInterval() {
        return mOverrideVideoAbrInterval.getValue();
    }
}
