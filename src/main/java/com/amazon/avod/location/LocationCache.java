package com.amazon.avod.location;

import android.location.Location;

import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Location cache.
 */
public class LocationCache {
    @Nonnull
    private final LocationResolver mLocationResolver;

    /**
     * The object to use for synchronization.
     */
    private final Object mLock = new Object();

    /**
     * The location fix that is considered to be the best and most accurate fix at the moment.
     * May be {@code null} if nothing has been received so far.
     */
    @Nullable
    private Location mLocation;

    /**
     * Holder class to provide thread-safe lazy initialization that is guaranteed to be
     * initialized only once.
     */
    private static class SingletonHolder {
        /**
         * The shared instance always uses DefaultLocationResolver, independent of the resolver
         * passed to LocationCoordinator.initialize.
         */
        private static final LocationCache INSTANCE = new LocationCache();
    }

    /**
     * @return The singleton instance of LocationCache
     */
    @Nonnull
    public static LocationCache getInstance() {
        return LocationCache.SingletonHolder.INSTANCE;
    }

    /**
     * Constructs a new location cache with the given resolver.
     *
     * @param locationResolver The resolver to use for determining the best location between the current and a new fix. Cannot be {@code null}.
     */
    LocationCache(@Nonnull final LocationResolver locationResolver) {
        mLocationResolver = checkNotNull(locationResolver, "locationResolver");
    }

    /**
     * Constructs a new location cache with the default resolver.
     */
    public LocationCache() {
        this(new DefaultLocationResolver());
    }

    /**
     * Get the last known valid location, or absent if the cached location has expired.
     *
     * @return The last known location (if present).
     */
    @Nonnull
    Optional<Location> getLastLocation() {
        // An expired fix is hidden but kept. It stays the current fix for the next update, where
        // the resolver lets any new fix replace it. A null fix is invalid, so fromNullable never
        // sees null.
        synchronized (mLock) {
            if (!mLocationResolver.isLocationValid(mLocation)) {
                return Optional.absent();
            }

            return Optional.fromNullable(mLocation);
        }
    }

    /**
     * Invalidates this cache by removing any knowledge of locations.
     */
    void invalidate() {
        synchronized (mLock) {
            mLocation = null;
        }
    }

    /**
     * Stores the given location fix in this cache if it's a better fix (as determined by the resolver) than the current best.
     *
     * @param newLocation The new location fix to potentially store.
     */
    void updateLastLocationIfNecessary(@Nullable final Location newLocation) {
        // Read and replace happen under one lock, so concurrent updates cannot both compare
        // against the same old fix. A null update leaves a valid fix in place but clears an
        // expired one.
        synchronized (mLock) {
            final Location currentLocation = mLocation;
            mLocation = mLocationResolver.getBestLocation(currentLocation, newLocation);
        }
    }
}
