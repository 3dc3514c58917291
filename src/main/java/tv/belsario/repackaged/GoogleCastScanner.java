/*
 * Discovers Google Cast receivers for one Cast app ID through the AndroidX MediaRouter and turns
 * route events into service updates posted to EventQueue. A lazily created singleton holds the
 * router, a selector for the app's cast control category, a route callback and a handler on its
 * own thread. Added or changed routes cancel any pending removal for the same service UUID and
 * post an update at once. Removed routes are marked INVALID and posted only after
 * REMOVAL_DELAY_MS, by a RemovalTask on that handler, so a route that drops out and returns within
 * the delay is never reported gone. The router callback is added and removed on the UI thread;
 * pending removals are unposted when it is removed and re-posted when it is added. Services that
 * AllowedDeviceFilter accepts as CHROMECAST go to metrics logging and are never posted.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.environment.Environment;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

public class GoogleCastScanner extends DeviceScanner {

    private static final String TAG = "v5";

    /**
     * Ten seconds from a route's removal to posting its INVALID state. Each pending task also gets
     * this full delay again when it is re-posted on resume.
     */
    private static final long REMOVAL_DELAY_MS = 10 * 1000;

    /**
     * Set by the first getInstance call; later calls return that instance and ignore their context
     * and appID.
     */
    public static GoogleCastScanner instance;

    private volatile MediaRouter mediaRouter;
    private volatile MediaRouteSelector routeSelector;
    private volatile RouteCallback routeCallback;
    /**
     * RemovalTasks stay in this list after they run, until updateService prunes them as expired or
     * cancels them for a matching service.
     */
    private ArrayList<RemovalTask> removalTasks;
    /**
     * Runs on the GCScannerThread started in the constructor; every RemovalTask executes there.
     */
    private Handler handler;

    private GoogleCastScanner(Context context, String appID) {
        super(ScannerType.GCAST);

        this.mediaRouter = MediaRouter.getInstance(context);
        // The selector admits only routes that offer the Cast control category for the given app
        // ID, so both the callback and checkMediaRoutes see only receivers for that app.
        this.routeSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(appID))
                .build();
        this.routeCallback = new RouteCallback();
        this.removalTasks = new ArrayList<>();

        HandlerThread ht = new HandlerThread("GCScannerThread");
        ht.start();
        this.handler = new Handler(ht.getLooper());
    }

    public static GoogleCastScanner getInstance(Context context, String appID) {
        if (instance == null) {
            instance = new GoogleCastScanner(context, appID);
        }
        return instance;
    }

    @Override
    public void onActivate() {
    }

    /**
     * Restarts discovery. onDestroy first posts a UI runnable that drops the current callback and
     * unposts pending removals. A second runnable, posted afterwards, re-posts those removals,
     * re-adds the callback with the flags chosen below and sweeps the routes the router already
     * knows.
     */
    @Override
    public void onDeactivate() {
        this.onDestroy();

        int cbFlags;
        Runnable cbRunnable;

        // Active scan when DeviceScanner.isActive(), passive discovery otherwise; active scanning
        // costs more power.
        if (DeviceScanner.isActive()) {
            cbFlags = MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN;
            cbRunnable = new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "[Scanner Started (ACTIVE)] Wifi enabled: " + Environment.isConnectedToLocalNetwork());
                    resumeRemovalTasks();
                    // addCallback delivers later route events; checkMediaRoutes on the next line
                    // posts the routes that are already present.
                    GoogleCastScanner.this.mediaRouter.addCallback(GoogleCastScanner.this.routeSelector, GoogleCastScanner.this.routeCallback, cbFlags);
                    checkMediaRoutes();
                }
            };
        } else {
            cbFlags = MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY;
            cbRunnable = new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "[Scanner Started (PASSIVE)] Wifi enabled: " + Environment.isConnectedToLocalNetwork());
                    resumeRemovalTasks();
                    GoogleCastScanner.this.mediaRouter.addCallback(GoogleCastScanner.this.routeSelector, GoogleCastScanner.this.routeCallback, cbFlags);
                    checkMediaRoutes();
                }
            };
        }

        // MediaRouter must be used on the main thread, hence the hop through runOnUI.
        AsyncManager.runOnUI(cbRunnable);
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "[Scanner Stopped]");
        if (this.mediaRouter != null) {
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {

                    GoogleCastScanner.this.mediaRouter.removeCallback(GoogleCastScanner.this.routeCallback);
                    pauseRemovalTasks();
                }
            });
        }
    }

    /**
     * Every event wraps the RouteInfo in a GoogleCastServiceInstance and passes it through
     * isIgnoredDevice before it reaches updateService or scheduleRemoval.
     */
    private class RouteCallback extends MediaRouter.Callback {

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteAdded(router, info);
            if (info != null) {
                Logger.d(TAG, String.format("onRouteAdded: %s", info.getDescription()));
            }
            GoogleCastServiceInstance service = new GoogleCastServiceInstance(info);
            if (isIgnoredDevice(service)) {
                return;
            }
            GoogleCastScanner.this.updateService(service);
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteChanged(router, info);
            if (info != null) {
                Logger.d(TAG, String.format("onRouteChanged: %s", info.getDescription()));
            }
            GoogleCastServiceInstance service = new GoogleCastServiceInstance(info);
            if (isIgnoredDevice(service)) {
                return;
            }
            GoogleCastScanner.this.updateService(service);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteRemoved(router, info);
            if (info != null) {
                Logger.d(TAG, String.format("onRouteRemoved: %s", info.getDescription()));
            }
            GoogleCastServiceInstance service = new GoogleCastServiceInstance(info);
            // The service is marked INVALID here, before its delayed removal is scheduled, so the
            // update its task later posts carries the invalid state.
            service.status = SwitchState.INVALID;
            if (isIgnoredDevice(service)) {
                return;
            }
            GoogleCastScanner.this.scheduleRemoval(service);
        }
    }

    /**
     * Builds a ScreenDevice only to log discovery metrics; it is neither posted nor stored.
     */
    private void addService(GoogleCastServiceInstance service) {
        // The service goes in under its own serviceType, and the device's fields and type are
        // derived from that single service before logging.
        ScreenDevice device = new ScreenDevice();
        device.isSonicNetworkingDevice = true;
        device.services.put(service.serviceType, service);
        device.updateFromServices();
        device.updateDeviceType();
        MetricsLogger.logDeviceDiscovered(device);
    }

    /**
     * Each removal event adds a new task without checking the list, so one UUID can collect
     * several pending tasks. A later update for that UUID cancels all of them.
     */
    private void scheduleRemoval(GoogleCastServiceInstance service) {
        Logger.w(TAG, String.format("[Marking Service for removal: %s]", service.friendlyName));
        RemovalTask task = new RemovalTask(service);
        this.removalTasks.add(task);
        this.handler.postDelayed(task, REMOVAL_DELAY_MS);
    }

    /**
     * One pass over removalTasks. Suppose the list holds A (already run), B (pending) and C
     * (pending), and an update for B arrives: A is pruned, B is unposted and dropped, C is kept.
     * Then B's update is posted.
     */
    private void updateService(GoogleCastServiceInstance service) {
        // Prune expired removal tasks and cancel those for the same device
        Iterator<RemovalTask> iterator = this.removalTasks.iterator();
        while (iterator.hasNext()) {
            RemovalTask task = iterator.next();

            // Prune the task if it has already executed
            if (task.isExpired()) {
                Logger.v(TAG, String.format("[Pruning expired task for device: %s]", task.service.friendlyName));
            }

            // Cancel the removal task for this device update
            else if (task.matchesService(service)) {
                Logger.i(TAG, String.format("[Cancelling removal of device: %s]", task.service.friendlyName));
            }

            // Keep tasks of other devices
            else {
                continue;
            }

            // Both pruned and cancelled tasks end here. Unposting a task that has already run has
            // no effect, so the shared path is harmless for expired tasks.
            this.handler.removeCallbacks(task);
            iterator.remove();
        }

        // Apply the device update
        Logger.v(TAG, String.format("[Updating Service for device: %s]", service.friendlyName));
        EventQueue.postUpdate(service);
    }

    private void checkMediaRoutes() {
        Logger.d(TAG, "[Scanner checkMediaRoutes]");

        MediaRouter.RouteInfo mRouteInfo;
        // The loop bound is read once, while the route list is fetched again on each pass.
        for (int i = 0, len = mediaRouter.getRoutes().size(); i < len; i++) {
            mRouteInfo = mediaRouter.getRoutes().get(i);

            // getRoutes returns every known route, so routes are filtered against the Cast app
            // selector here, as the callback's registration does.
            if (mRouteInfo.matchesSelector(this.routeSelector)) {
                GoogleCastServiceInstance service = new GoogleCastServiceInstance(mRouteInfo);
                if (!isIgnoredDevice(service)) {
                    updateService(service);
                }
            }
        }
    }

    /**
     * Only unposts the tasks; they stay in the list, keeping their service and scheduledAt, so
     * resumeRemovalTasks can post them again.
     */
    private void pauseRemovalTasks() {
        for (RemovalTask task : removalTasks) {
            handler.removeCallbacks(task);
        }
        Logger.i(TAG, String.format("[Pause polling removal tasks]"));
    }

    /**
     * Each listed task is posted with a fresh full REMOVAL_DELAY_MS, not the time it had left. The
     * update it posts still carries its original scheduledAt.
     */
    private void resumeRemovalTasks() {
        Logger.i(TAG, "[Resume polling removal tasks]");
        for (RemovalTask task : removalTasks) {
            try {
                handler.postDelayed(task, REMOVAL_DELAY_MS);
            } catch (Exception ex) {
                Logger.w(TAG, ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Posts the delayed INVALID update for one service. It sets expired after running whether or
     * not it posted, so a run while the app is in the background drops that removal and the task
     * is later pruned.
     */
    private static class RemovalTask implements Runnable {

        private final GoogleCastServiceInstance service;
        private final long scheduledAt;
        private boolean expired = false;

        public RemovalTask(GoogleCastServiceInstance service) {
            this.service = service;
            // Wall-clock time at scheduling, passed to postUpdateAt so the event is stamped with
            // when the route vanished, not with when the task ran.
            this.scheduledAt = Calendar.getInstance().getTimeInMillis();
        }

        public boolean isExpired() {
            return this.expired;
        }

        public boolean matchesService(GoogleCastServiceInstance service) {
            // Tasks are matched to updates by serviceUuid alone.
            return this.service.serviceUuid.equals(service.serviceUuid);
        }

        @Override
        public void run() {
            if (AppStateMonitor.getInstance().isAppInForeground()) {
                Logger.w(TAG, String.format("[Removing Service for device: %s]", this.service.friendlyName));
                EventQueue.postUpdateAt(this.service, this.scheduledAt);
            }
            this.expired = true;
        }
    }

    /**
     * Returns true, meaning the caller must not post the service, when AllowedDeviceFilter accepts
     * it as a CHROMECAST. The filter receives a fresh map with one internalIP entry, a
     * pipe-separated list of unspecified and loopback addresses. Accepted services are logged to
     * metrics through addService.
     */
    public boolean isIgnoredDevice(GoogleCastServiceInstance device) {
        ConcurrentHashMap<String, String> deviceDetails = new ConcurrentHashMap<>();
        deviceDetails.put("internalIP", "0.0.0.0|127.0.0.1|::|::1|0:0:0:0:0:0:0:1");

        if (AllowedDeviceFilter.isAllowedDevice(device, DeviceType.CHROMECAST, deviceDetails)) {
            // Ignore updates of sonic networking devices
            Logger.v(TAG, "IGNORING sonic networking device update - " + device.dump());
            addService(device);
            return true;
        }
        return false;
    }
}
