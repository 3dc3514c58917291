/*
 * Counts started Activities through the application's lifecycle callbacks to tell whether the app
 * is in the foreground. getInstance gives the one shared monitor, and init must be given a context
 * whose application context is an Application before any counting happens. The first start, and
 * the stop that brings the count back to zero, notify every listener and send a local broadcast.
 * Each resume and pause updates the weakly held resumed Activity and also reaches listeners that
 * are AppStateListenerV2.
 */
package tv.belsario.utils.appstatemonitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.utils.Logger;

/**
 * Follows the host app's Activities: the app is in the foreground while at least one Activity is
 * started. Listeners (and the APPLICATION_ENTERED_FOREGROUND / _BACKGROUND local broadcasts) are
 * told of each change; V2 listeners also of each resume / pause. Keeps the resumed Activity.
 */
public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = "AppStateMonitor";
    public static final String ACTION_FOREGROUND = "tv.belsario.action.APPLICATION_ENTERED_FOREGROUND";
    public static final String ACTION_BACKGROUND = "tv.belsario.action.APPLICATION_ENTERED_BACKGROUND";

    private static AppStateMonitor instance;

    /**
     * Copy-on-write set: callbacks iterate over a snapshot, so a listener may add or remove
     * listeners while being notified, and adding the same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<AppStateListener> listeners = new CopyOnWriteArraySet<>();
    private Context context;
    /**
     * With two Activities, A starts (1, foreground reported), B starts (2), A stops (1), B stops
     * (0, background reported), so moving between Activities reports nothing.
     */
    private int startedActivities = 0;
    private boolean initialized = false;
    /**
     * Held weakly so the monitor does not keep a finished Activity from being collected; it starts
     * as an empty reference, so get() gives null.
     */
    private WeakReference<Activity> visibleActivity = new WeakReference<>(null);

    public static synchronized AppStateMonitor getInstance() {
        if (instance == null) {
            instance = new AppStateMonitor();
        }
        return instance;
    }

    private AppStateMonitor() {
    }

    /**
     * Registers for the Activity callbacks of the application; later calls do nothing.
     */
    public synchronized void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        // The application context outlives any Activity, and only an Application can register
        // lifecycle callbacks; without one, initialized stays false, so a later call can try
        // again.
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(this);
            initialized = true;
        } else {
            Logger.w(LOG_TAG, "No Application context; app state is not monitored");
        }
    }

    public void addListener(AppStateListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppStateListener listener) {
        listeners.remove(listener);
    }

    public boolean isAppInForeground() {
        return startedActivities > 0;
    }

    /** The resumed Activity, or null. */
    public Activity getVisibleActivity() {
        return visibleActivity.get();
    }

    private void broadcast(String action) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1) {
            Logger.d(LOG_TAG, "App entered foreground");
            for (AppStateListener l : listeners) {
                l.onForeground();
            }
            broadcast(ACTION_FOREGROUND);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume replaces the held Activity, so the last one resumed wins.
        visibleActivity = new WeakReference<>(activity);
        for (AppStateListener l : listeners) {
            if (l instanceof AppStateListenerV2) {
                ((AppStateListenerV2) l).onResume();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clearing only when the paused Activity is the one held keeps a pause of another Activity
        // from dropping the reference a later resume set.
        if (visibleActivity.get() == activity) {
            visibleActivity = new WeakReference<>(null);
        }
        for (AppStateListener l : listeners) {
            if (l instanceof AppStateListenerV2) {
                ((AppStateListenerV2) l).onPause();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
        if (startedActivities == 0) {
            Logger.d(LOG_TAG, "App entered background");
            for (AppStateListener l : listeners) {
                l.onBackground();
            }
            broadcast(ACTION_BACKGROUND);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
