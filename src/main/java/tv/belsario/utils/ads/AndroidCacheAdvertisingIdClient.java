/*
 * A process-wide singleton that reads the advertising id on the AsyncManager background pool when
 * asked and stores it in AppSessionModel. After listenForAppStateChanges() it is also registered
 * with AppStateMonitor, so each foreground event repeats the read. Nothing is returned to the
 * caller; readers take the values from AppSessionModel once the background task has run.
 */
package tv.belsario.utils.ads;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateListener;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;
import tv.belsario.utils.model.session.app.AppSessionModel;

/**
 * Reads the phone's advertising id and limit-ad-tracking flag (Google Play services) off the main
 * thread and caches them in {@link AppSessionModel} for device type "android"; read again each
 * time the app comes to the foreground. Without Play services the values stay UNKNOWN.
 */
public class AndroidCacheAdvertisingIdClient implements AppStateListener {

    private static final String LOG_TAG = "AdvertisingIdClient";
    private static final String DEVICE_TYPE = "android";

    private static AndroidCacheAdvertisingIdClient instance;

    /**
     * Guards against adding this listener to AppStateMonitor twice; it is never reset.
     */
    private boolean listening = false;

    public static synchronized AndroidCacheAdvertisingIdClient getInstance() {
        if (instance == null) {
            instance = new AndroidCacheAdvertisingIdClient();
        }
        return instance;
    }

    public void fetchAndCacheAdId() {
        final Context context = BelsarioContext.getInstance().getContext();
        // Without a context from BelsarioContext nothing is read, and the cached values stay as
        // they were.
        if (context == null) {
            return;
        }
        // The Play services lookup blocks and is not allowed on the main thread, so it runs on the
        // background pool.
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (info != null) {
                        // The limit flag is stored even when the id is null.
                        AppSessionModel.getInstance().setLimitAdTracking(DEVICE_TYPE, info.isLimitAdTrackingEnabled());
                        if (info.getId() != null) {
                            AppSessionModel.getInstance().setDeviceIDFA(DEVICE_TYPE, info.getId());
                        }
                    }
                } catch (Exception | LinkageError e) {
                    // LinkageError covers a build without the Play services classes. Any failure
                    // leaves the cached values untouched.
                    Logger.d(LOG_TAG, "Advertising id not available: " + e);
                }
            }
        });
    }

    public synchronized void listenForAppStateChanges() {
        if (!listening) {
            listening = true;
            AppStateMonitor.getInstance().addListener(this);
        }
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onForeground() {
        // Reads again on every foreground, so a reset id or a changed tracking choice is picked
        // up.
        fetchAndCacheAdId();
    }
}
