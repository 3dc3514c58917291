/*
 * Turns a DeviceCapability into bitrate decisions using thresholds and rates from
 * SmoothStreamingDeviceCapabilityConfig. The two methods that read the capability first validate
 * it through checkCapability. The lowest playback bitrate and the low end starting bitrate are
 * config values returned as is. The resolver keeps no state beyond the config it was given.
 */
package com.amazon.avod.content.smoothstream.quality.capability;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.SmoothStreamingDeviceCapabilityConfig;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Works out, from the device's runtime capability (cores, core frequency, NEON, hardware
 * acceleration), the highest video bitrate the device can sustain and whether it is a low end
 * device.
 */
public class RuntimeDeviceCapabilityBasedBitrateResolver {
    private static final int PERCENT = 100;

    private final SmoothStreamingDeviceCapabilityConfig mConfig;

    public RuntimeDeviceCapabilityBasedBitrateResolver(@Nonnull final SmoothStreamingDeviceCapabilityConfig config) {
        mConfig = Preconditions.checkNotNull(config, "config");
    }

    /**
     * Hardware decoding sustains the configured hardware maximum; software decoding sustains the
     * configured bits per core and MHz, reduced on CPUs without NEON.
     *
     * @throws ContentException when the device capability holds no usable core count or frequency
     */
    public int getHighestSustainableBitrate(@Nonnull final DeviceCapability deviceCapability) throws ContentException {
        // Validation runs before the hardware check, so a capability with zero cores throws even
        // when hardware acceleration is on.
        checkCapability(deviceCapability);
        if (deviceCapability.getHardwareAcceleration()) {
            return mConfig.getHardwareDecodeMaxBitrate();
        }
        // Casting the first factor to long makes the whole product long, so it does not wrap at
        // the int limit. For example, 1000 bits per core MHz times 4 cores times 1500 MHz gives
        // 6000000.
        long bitrate = (long) mConfig.getSoftwareDecodeBitsPerCoreMhz()
                * deviceCapability.getNumberOfCores() * deviceCapability.getCoreFrequency();
        if (!deviceCapability.getNeonSupport()) {
            // Multiplying before dividing keeps precision under integer division. For example,
            // 6000000 at 50 percent gives 3000000, and any remainder is truncated.
            bitrate = bitrate * mConfig.getNoNeonBitratePercent() / PERCENT;
        }
        // Caps the long result at Integer.MAX_VALUE before narrowing, so a product above it
        // returns that maximum instead of a wrapped value.
        return (int) Math.min(bitrate, Integer.MAX_VALUE);
    }

    public int getLowestPlaybackBitrate() {
        return mConfig.getLowestPlaybackBitrate();
    }

    /**
     * @throws ContentException when the device capability holds no usable core count or frequency
     */
    public boolean isLowEndDevice(@Nonnull final DeviceCapability deviceCapability) throws ContentException {
        checkCapability(deviceCapability);
        // Both limits are inclusive and both must hold. With limits of 4 cores and 1500 MHz, a
        // 4-core device at 1500 MHz is low end, but not at 1501 MHz or with 5 cores.
        return deviceCapability.getNumberOfCores() <= mConfig.getLowEndMaxNumberOfCores()
                && deviceCapability.getCoreFrequency() <= mConfig.getLowEndMaxCoreFrequencyMhz();
    }

    public int getLowEndDeviceStartingBitrate() {
        return mConfig.getLowEndDeviceStartingBitrate();
    }

    private static void checkCapability(@Nonnull final DeviceCapability deviceCapability) throws ContentException {
        Preconditions.checkNotNull(deviceCapability, "deviceCapability");
        if (deviceCapability.getNumberOfCores() <= 0 || deviceCapability.getCoreFrequency() <= 0) {
            throw new ContentException(ContentException.ContentError.UNKNOWN_ERROR,
                    "Invalid device capability: " + deviceCapability);
        }
    }
}
