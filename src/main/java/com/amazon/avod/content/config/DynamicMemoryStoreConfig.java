/*
 * Groups the sizing inputs of the memory backed store: a buffer duration, an overhead percent, a
 * floor and ceiling in megabytes, and a gap for the first allocation attempt. It also holds three
 * switches for checks the store runs while copying. All are server keys on one shared INSTANCE,
 * read through getValue on every call.
 */
package com.amazon.avod.content.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

/**
 * Settings of the memory backed content store when its native heap is sized from the session
 * (the highest bitrate of the content times the buffer it keeps), and the checks the store runs.
 */
public class DynamicMemoryStoreConfig extends MediaConfigBase {

    /**
     * The singleton instance of this class.
     */
    public static final DynamicMemoryStoreConfig INSTANCE = new DynamicMemoryStoreConfig();

    /**
     * All three checks default to true, so they stay on unless the server turns them off.
     */
    private final ConfigurationValue<Boolean> mCheckHeapVersion = newBooleanConfigValue("dynamicMemoryStore_checkHeapVersion", true);
    private final ConfigurationValue<Boolean> mCheckThreadInterrupt = newBooleanConfigValue("dynamicMemoryStore_checkThreadInterrupt", true);
    private final ConfigurationValue<Boolean> mCopyStreamCheckContentActive =
            newBooleanConfigValue("dynamicMemoryStore_copyStreamCheckContentActive", true);
    /**
     * Defaults to 30 MB. With an estimate of about 69 MB, the first attempt asks for about 99 MB.
     */
    private final ConfigurationValue<Integer> mNativeMemoryAllocationGapBetweenMaxAndMinInMegabytes =
            newIntConfigValue("dynamicMemoryStore_nativeMemoryAllocationGapBetweenMaxAndMinInMegabytes", 30);
    /**
     * With the defaults, 120 seconds of a 4,000,000 bit/s stream is 480,000,000 bits, or
     * 60,000,000 bytes. The 20 percent overhead raises that to 72,000,000 bytes, about 69 MB,
     * which lies inside the 40 to 200 MB bounds below.
     */
    private final ConfigurationValue<Integer> mBufferDurationSeconds = newIntConfigValue("dynamicMemoryStore_bufferDurationSeconds", 120);
    private final ConfigurationValue<Integer> mOverheadPercent = newIntConfigValue("dynamicMemoryStore_overheadPercent", 20);
    /**
     * Both bounds are in megabytes and are read independently of each other; the defaults are 40
     * and 200.
     */
    private final ConfigurationValue<Integer> mMinimumInMegabytes = newIntConfigValue("dynamicMemoryStore_minimumInMegabytes", 40);
    private final ConfigurationValue<Integer> mMaximumInMegabytes = newIntConfigValue("dynamicMemoryStore_maximumInMegabytes", 200);

    private DynamicMemoryStoreConfig() {
    }

    public boolean getCheckHeapVersion() {
        return mCheckHeapVersion.getValue();
    }

    public boolean getCheckThreadInterrupt() {
        return mCheckThreadInterrupt.getValue();
    }

    public boolean getCopyStreamCheckContentActive() {
        return mCopyStreamCheckContentActive.getValue();
    }

    /**
     * @return how much more than the estimated minimum the store first tries to allocate
     */
    public int getNativeMemoryAllocationGapBetweenMaxAndMinInMegabytes() {
        return mNativeMemoryAllocationGapBetweenMaxAndMinInMegabytes.getValue();
    }

    /**
     * @return the seconds of content the estimate makes room for
     */
    public int getBufferDurationSeconds() {
        return mBufferDurationSeconds.getValue();
    }

    /**
     * @return the extra share (percent) added to the estimate for headers and fragmentation
     */
    public int getOverheadPercent() {
        return mOverheadPercent.getValue();
    }

    public int getMinimumInMegabytes() {
        return mMinimumInMegabytes.getValue();
    }

    public int getMaximumInMegabytes() {
        return mMaximumInMegabytes.getValue();
    }
}
