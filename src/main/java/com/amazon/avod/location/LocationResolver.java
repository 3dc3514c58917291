package com.amazon.avod.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Abstraction of location operations like validation and best location resolution.
 */
public interface LocationResolver {
    /**
     * Checks whether this app has the required permission to access the device's location.
     * @param context The device context.
     * @return {@code true} if the permission has already been granted. {@code false} otherwise.
     */
    boolean hasLocationPermission(@Nonnull final Context context);

    /**
     * Requests the location permission using the given activity.
     * @param activity The activity to use for the permission request. Cannot be {@code null}.
     */
    void requestPermissions(@Nonnull final Activity activity);

    /**
     * Given the current and the new location, determine which one is the best to use.
     * @param currentLocation The current location.
     * @param newLocation The new location.
     * @return The best of the two locations, or {@code null} if neither are usable.
     */
    @Nullable
    Location getBestLocation(@Nullable final Location currentLocation, @Nullable final Location newLocation);

    /**
     * Checks whether the given location can still be used to determine a user's location.
     * This check only considers general validity (like freshness).
     *
     * @param location The location to check.
     * @return {@code true} if the specified location can still be used. {@code false} if it should be invalidated.
     */
    boolean isLocationValid(@Nullable final Location location);
}
