/* Stand-in for the consent SDK (headless consent-management SDK, not served on Maven Central): only the members the app calls. */
package com.lansano.otpublishers.headless.Public;

import android.content.Context;
import android.util.Log;

import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.lansano.otpublishers.headless.Public.Response.OTResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plain stand-in: starting succeeds at once without a network call, and the preference center is
 * not drawn; registered listeners are told it was shown and hidden.
 */
public class OTPublishersHeadlessSDK {
    private static final String TAG = "OTPublishersHeadlessSDK";

    private final Context context;
    private final List<OTEventListener> listeners = new CopyOnWriteArrayList<>();

    public OTPublishersHeadlessSDK(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void startSDK(String storageLocation, String domainIdentifier, String languageCode,
                         OTSdkParams params, OTCallback callback) {
        Log.i(TAG, "startSDK " + domainIdentifier + " (" + languageCode + ") at " + storageLocation);
        if (callback != null) {
            callback.onSuccess(new OTResponse("OTSuccess", 200, "Consent data stored (stand-in)", null));
        }
    }

    public void showPreferenceCenterUI(Context activityContext) {
        Log.i(TAG, "showPreferenceCenterUI");
        for (OTEventListener listener : listeners) {
            listener.onShowPreferenceCenter(null);
            listener.onHidePreferenceCenter();
        }
    }

    /** The viewer confirms their choices in the preference center (which this stand-in does not draw): listeners hear it. */
    public void confirmChoices() {
        for (OTEventListener listener : listeners) listener.onPreferenceCenterConfirmChoices();
    }

    public void addEventListener(OTEventListener listener) {
        if (listener != null) listeners.add(listener);
    }
}
