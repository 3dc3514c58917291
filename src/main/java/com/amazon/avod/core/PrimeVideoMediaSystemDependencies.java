/*
 * Keeps one process-wide set of dependencies (device identity, a DRM persistence supplier, an
 * advertising id collector and a playback flag) that initialize fills in. Holder's static field
 * creates the instance on the first getInstance call, and JVM class initialization makes that
 * thread-safe. The three object getters require initialize to have completed and throw
 * IllegalArgumentException otherwise. Callers whose ordering is not guaranteed should check
 * isInitialized first.
 */
package com.amazon.avod.core;

import com.amazon.avod.drm.db.DrmPersistence;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.util.InitializationLatch;
import com.google.common.base.Supplier;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * This class is used to bridge dependencies in media-system to objects that cannot be referenced directly from it.
 */
public class PrimeVideoMediaSystemDependencies {
    private DeviceIdentity mDeviceIdentity;
    private Supplier<DrmPersistence> mDrmPersistence;
    private AdvertisingIdCollector mAdvertisingIdCollector;
    private boolean mIsPlaybackFragmentActivityEnabled;

    private final InitializationLatch mInitLatch = new InitializationLatch(this);

    private PrimeVideoMediaSystemDependencies() { }

    public static PrimeVideoMediaSystemDependencies getInstance() {
        return Holder.INSTANCE;
    }

    public void initialize(@Nonnull final DeviceIdentity deviceIdentity,
                           @Nonnull final Supplier<DrmPersistence> drmPersistence,
                           @Nonnull final AdvertisingIdCollector advertisingIdCollector,
                           @Nonnull final boolean isPlaybackFragmentActivityEnabled) {
        // If we don't have the objects required within 30 seconds, we have an application bug.
        mInitLatch.start(30, TimeUnit.SECONDS);
        // A null argument throws here, before complete(), so the latch stays uninitialized and the
        // guarded getters keep failing.
        mDeviceIdentity = checkNotNull(deviceIdentity, "deviceIdentity");
        mDrmPersistence = checkNotNull(drmPersistence, "drmPersistence");
        mAdvertisingIdCollector = checkNotNull(advertisingIdCollector, "advertisingIdCollector");
        mIsPlaybackFragmentActivityEnabled = isPlaybackFragmentActivityEnabled;
        mInitLatch.complete();
    }

    public boolean isInitialized() {
        return mInitLatch.isInitialized();
    }

    @Nonnull
    public DeviceIdentity getDeviceIdentity() {
        checkArgument(mInitLatch.isInitialized());
        return mDeviceIdentity;
    }

    @Nonnull
    public Supplier<DrmPersistence> getDrmPersistence() {
        checkArgument(mInitLatch.isInitialized());
        return mDrmPersistence;
    }

    @Nonnull
    public AdvertisingIdCollector getAdvertisingIdCollector() {
        checkArgument(mInitLatch.isInitialized());
        return mAdvertisingIdCollector;
    }

    public boolean isPlaybackFragmentActivityEnabled() {
        // Unlike the other getters this has no initialization check and returns false before
        // initialize runs.
        return mIsPlaybackFragmentActivityEnabled;
    }

    private static final class Holder {
        static final PrimeVideoMediaSystemDependencies INSTANCE = new PrimeVideoMediaSystemDependencies();
    }
}
