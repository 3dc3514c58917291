package com.appsflyer.lvl;

import android.content.Context;

/**
 * Stand-in for AppsFlyer's optional licence-verification (LVL) library, which no registry serves. The
 * AppsFlyer SDK asks it to check the app's Google Play licence; with no licence service here it always
 * refuses, and the SDK goes on as it does when the check fails.
 */
public final class AppsFlyerLVL {

    /** What the SDK hands in to hear the check's outcome. */
    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception error);
    }

    private AppsFlyerLVL() {
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("no licence service"));
    }
}
