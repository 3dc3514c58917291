// Stand-in for the Kochava tracker SDK (com.kochava.tracker), not served by Maven Central.
package com.kochava.tracker;

import android.content.Context;

public interface TrackerApi {
    void startWithAppGuid(Context context, String appGuid);

    void processDeeplink(String path, ProcessedDeeplinkListener listener);
}
