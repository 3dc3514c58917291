/* Stand-in for the consent SDK (headless consent-management SDK, not served on Maven Central): only the members its GPP storage calls. */
package com.lansano.otpublishers.headless.Internal.Helper;

import android.content.Context;

import com.lansano.otpublishers.headless.Internal.Preferences.OTPreferenceStore;

import java.util.Iterator;

import org.json.JSONObject;

public final class SdkHelper {

    private static final SdkHelper INSTANCE = new SdkHelper();

    private SdkHelper() {
    }

    public static SdkHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Stores each GPP value of the object under its key: integers as ints, everything else as text.
     */
    public void applyGppData(Context context, JSONObject gppData, OTPreferenceStore preferences) {
        if (gppData == null) {
            return;
        }
        Iterator<String> keys = gppData.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = gppData.opt(key);
            if (value instanceof Integer) {
                preferences.putInt(key, (Integer) value);
            } else if (value != null && value != JSONObject.NULL) {
                preferences.putString(key, String.valueOf(value));
            }
        }
    }
}
