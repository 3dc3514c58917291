package com.miui.referrer.api;

/**
 * Stand-in for the listener type of Xiaomi's GetApps referrer library, which Maven Central doesn't serve. The
 * AppsFlyer SDK (which BaseEpixApp starts) declares a listener of this type; it looks the library's client up by
 * name before using it, and with no client here it goes on as on a device without that store.
 */
public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
