package com.android.installreferrer.api;

/**
 * Stand-in for the listener type of Google Play's Install Referrer library, which Maven Central doesn't serve.
 * The AppsFlyer SDK (which BaseEpixApp starts) declares a listener of this type; it looks the library's client up
 * by name before using it, and with no client here it goes on as on a device without the Play Store.
 */
public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
