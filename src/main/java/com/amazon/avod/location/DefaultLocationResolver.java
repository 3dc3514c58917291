/*
 * Decides which of two location fixes to keep and whether a fix is still fresh, and checks or
 * requests the fine-location permission. getBestLocation first drops missing or expired fixes
 * through isLocationValid. It then prefers a fix whose timestamp is more than the configured time
 * delta newer. Only when the two fixes are close in time does it compare accuracy, provider and
 * order. Every threshold is read from LocationAwarenessConfig on each call.
 */
package com.amazon.avod.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.SystemClock;

import androidx.core.app.ActivityCompat;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Default implementation of the {@link LocationResolver} interface.
 */
public class DefaultLocationResolver implements LocationResolver {

    /**
     * The location permission required to access location on this device.
     */
    private static final String REQUIRED_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;

    private final LocationAwarenessConfig mLocationAwarenessConfig;

    public DefaultLocationResolver() {
        this(LocationAwarenessConfig.getInstance());
    }

    /**
     * Package-private so another config instance can be supplied; the public constructor passes
     * the singleton.
     */
    DefaultLocationResolver(@Nonnull final LocationAwarenessConfig locationAwarenessConfig) {
        mLocationAwarenessConfig = checkNotNull(locationAwarenessConfig, "locationAwarenessConfig");
    }

    @Override
    public boolean hasLocationPermission(@Nonnull final Context context) {
        checkNotNull(context, "context");

        return ActivityCompat.checkSelfPermission(context, REQUIRED_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void requestPermissions(@Nonnull final Activity activity) {
        checkNotNull(activity, "activity");

        // Uses LocationCoordinator's request code, so the permission result can be matched against
        // that coordinator's constant.
        ActivityCompat.requestPermissions(activity, new String[]{REQUIRED_PERMISSION}, LocationCoordinator.PERMISSION_REQUEST_CODE);
    }

    @Override
    @Nullable
    public Location getBestLocation(@Nullable final Location currentLocation, @Nullable final Location newLocation) {
        // Reject location fixes that are missing or invalid.
        final boolean isCurrentValid = isLocationValid(currentLocation);
        final boolean isNewValid = isLocationValid(newLocation);

        // When the current fix is invalid, the new one is returned whatever its state; a bad new
        // fix is rejected only when the current fix is valid.
        if (!isCurrentValid) {
            return newLocation;
        } else if (!isNewValid) {
            return currentLocation;
        }

        // Age is decided first, so a fix that is far enough newer wins even when it is less
        // accurate.
        final Optional<Location> newerLocation = getBestLocationByAge(currentLocation, newLocation);
        if (newerLocation.isPresent()) {
            return newerLocation.get();
        }

        return getBestLocationByAccuracyAndAge(currentLocation, newLocation);
    }

    @Nonnull
    private Optional<Location> getBestLocationByAge(@Nonnull final Location currentLocation, @Nonnull final Location newLocation) {
        final long timeDelta = newLocation.getTime() - currentLocation.getTime();
        final long timeDeltaSignificanceMillis = mLocationAwarenessConfig.getTimeDeltaForFixSignificanceMillis();
        // With the two-minute default, a new fix three minutes later gives 180000 > 120000 and
        // wins, one three minutes earlier keeps the current fix, and a one-minute gap either way
        // returns absent.
        final boolean isNewerEnough = timeDelta > timeDeltaSignificanceMillis;
        final boolean isOlderEnough = timeDelta < -timeDeltaSignificanceMillis;

        // Check whether the new location fix is more or less stale than the current best fix.
        if (isNewerEnough) {
            return Optional.of(newLocation);
        } else if (isOlderEnough) {
            return Optional.of(currentLocation);
        }

        return Optional.absent();
    }

    @Nonnull
    private Location getBestLocationByAccuracyAndAge(@Nonnull final Location currentLocation, @Nonnull final Location newLocation) {
        // Compare the accuracy of the two location fixes.
        final float accuracyDelta = newLocation.getAccuracy() - currentLocation.getAccuracy();
        final float accuracyDeltaSignificanceMeters = mLocationAwarenessConfig.getAccuracyDeltaForFixSignificanceMeters();
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isSameAccuracy = accuracyDelta == 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        // Accuracy is a radius in meters, so a positive delta means the new fix is looser.
        // Current 50 m and new 300 m gives 250, beyond the 200 m default, so it is significant.
        // New 150 m gives 100, which is not.
        final boolean isSignificantlyLessAccurate = isLessAccurate && accuracyDelta > accuracyDeltaSignificanceMeters;
        // Objects.equal treats two null providers as equal.
        final boolean isFromSameProvider = Objects.equal(newLocation.getProvider(), currentLocation.getProvider());
        final boolean isNewer = newLocation.getTime() > currentLocation.getTime();

        // Determine whether we should actually update the location.
        if (isMoreAccurate) {
            return newLocation;
        } else if (isNewer && isSameAccuracy) {
            return newLocation;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            // For example, with the same provider, a new fix 30 s newer at 150 m against a current
            // 50 m gives a delta of 100, which is not significant, so the new fix wins; from
            // another provider the current one would be kept.
            return newLocation;
        }

        // Reached by older fixes that are not more accurate, and by fixes with equal times.
        return currentLocation;
    }

    @Override
    public boolean isLocationValid(@Nullable final Location location) {
        // A null fix counts as invalid, so getBestLocation never reaches the comparisons with a
        // null fix.
        if (location == null) {
            return false;
        }

        final long locationAgeMillis = getLocationAge(location);
        return locationAgeMillis <= mLocationAwarenessConfig.getLocationMaxAgeMillis();
    }

    private long getLocationAge(@Nonnull final Location location) {
        // Age is measured on the boot-relative clock, so wall-clock changes do not affect it; with
        // the two-hour default, a fix older than 7200000 ms fails.
        return SystemClock.elapsedRealtime() - TimeUnit.NANOSECONDS.toMillis(location.getElapsedRealtimeNanos());
    }
}
