package com.amazon.avod.media.playback.support;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Config used internally by the SDK for MediaCodec-related configuration which is both
 * remotely-configurable and needs to persist state throughout the application lifecycle.
 */
public class MediaCodecInternalConfig extends ConfigBase {

    /**
     * Stored as a string map in the form "mime:NAME,mime:NAME", parsed with the splitters below.
     * Every value must be a CodecSupport constant name. Both default mime types start as
     * UNINITIALIZED, so the first playback triggers analysis.
     */
    private ConfigurationValue<Map<String, String>> mDeviceTunneledPlaybackSupport = newStringMapConfigValue(
            "playback_deviceTunneledPlaybackSupport",
            "video/avc:" + CodecSupport.UNINITIALIZED.name()
                    + ",video/hevc:" + CodecSupport.UNINITIALIZED.name(),
            ELEMENT_SPLITTER,
            KEY_VALUE_SPLITTER,
            ConfigType.INTERNAL);

    public static MediaCodecInternalConfig getInstance() {
        return MediaCodecInternalConfig.SingletonHolder.INSTANCE;
    }

    private MediaCodecInternalConfig() {
        super("com.amazon.avod.media.playback.support");
    }

    /**
     * @return the mapping of codec mime types to their tunneled playback support values;
     *         null if invalid value for {@link #mDeviceTunneledPlaybackSupport}
     */
    @Nullable
    private Map<String, CodecSupport> getCodecTunneledPlaybackMapping() {
        // Parse from a fixed snapshot of the current value, so the loop below reads one consistent
        // mapping.
        final ImmutableMap<String, String> config = ImmutableMap.copyOf(
                mDeviceTunneledPlaybackSupport.getValue());

        try {
            final Map<String, CodecSupport> result = Maps.newHashMap();

            // A single unknown value name makes valueOf throw. The whole mapping is then
            // discarded, not just that entry.
            for (Map.Entry<String, String> entry : config.entrySet()) {
                result.put(entry.getKey(), CodecSupport.valueOf(entry.getValue()));
            }

            return result;
        } catch (IllegalArgumentException e) {
            PlayerDLog.exceptionf(e, "invalid value for config key: playback_deviceTunneledPlaybackSupport");
            // With null, shouldAnalyzeDeviceTunnelPlaybackSupport returns true and
            // isTunneledPlaybackSupported returns false for every mime type.
            return null;
        }
    }

    /**
     * Determines whether dynamic analysis on the device's tunneled playback support should be
     * performed for a specified mime type.
     *
     * @param mimeType the mime type of the codec to check
     * @return true if dynamic analysis should be performed; default to true unless configured
     *         otherwise
     */
    boolean shouldAnalyzeDeviceTunnelPlaybackSupport(@Nonnull final String mimeType) {
        Preconditions.checkNotNull(mimeType, "mimeType");

        final Map<String, CodecSupport> config = getCodecTunneledPlaybackMapping();

        // A mime type that is absent from the mapping is treated the same as an invalid mapping.
        if (null != config && config.containsKey(mimeType)) {
            return config.get(mimeType).shouldAnalyzeDeviceSupport();
        }

        // default to true if the mime type does not exist in the key-value mapping
        return true;
    }

    /**
     * Determines whether tunneled playback is supported on the device for a specified mime type.
     *
     * @param mimeType the mime type of the codec to check
     * @return true if tunneled playback is supported based on the current value of
     *         {@link #mDeviceTunneledPlaybackSupport}, default to false
     */
    boolean isTunneledPlaybackSupported(@Nonnull final String mimeType) {
        Preconditions.checkNotNull(mimeType, "mimeType");

        final Map<String, CodecSupport> config = getCodecTunneledPlaybackMapping();

        if (null != config && config.containsKey(mimeType)) {
            return config.get(mimeType).isTunneledPlaybackSupported();
        }

        // default to false if the mime type does not exist in the key-value mapping
        return false;
    }

    /**
     * Updates the configured mapping between mime types of codecs commonly used in playback
     * with the new tunneled playback support values.
     *
     * @param mimeType the mime type key to update
     * @param codecSupport the new values for the mime type
     */
    void updateCodecTunnelPlaybackSupport(
            @Nonnull final String mimeType, @Nonnull final CodecSupport codecSupport) {
        Preconditions.checkNotNull(mimeType, "mimeType");
        Preconditions.checkNotNull(codecSupport, "codecSupport");

        // If the stored value cannot be parsed, config is null here. The new entry is not kept,
        // and the stored value is overwritten with an empty mapping.
        Map<String, CodecSupport> config = getCodecTunneledPlaybackMapping();
        if (null != config) {
            config.put(mimeType, codecSupport);
        }

        updateCodecTunneledPlaybackMapping(config);
    }

    private void updateCodecTunneledPlaybackMapping(@Nullable Map<String, CodecSupport> config) {
        final ImmutableMap.Builder<String, String> newValueBuilder = new ImmutableMap.Builder<>();

        if (null != config) {
            for (Map.Entry<String, CodecSupport> entry : config.entrySet()) {
                newValueBuilder.put(entry.getKey(), entry.getValue().name());
            }
        }

        // Values are written as enum names so the next read can turn them back with valueOf.
        // Renaming a constant therefore invalidates values that were already persisted.
        mDeviceTunneledPlaybackSupport.updateValue(newValueBuilder.build());
    }

    /**
     * The first flag says whether to run analysis, and the second holds the cached result. Only
     * UNINITIALIZED asks for analysis.
     */
    enum CodecSupport {
        /**
         * ConfigValue is uninitialized.  Dynamic analysis of the device's tunneled playback
         * support should be performed and the value cached in the config.
         */
        UNINITIALIZED(true, false),

        /**
         * Dynamic analysis of the device's tunneled playback support previously determined to be
         * false.  Should not perform dynamic analysis again.
         */
        ANALYZED_FALSE(false, false),

        /**
         * Dynamic analysis of the device's tunneled playback support previously determined to be
         * true.  Should not perform dynamic analysis again.
         */
        ANALYZED_TRUE(false, true);

        private final boolean mShouldAnalyzeDeviceSupport;
        private final boolean mIsTunneledPlaybackSupported;

        CodecSupport(final boolean shouldAnalyze, final boolean isSupported) {
            mShouldAnalyzeDeviceSupport = shouldAnalyze;
            mIsTunneledPlaybackSupported = isSupported;
        }

        public boolean shouldAnalyzeDeviceSupport() {
            return mShouldAnalyzeDeviceSupport;
        }

        public boolean isTunneledPlaybackSupported() {
            return mIsTunneledPlaybackSupported;
        }
    };

    private static final String ELEMENT_SPLITTER = ",";
    private static final String KEY_VALUE_SPLITTER = ":";

    /**
     * The holder class creates the instance lazily on the first getInstance call, and class
     * loading makes that thread-safe.
     */
    private static final class SingletonHolder {
        private static final MediaCodecInternalConfig INSTANCE = new MediaCodecInternalConfig();
    }
}
