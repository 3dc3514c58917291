package com.amazon.avod.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * Tracks the application visibility state (app in foreground/background, device active/inactive).
 */
public class AppVisibilityTracker {
    private static final boolean APP_IN_FOREGROUND = true;

    /**
     * Object that locks access to the current visibility state of the application (active,
     * inactive, foreground, background.)
     */
    private final Object mStateTransitionLock = new Object();

    private Handler mHandler;
    private PowerManager mPowerManager;
    private ApplicationVisibility mCurrentState;
    private ApplicationVisibility mPreviousState;

    /**
     * Map of ApplicationVisibilityListeners to their associated minimum background to notification time (in ms)
     */
    private final Map<ApplicationVisibilityListener, Long> mListeners = Maps.newConcurrentMap();

    /**
     * Map of ApplicationVisibilityListeners to their associated NotifyRunnables. This is for notifying components a short
     * delay after the app is no longer in the foreground.
     * This map is used to cancel the runnable after we reach a new state where they shouldn't be notified (if we restore to foreground before the runnable executes)
     * NOTE: This assumes that only one runnable will be running at once per component, as it is replaced in place
     */
    private final Map<ApplicationVisibilityListener, NotifyRunnable> mCurrentRunnables = Maps.newConcurrentMap();

    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);
    /**
     * This counts Activities started and not yet stopped. The app counts as foreground exactly
     * while it is above zero.
     */
    private final AtomicInteger mNumRunningActivities = new AtomicInteger(0);

    AppVisibilityTracker() {}

    private static class Holder {
        /**
         * The field is volatile so a replacement by resetInstance is seen by other threads.
         */
        @Nonnull
        private static volatile AppVisibilityTracker sInstance = new AppVisibilityTracker();
    }

    /**
     * @return the singleton instance of this class.
     */
    @Nonnull
    public static AppVisibilityTracker getInstance() {
        return Holder.sInstance;
    }

    /**
     * Reset singleton instance.
     */
    public static void resetInstance() {
        // The new instance has no handler or power manager. initializeOnAppCreate must run again
        // before activity callbacks or listener registration, or those calls fail on the null
        // fields.
        Holder.sInstance = new AppVisibilityTracker();
    }

    /**
     * Initializes the AppVisibilityTracker.
     * This should only be called when the application is created.
     *
     * @param context The application context
     */
    public void initializeOnAppCreate(@Nonnull final Context context) {
        // The latch brackets all setup. complete() runs only after the initial state has been
        // assigned under the lock.
        mInitializationLatch.start(120, TimeUnit.SECONDS);
        Preconditions.checkNotNull(context, "context");
        mHandler = new Handler(context.getMainLooper());
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        final IntentFilter screenIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        // Screen on/off broadcasts drive the device-active half of the state. Foreground comes
        // only from the Activity count.
        context.registerReceiver(new DeviceInteractiveBroadcastReceiver(), screenIntentFilter);

        synchronized (mStateTransitionLock) {
            // The previous state is seeded so that an immediate callback right after init reports
            // a move from inactive-background.
            mPreviousState = ApplicationVisibility.DEVICE_INACTIVE_IN_BACKGROUND;
            // Activities that started before this call are already counted, so the app may begin
            // in the foreground.
            mCurrentState = ApplicationVisibility.fromValues(isAppInForeground(), mPowerManager.isInteractive());
        }

        mInitializationLatch.complete();
    }

    /**
     * Called when an Activity owned by the app is started.  Backgrounding of the app is determined by all Activities
     * having been stopped ({@link #onActivityStop}).
     *
     * @see {@link DeviceInteractiveBroadcastReceiver} onReceive handling of screen on events.
     */
    public void onActivityStart() {
        // Only the step from 0 to 1 changes state; further starts leave it alone.
        if (mNumRunningActivities.incrementAndGet() == 1) {
            transitionTo(ApplicationVisibility.fromValues(APP_IN_FOREGROUND, mPowerManager.isInteractive()));
        }
    }

    /**
     * Called when an Activity owned by the app indicates stop.  Backgrounding of the app is determined by
     * all Activities having been stopped.
     *
     * @see {@link DeviceInteractiveBroadcastReceiver} onReceive handling of screen off events.
     */
    public void onActivityStop() {
        // While any Activity is still running the app stays in the foreground. Only the last stop
        // transitions.
        if (mNumRunningActivities.decrementAndGet() > 0) {
            return;
        }

        transitionTo(ApplicationVisibility.fromValues(!APP_IN_FOREGROUND, mPowerManager.isInteractive()));
    }

    /**
     * Adds a listener to the map with minDelayForNotificationMs set to 0. This should be used by components that should be notified as soon as the application is backgrounded.
     * The listener is not notified of the state it is already in.
     */
    public void addAppVisibilityListener(@Nonnull final ApplicationVisibilityListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        // No callback is posted here. Re-adding a listener replaces its delay with 0, so
        // backgrounding notifies it immediately.
        mListeners.put(listener, 0L);
    }

    /**
     * Adds a listener with no notification delay and immediately notifies it of the current state.
     */
    public void addAppVisibilityListenerWithImmediateCallback(@Nonnull final ApplicationVisibilityListener listener) {
        addAppVisibilityListenerWithImmediateCallback(listener, 0L);
    }

    /**
     * Adds a listener to the map with setting minDelayForNotificationMs set as the parameter. Components using this should be notified after the app has been in the background for a given length of time.
     * These components will be immediately notified of the state they are already in.
     *
     * @param minDelayForNotificationMs the minimum time delay to notify components if the app has been backgrounded
     */
    public void addAppVisibilityListenerWithImmediateCallback(@Nonnull final ApplicationVisibilityListener listener, @Nonnegative final long minDelayForNotificationMs) {
        Preconditions.checkNotNull(listener, "listener");
        Preconditions2.checkNonNegative(minDelayForNotificationMs, "Delay must be >= 0");

        // An existing entry's delay is replaced.
        mListeners.put(listener, minDelayForNotificationMs);
        // Send immediate notification
        synchronized (mStateTransitionLock) {
            // The pair is read under the lock, so it matches a single transition. After a
            // same-state transition old equals new, so this callback can report no change. It is
            // delivered later on the main looper.
            mHandler.post(new NotifyRunnable(listener, mPreviousState, mCurrentState, this));
        }
    }

    /**
     * Removes a listener from the map.
     * If the listener is a component that is currently waiting for notification, the runnable that notifies it will also be deleted.
     */
    public void removeAppVisibilityListener(@Nonnull final ApplicationVisibilityListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        mListeners.remove(listener);
        // Cancel existing runnable if necessary
        final NotifyRunnable runnable = mCurrentRunnables.remove(listener);
        // Only delayed runnables are tracked. An immediate notification that is already posted
        // still fires after removal.
        mHandler.removeCallbacks(runnable);
    }

    @Nonnull
    public ApplicationVisibility getApplicationVisibility() {
        mInitializationLatch.checkInitialized();

        synchronized (mStateTransitionLock) {
            return mCurrentState;
        }
    }

    /**
     * Updates the state of the application to the new visibility supplied.
     */
    private void transitionTo(@Nonnull final ApplicationVisibility newState) {
        synchronized (mStateTransitionLock) {
            // The previous state is overwritten even when nothing changes, so mPreviousState can
            // equal mCurrentState.
            final ApplicationVisibility oldState = mCurrentState;

            mPreviousState = oldState;
            mCurrentState = newState;

            if (newState == oldState) {
                // The application is already in the appropriate state.
                return;
            }

            // Runnables are posted while the lock is held, so they queue in transition order.
            // Listeners run later on the main looper, outside the lock.
            startNotifyCallbacks(oldState, newState);
        }
    }

    /**
     * Notify the listeners of the change in application visibility state.  When the app is being backgrounded,
     * listeners registered with a delay are notified on delay; all others are notified immediately.
     */
    private void startNotifyCallbacks(@Nonnull final ApplicationVisibility oldState, @Nonnull final ApplicationVisibility newState) {
        DLog.logf("%s: old visibility %s, new visibility %s", getClass().getSimpleName(), oldState, newState);

        // Only a foreground change counts here. A screen on/off alone is neither, so pending
        // delayed backgrounding notices stay scheduled and the new runnable posts immediately.
        final boolean backgrounding = oldState.isAppInForeground() && !newState.isAppInForeground();
        final boolean foregrounding  = !oldState.isAppInForeground() && newState.isAppInForeground();

        for (final Map.Entry<ApplicationVisibilityListener, Long> listenerEntry : mListeners.entrySet()) {
            if (backgrounding || foregrounding) {
                // The app is either being backgrounded or foregrounded.
                // So, cancel any existing runnables that are notifying components of the previous transition.
                final NotifyRunnable runnable = mCurrentRunnables.remove(listenerEntry.getKey());
                mHandler.removeCallbacks(runnable);
            }

            final NotifyRunnable runnable = new NotifyRunnable(listenerEntry.getKey(), oldState, newState, this);
            // The delay applies only when backgrounding. For example, a listener registered with
            // 5000 ms hears of it 5 s later, unless foregrounding first cancels the runnable.
            if (backgrounding && listenerEntry.getValue() > 0) {
                mHandler.postDelayed(runnable, listenerEntry.getValue());

                // Store the current runnable so that it can be cancelled if necessary
                mCurrentRunnables.put(listenerEntry.getKey(), runnable);
            } else {
                // Otherwise, we are notifying all components immediately.
                mHandler.post(runnable);
            }
        }
    }

    /**
     * The application is in the foreground if and only if there are running Activities.
     */
    private boolean isAppInForeground() {
        return mNumRunningActivities.get() > 0;
    }

    /**
     * Listener interface for application visibility changes.
     */
    public interface ApplicationVisibilityListener {
        void onApplicationVisibilityChanged(@Nonnull ApplicationVisibility oldApplicationVisibility, @Nonnull ApplicationVisibility newApplicationVisibility);
    }

    /**
     * Private Broadcast receiver to handle case of screen off/on. When the screen is off,
     * the device is treated as inactive; when it is on, as active.
     */
    private class DeviceInteractiveBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter asks for only these two actions; anything else returns unchanged.
            final boolean isScreenOff = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
            final boolean isScreenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());

            if (!isScreenOff && !isScreenOn) {
                return;
            }

            DLog.logf("%s: Received %s request.", getClass().getSimpleName(), intent.getAction());

            // The screen action alone decides device activity here, not
            // PowerManager.isInteractive().
            final ApplicationVisibility newVisibility = ApplicationVisibility.fromValues(isAppInForeground(), isScreenOn);

            transitionTo(newVisibility);
        }
    }

    /**
     * Runnable to notify the application visibility listeners of changes to the visibility and state of the application.
     */
    private static class NotifyRunnable implements Runnable {
        private final ApplicationVisibilityListener mListener;
        private final ApplicationVisibility mOldState;
        private final ApplicationVisibility mNewState;
        /**
         * This is held weakly so a queued runnable does not keep the tracker reachable. If the
         * tracker is gone, cleanup is skipped.
         */
        private final WeakReference<AppVisibilityTracker> mAppVisibilityTrackerRef;

        /**
         * @param listener the listener to notify of state changes
         * @param oldState the old visibility state of the app
         * @param newState the new visibility state of the app
         * @param instance the AppVisibilityTracker that owns this runnable
         */
        public NotifyRunnable(@Nonnull final ApplicationVisibilityListener listener, @Nonnull final ApplicationVisibility oldState,
                              @Nonnull final ApplicationVisibility newState, @Nonnull final AppVisibilityTracker instance) {
            mListener = Preconditions.checkNotNull(listener);
            mOldState = Preconditions.checkNotNull(oldState);
            mNewState = Preconditions.checkNotNull(newState);

            mAppVisibilityTrackerRef = new WeakReference<>(Preconditions.checkNotNull(instance));
        }

        @Override
        public void run() {
            mListener.onApplicationVisibilityChanged(mOldState, mNewState);

            // Remove the current listener from the map of currently running runnables.
            final AppVisibilityTracker instance = mAppVisibilityTrackerRef.get();
            if (instance != null) {
                instance.mCurrentRunnables.remove(mListener, this);
            }
        }
    }
}
