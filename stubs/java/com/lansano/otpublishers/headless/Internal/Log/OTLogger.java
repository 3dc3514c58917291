/* Stand-in for the consent SDK (headless consent-management SDK, not served on Maven Central): only the members its GPP storage calls. */
package com.lansano.otpublishers.headless.Internal.Log;

import android.util.Log;

public final class OTLogger {

    private OTLogger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
