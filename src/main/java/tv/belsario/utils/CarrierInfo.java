/*
 * Looks up the telephony service once, at construction, then reads the operator name again on each
 * call, so later calls see carrier changes. Each getter builds a new list holding at most one
 * name. A missing context, a missing service, an empty name or a refused permission all give an
 * empty list instead of an exception.
 */
package tv.belsario.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the phone's mobile carriers for metrics: the carrier of the SIM (registered) and the
 * network the phone is on now (current). Empty lists when there is no telephony service.
 */
public class CarrierInfo {

    private static final String TAG = "CarrierInfo";

    private final TelephonyManager telephonyManager;

    public CarrierInfo(Context context) {
        // A null context, or a device that returns no telephony service, leaves the manager null,
        // and both getters then report no carriers.
        telephonyManager = context != null
                ? (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) : null;
    }

    public List<String> getRegisteredCarriers() {
        List<String> carriers = new ArrayList<>();
        if (telephonyManager != null) {
            try {
                addName(carriers, telephonyManager.getSimOperatorName());
            } catch (SecurityException e) {
                Logger.w(TAG, "No access to the SIM operator: " + e.getMessage());
            }
        }
        return carriers;
    }

    public List<String> getCurrentCarriers() {
        List<String> carriers = new ArrayList<>();
        if (telephonyManager != null) {
            try {
                addName(carriers, telephonyManager.getNetworkOperatorName());
            } catch (SecurityException e) {
                Logger.w(TAG, "No access to the network operator: " + e.getMessage());
            }
        }
        return carriers;
    }

    private static void addName(List<String> carriers, String name) {
        // Null and empty names are skipped, so callers never see a blank entry.
        if (name != null && !name.isEmpty()) {
            carriers.add(name);
        }
    }
}
