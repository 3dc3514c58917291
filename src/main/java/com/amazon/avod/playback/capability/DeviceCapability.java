package com.amazon.avod.playback.capability;

import com.google.common.base.MoreObjects;

/**
 * Immutable once built, because every field is final and set only in the constructor.
 */
public class DeviceCapability {

    public static final int DEFAULT_NUMBER_OF_CORES = 2;
    public static final int DEFAULT_CORE_FREQUENCY_IN_MHZ = 1200;

    private final int mNumberOfCores;
    private final int mCoreFrequency;
    private final boolean mNeonSupport;
    private final boolean mHardwareAcceleration;

    public DeviceCapability(final int numberOfCores, final int coreFrequency, final boolean neonSupport, final boolean hardwareAccelerated) {
        // A zero or negative core count falls back to the default, so the stored value is always
        // positive. For example, 0 or -4 becomes 2.
        mNumberOfCores = numberOfCores > 0 ? numberOfCores : DEFAULT_NUMBER_OF_CORES;
        // The same rule applies to frequency: a non-positive value such as -1 is stored as 1200
        // MHz.
        mCoreFrequency = coreFrequency > 0 ? coreFrequency : DEFAULT_CORE_FREQUENCY_IN_MHZ;
        mNeonSupport = neonSupport;
        mHardwareAcceleration = hardwareAccelerated;
    }

    /**
     * @return Number of cores supported by the device.
     */
    public int getNumberOfCores() {
        return mNumberOfCores;
    }

    /**
     * @return Processor frequency in megahertz.
     */
    public int getCoreFrequency() {
        return mCoreFrequency;
    }

    /**
     * @return Does the device support NEON optimized CPU instructions.
     */
    public boolean getNeonSupport() {
        return mNeonSupport;
    }

    /**
     * @return Is the video decoding for the device hardware accelerated.
     */
    public boolean getHardwareAcceleration() {
        return mHardwareAcceleration;
    }

    /**
     * @return Human readable representation of object.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("Number of cores", mNumberOfCores)
                .add("Core frequency", mCoreFrequency)
                .add("NEON support", mNeonSupport)
                .add("Hardware accelerated", mHardwareAcceleration)
                .toString();
    }
}
