/*
 * Builds android Location objects by changing a single instance through chained setters. copy()
 * takes a snapshot of the current state. build() returns the live instance and, if a snapshot
 * exists, swaps it in, so later setters start from the snapshot and leave the returned object
 * alone. Without copy(), later setters change the Location that was already returned.
 */
package com.amazon.avod.location;

import android.location.Location;

import javax.annotation.Nonnull;

public class LocationBuilder {
    private Location mLocation;
    private Location mCopiedLocation;

    public LocationBuilder(@Nonnull final String locationProvider) {
        mLocation = new Location(locationProvider);
    }

    LocationBuilder copy() {
        mCopiedLocation = new Location(mLocation);
        return this;
    }

    LocationBuilder setProvider(final String provider) {
        mLocation.setProvider(provider);
        return this;
    }

    LocationBuilder setLatitude(final double latitude) {
        mLocation.setLatitude(latitude);
        return this;
    }

    LocationBuilder setLongitude(final double longitude) {
        mLocation.setLongitude(longitude);
        return this;
    }

    LocationBuilder setTime(final long time) {
        mLocation.setTime(time);
        return this;
    }

    LocationBuilder setAccuracy(final float accuracy) {
        mLocation.setAccuracy(accuracy);
        return this;
    }

    public Location build() {
        Location builtLocation = mLocation;
        if (mCopiedLocation != null) {
            mLocation = mCopiedLocation;
            mCopiedLocation = null;
        }
        return builtLocation;
    }
}
