/*
 * Holds the server keys that turn CPU facts into bitrate limits, on one shared INSTANCE read
 * through getValue on every call. The software decode rate scales with cores and MHz, and a
 * percent trims it on CPUs without NEON. A hardware ceiling and a lowest playback bitrate frame
 * the range. The low end limits pick the starting bitrate for weak devices.
 */
package com.amazon.avod.content.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

/**
 * Settings that bound the video bitrate by what the device's CPU can sustain: the bitrate that
 * software decoding manages per core and MHz, the minimum playback bitrate, and the limits below
 * which a device counts as low end (with the bitrate it starts at).
 */
public class SmoothStreamingDeviceCapabilityConfig extends MediaConfigBase {

    /**
     * The singleton instance of this class.
     */
    public static final SmoothStreamingDeviceCapabilityConfig INSTANCE = new SmoothStreamingDeviceCapabilityConfig();

    /**
     * Example with the default of 1000: 4 cores at 1500 MHz give 4 × 1500 × 1000 = 6,000,000
     * bit/s. The default 50 percent for CPUs without NEON leaves 3,000,000.
     */
    private final ConfigurationValue<Integer> mSoftwareDecodeBitsPerCoreMhz =
            newIntConfigValue("deviceCapability_softwareDecodeBitsPerCoreMhz", 1000);
    /**
     * Defaults to Integer.MAX_VALUE, so hardware decoding has no effective ceiling until the
     * server sets one.
     */
    private final ConfigurationValue<Integer> mHardwareDecodeMaxBitrate =
            newIntConfigValue("deviceCapability_hardwareDecodeMaxBitrate", Integer.MAX_VALUE);
    private final ConfigurationValue<Integer> mNoNeonBitratePercent =
            newIntConfigValue("deviceCapability_noNeonBitratePercent", 50);
    private final ConfigurationValue<Integer> mLowestPlaybackBitrate =
            newIntConfigValue("deviceCapability_lowestPlaybackBitrate", 300000);
    /**
     * With the defaults, a device counts as low end only with at most 1 core at no more than 1000
     * MHz. A dual core device at 800 MHz doesn't count, since both limits must hold.
     */
    private final ConfigurationValue<Integer> mLowEndMaxNumberOfCores =
            newIntConfigValue("deviceCapability_lowEndMaxNumberOfCores", 1);
    private final ConfigurationValue<Integer> mLowEndMaxCoreFrequencyMhz =
            newIntConfigValue("deviceCapability_lowEndMaxCoreFrequencyMhz", 1000);
    /**
     * The low end starting bitrate (600,000) defaults to twice the lowest playback bitrate
     * (300,000).
     */
    private final ConfigurationValue<Integer> mLowEndDeviceStartingBitrate =
            newIntConfigValue("deviceCapability_lowEndDeviceStartingBitrate", 600000);

    private SmoothStreamingDeviceCapabilityConfig() {
    }

    /**
     * @return the bits per second that software decoding sustains per core and MHz
     */
    public int getSoftwareDecodeBitsPerCoreMhz() {
        return mSoftwareDecodeBitsPerCoreMhz.getValue();
    }

    /**
     * @return the highest bitrate played with hardware accelerated decoding
     */
    public int getHardwareDecodeMaxBitrate() {
        return mHardwareDecodeMaxBitrate.getValue();
    }

    /**
     * @return the share (percent) of the software decode bitrate kept on CPUs without NEON
     */
    public int getNoNeonBitratePercent() {
        return mNoNeonBitratePercent.getValue();
    }

    /**
     * @return the lowest bitrate playback is expected to need
     */
    public int getLowestPlaybackBitrate() {
        return mLowestPlaybackBitrate.getValue();
    }

    /**
     * @return devices with at most this many cores (and a low core frequency) count as low end
     */
    public int getLowEndMaxNumberOfCores() {
        return mLowEndMaxNumberOfCores.getValue();
    }

    /**
     * @return devices with at most this core frequency (and few cores) count as low end
     */
    public int getLowEndMaxCoreFrequencyMhz() {
        return mLowEndMaxCoreFrequencyMhz.getValue();
    }

    /**
     * @return the bitrate a low end device starts playback at
     */
    public int getLowEndDeviceStartingBitrate() {
        return mLowEndDeviceStartingBitrate.getValue();
    }
}
