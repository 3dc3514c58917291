/*
 * Holds the activity last resumed and not yet paused, fed by the lifecycle callbacks that
 * attachActivityLifecycleTracker registers once on the Application. Reads and writes all go
 * through one lock, so getCurrentActivity can be called from any thread. The activity is held by a
 * weak reference, so the tracker never keeps an activity alive. Until attach is called, no
 * callbacks arrive and the current activity stays absent.
 */
package com.amazon.avod.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Tracks the activity in the foreground (the last one resumed and not yet paused), through the
 * application's activity lifecycle callbacks.
 */
public final class CurrentActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * The single tracker of the process; the constructor is private, so all callers share this
     * state.
     */
    private static final CurrentActivityTracker INSTANCE = new CurrentActivityTracker();

    private final Object mLock = new Object();
    /**
     * A WeakReference to null stands for no current activity, so the field itself is never null.
     */
    private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);
    private boolean mIsAttached = false;

    @Nonnull
    public static CurrentActivityTracker getInstance() {
        return INSTANCE;
    }

    private CurrentActivityTracker() {
    }

    /**
     * Starts tracking the application's activities; later calls do nothing.
     */
    public void attachActivityLifecycleTracker(@Nonnull final Application application) {
        Preconditions.checkNotNull(application, "application");
        synchronized (mLock) {
            // Registering twice would deliver each callback twice. Checking and setting the flag
            // under the lock keeps two concurrent first calls from both registering. A later call
            // with another Application is ignored as well.
            if (mIsAttached) {
                return;
            }
            application.registerActivityLifecycleCallbacks(this);
            mIsAttached = true;
        }
    }

    /**
     * @return the activity in the foreground, if any
     */
    @Nonnull
    public Optional<Activity> getCurrentActivity() {
        synchronized (mLock) {
            // Empty when no activity is resumed, or when the one held has been garbage collected.
            return Optional.fromNullable(mCurrentActivity.get());
        }
    }

    @Override
    public void onActivityResumed(@Nonnull final Activity activity) {
        synchronized (mLock) {
            mCurrentActivity = new WeakReference<>(activity);
        }
    }

    @Override
    public void onActivityPaused(@Nonnull final Activity activity) {
        synchronized (mLock) {
            // Compared by identity, so a pause for an activity that is no longer the current one
            // leaves the newer activity in place.
            if (mCurrentActivity.get() == activity) {
                mCurrentActivity = new WeakReference<>(null);
            }
        }
    }

    @Override
    public void onActivityDestroyed(@Nonnull final Activity activity) {
        // Clears the activity only if it is still the one held, so a destroyed activity is never
        // reported as current.
        onActivityPaused(activity);
    }

    @Override
    public void onActivityCreated(@Nonnull final Activity activity, @Nullable final Bundle savedInstanceState) {
        // Only resumed activities count as current.
    }

    @Override
    public void onActivityStarted(@Nonnull final Activity activity) {
        // Only resumed activities count as current.
    }

    @Override
    public void onActivityStopped(@Nonnull final Activity activity) {
        // Pausing already cleared it.
    }

    @Override
    public void onActivitySaveInstanceState(@Nonnull final Activity activity, @Nonnull final Bundle outState) {
        // Nothing to save.
    }
}
