/* Stand-in for the consent SDK (headless consent-management SDK, not served on Maven Central): only the members its GPP storage calls. */
package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences kept per consent user; the user id names the file.
 */
public class OTUserPreferences {

    private final SharedPreferences sharedPreferences;

    public OTUserPreferences(Context context, String userId) {
        sharedPreferences = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
}
