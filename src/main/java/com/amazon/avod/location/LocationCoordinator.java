package com.amazon.avod.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amazon.avod.util.DLog;
import com.amazon.avod.util.InitializationLatch;
import com.google.common.base.Optional;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Location coordinator.
 */
public class LocationCoordinator {
    /**
     * Singleton instance of the coordinator that provides lazy initialization.
     */
    private static class SingletonHolder {
        /**
         * volatile, so a coordinator installed by resetInstance or setInstance on one thread is
         * seen by other threads.
         */
        private static volatile LocationCoordinator sInstance = new LocationCoordinator();
    }

    /**
     * @return The singleton instance of this class.
     */
    @Nonnull
    public static LocationCoordinator getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * The new instance is uninitialized and has no overrides or pending callback. References
     * obtained earlier still point to the old instance.
     */
    public static void resetInstance() {
        SingletonHolder.sInstance = new LocationCoordinator();
    }

    /**
     * Allows a mock/test instance to replace the singleton.
     *
     * @param locationCoordinator The coordinator instance that will replace the singleton.
     */
    public static void setInstance(@Nonnull final LocationCoordinator locationCoordinator) {
        checkNotNull(locationCoordinator, "locationCoordinator");

        SingletonHolder.sInstance = locationCoordinator;
    }

    /**
     * The permission required for this feature.
     */
    public static final String REQUIRED_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * The request code to use when requesting this permission.
     */
    public static final int PERMISSION_REQUEST_CODE = 12345;

    /**
     * The request code to use when requesting access to device settings.
     */
    public static final int SETTINGS_REQUEST_CODE = 888;

    /**
     * The initialization latch that prevents concurrent access during component initialization.
     */
    final InitializationLatch mInitializationLatch = new InitializationLatch(this);

    /**
     * The cache to store the last known location.
     */
    private LocationCache mLocationCache;

    /**
     * The location resolver to use for determining the best location fix and validating the fix.
     */
    private LocationResolver mLocationResolver;

    /**
     * Temporary holder of the QA-overridden location.
     */
    private Optional<Location> mMockLocation = Optional.absent();

    /**
     * Temporary holder of the QA-overridden location permission value.
     */
    private Optional<Boolean> mMockHasLocationPermission = Optional.absent();

    /**
     * The permission callback that will be called with the result of the permissions grant.
     */
    @Nullable
    private PermissionCallback mPendingCallback = null;

    /**
     * Constructs a new location coordinator.
     */
    LocationCoordinator() { }

    /**
     * Initializes the coordinator with the shared cache instance.
     *
     * @param locationResolver The resolver to use for determining the best location between the current and a new fix. Cannot be {@code null}.
     * @throws IllegalStateException The component has already been initialized or is currently being initialized.
     */
    public void initialize(@Nonnull final LocationResolver locationResolver) {
        initialize(LocationCache.getInstance(), locationResolver);
    }

    /**
     * Initializes the coordinator with the given location cache.
     *
     * @param locationCache The cache instance to use in this coordinator. Cannot be {@code null}.
     * @param locationResolver The resolver to use for determining the best location between the current and a new fix. Cannot be {@code null}.
     * @throws IllegalStateException The component has already been initialized or is currently being initialized.
     */
    void initialize(@Nonnull final LocationCache locationCache, @Nonnull final LocationResolver locationResolver) {
        // Per the contract above, this throws if initialization has already started. Both fields
        // are set before complete(), so isInitialized() never reports true with them unset.
        mInitializationLatch.start(5, TimeUnit.SECONDS);

        mLocationCache = checkNotNull(locationCache, "locationCache");
        mLocationResolver = checkNotNull(locationResolver, "locationResolver");

        mInitializationLatch.complete();
    }

    /**
     * Get the last known valid location, or absent if none is available or the cached location has expired.
     *
     * @return The last known location.
     */
    public Optional<Location> getLastLocation() {
        // The QA override bypasses both the initialization check and the cache's expiry, so it is
        // returned however old it is.
        if (mMockLocation.isPresent()) {
            return mMockLocation;
        }
        // Returns absent rather than throwing before initialization, unlike the permission
        // methods, which call checkInitialized.
        if (!mInitializationLatch.isInitialized()) {
            return Optional.absent();
        }

        return mLocationCache.getLastLocation();
    }

    /**
     * Invalidates the current location cache.
     */
    public void invalidateCache() {
        DLog.logf("Invalidating the location cache.");

        mLocationCache.invalidate();
    }

    /**
     * Checks whether this app has the required permission to access the device's location.
     *
     * @return {@code true} if the permission has already been granted. {@code false} otherwise.
     */
    public boolean hasLocationPermission(@Nonnull final Context context) {
        // The override is consulted before the latch, so it works on an uninitialized coordinator.
        // Once set, it stays for the life of this instance.
        if (mMockHasLocationPermission.isPresent()) {
            return mMockHasLocationPermission.get();
        }

        mInitializationLatch.checkInitialized();

        checkNotNull(context, "context");

        return mLocationResolver.hasLocationPermission(context);
    }

    /**
     * Checks whether the current device is in state to be able to produce a GPS fine location.
     *
     * @param context The application context.
     * @return {@code true} if the device can provide fine location estimation, {@code false} otherwise.
     */
    public boolean ableToGetFineLocation(@Nonnull final Context context) {
        // Goes through the current singleton rather than this instance, so the singleton's
        // override and initialization state apply. Only the GPS provider counts, so network
        // location alone gives false.
        final boolean hasPermission = LocationCoordinator.getInstance().hasLocationPermission(context);
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return hasPermission && isGpsProviderEnabled;
    }

    /**
     * Requests the permissions for this coordinator using the given activity.
     *
     * @param activity The activity to use for the permission request. Cannot be {@code null}.
     */
    public void requestPermissions(@Nonnull final Activity activity) {
        mInitializationLatch.checkInitialized();

        checkNotNull(activity, "activity");

        mLocationResolver.requestPermissions(activity);
    }

    /**
     * Requests permissions for this coordinator using the given activity and a permission callback.
     *
     * @param activity The activity to use for the permission request. Cannot be {@code null}.
     * @param callback The callback the coordinator should call when the operation is done. May be {@code null}.
     */
    public void requestPermissions(@Nonnull final Activity activity, @Nullable final PermissionCallback callback) {
        mInitializationLatch.checkInitialized();

        checkNotNull(activity, "activity");

        // Only one callback is held. A second request before the result arrives replaces the
        // first, which is then never called.
        mPendingCallback = callback;
        mLocationResolver.requestPermissions(activity);
    }

    /**
     * Processes the given permission result.
     *
     * @param result {@code true} if the permission has been granted, {@code false} otherwise.
     */
    public static void handlePermissionResult(final boolean result) {
        LocationCoordinator.getInstance().handlePermissionResultInstance(result);
    }

    private void handlePermissionResultInstance(final boolean result) {
        // A result with no pending callback is ignored. The callback is cleared in finally, so it
        // runs at most once even if it throws. Its exceptions are logged, not rethrown.
        if (mPendingCallback != null) {
            try {
                mPendingCallback.onPermissionResult(result);
            } catch (final Exception e) {
                DLog.errorf("Error in permission callback: %s", e.getMessage());
            } finally {
                mPendingCallback = null;
            }
        }
    }

    /**
     * Temporarily overrides the value returned from getLastLocation()
     *
     * @param location The value to use, or null to restore actual behavior based on
     * location services.
     */
    public void overrideLocationQAHook(@Nullable final Location location) {
        // Null clears the override and restores cache-based results.
        mMockLocation = Optional.fromNullable(location);
        DLog.devf("Set QA location override to %s", mMockLocation);
    }

    /**
     * Temporarily overrides the value returned by hasLocationPermission()
     *
     * @param hasPermission The value to return from hasLocationPermission
     */
    public void overrideHasLocationPermission(final boolean hasPermission) {
        mMockHasLocationPermission = Optional.of(hasPermission);
        DLog.devf("Set location permission override to %s", mMockHasLocationPermission);
    }

    /**
     * @return true if this component has been initialized correctly.
     */
    public boolean isInitialized() {
        return mInitializationLatch.isInitialized();
    }

    public interface PermissionCallback {
        /**
         * Called with the result of the permission request.
         * @param granted {@code true} when the permission was granted, {@code false} otherwise.
         */
        void onPermissionResult(final boolean granted);
    }
}
