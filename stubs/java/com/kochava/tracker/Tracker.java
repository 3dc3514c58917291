// Stand-in for the Kochava tracker SDK (com.kochava.tracker), not served by Maven Central.
// No attribution service is contacted: started state is kept and deep links resolve to themselves.
package com.kochava.tracker;

import android.content.Context;
import android.util.Log;

public final class Tracker implements TrackerApi {
    private static final String TAG = "KochavaTracker";
    private static final Tracker INSTANCE = new Tracker();

    private volatile String appGuid;

    private Tracker() {
    }

    public static TrackerApi getInstance() {
        return INSTANCE;
    }

    @Override
    public void startWithAppGuid(Context context, String appGuid) {
        if (this.appGuid != null) {
            Log.w(TAG, "startWithAppGuid: already started");
            return;
        }
        this.appGuid = appGuid;
        Log.i(TAG, "started with app guid " + appGuid);
    }

    @Override
    public void processDeeplink(final String path, ProcessedDeeplinkListener listener) {
        final String destination = path == null ? "" : path;
        // The listener is called at once, before this method returns; Kochava's tracker resolves
        // the link over the network and answers later.
        listener.onProcessedDeeplink(new DeeplinkApi() {
            @Override
            public String getDestination() {
                return destination;
            }

            @Override
            public String getRaw() {
                return destination;
            }
        });
    }
}
