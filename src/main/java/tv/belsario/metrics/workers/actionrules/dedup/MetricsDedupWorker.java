/*
 * Drops repeat metrics events that arrive within a configured number of seconds of an identical
 * one. doAction reads timeGapInSecs from the action and strips volatile and custom keys from the
 * attributes in place. It then turns the rest into a sorted key=value string, which keys an
 * in-memory map of last accepted times. A new or expired key is stored with the current time and
 * passes, while a key seen inside the gap fails the callback.
 */
package tv.belsario.metrics.workers.actionrules.dedup;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.metrics.workers.actionrules.MetricsBaseActionRulesWorker;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class MetricsDedupWorker extends MetricsBaseActionRulesWorker {

    private final static String LOG_TAG = "MetricsDedupWorker";

    private static MetricsDedupWorker sInstance;

    public static MetricsDedupWorker getInstance() {
        if (sInstance == null) {
            sInstance = new MetricsDedupWorker();
        }

        return sInstance;
    }

    /**
     * The private constructor passes the key "metricsParams.dedup.actionRules" to the base worker,
     * and getInstance creates the single shared instance on first call.
     */
    private MetricsDedupWorker() {
        super("metricsParams.dedup.actionRules");
    }

    /**
     * Maps each masked attribute string to the time it last passed; entries are only overwritten
     * on acceptance or cleared all together by testResetCache.
     */
    private HashMap<String,Date> dedupCache = new HashMap<>();

    private final static String KEY_DISTINCT_ID = "distinct_id";

    private final static String KEY_PREFIX_CUSTOM_CAPS = "CUSTOM";
    private final static String KEY_PREFIX_CUSTOM_SMALLS = "custom";

    private static final String KEY_SDK_ENTRY_POINT = "SDK_ENTRY_POINT";
    private static final String KEY_PRV_SDK_ENTRY_POINT = "PRV_SDK_ENTRY_POINT";
    private static final String KEY_TIMESTAMP = "VZB_TIMESTAMP";
    private static final String KEY_NETWORK_SESSION_ID = "REMOTE_NETWORK_SESSION_ID";
    private static final String KEY_NETWORK_WIFI_BSSID = "WIFI_BSSID";
    private static final String KEY_NETWORK_WIFI_SSID = "WIFI_SSID";
    private static final String KEY_NETWORK_WIFI_ON_COUNT = "WIFI_ON_COUNT";


    @Override
    public void doAction(JSONObject action, JSONObject attributes, ICommandCallback<Object> callback) throws JSONException {
        if (action == null) {
            completeWithSuccess(callback);
            return;
        }
        // optLong yields 0 for a missing key, so without a positive gap every event passes
        // unchecked.
        long timeGapInSecs = action.optLong("timeGapInSecs");
        if (timeGapInSecs <= 0) {
            completeWithSuccess(callback);
            return;
        }

        // This mutates the caller's attributes, so the later duplicate log shows the masked form.
        maskAttributes(attributes);

        String strMaskedAttributes = convertToString(attributes);
        Logger.v(LOG_TAG, String.format("Masked string for event %s = %s", attributes.optString("event"), strMaskedAttributes));

        Date lastTrackedDate = dedupCache.get(strMaskedAttributes);

        // If its not part of the dedup cache, add to cache and complete success
        if (lastTrackedDate == null) {
            dedupCache.put(strMaskedAttributes, new Date());
            completeWithSuccess(callback);
            return;
        }

        Date currentDate = new Date();

        // The elapsed time comes out negative and is truncated toward zero: an event last seen
        // 90.7 s ago gives -90.
        long lastTrackedTimeGapInSeconds = (lastTrackedDate.getTime() - currentDate.getTime()) / 1000;

        // If its outside the bounds, then add to dedup cache and complete success
        if (timeGapInSecs + lastTrackedTimeGapInSeconds < 0) {
            dedupCache.put(strMaskedAttributes, new Date());
            completeWithSuccess(callback);
            return;
        }

        // It is a duplicate, call back with error
        if (callback != null) {
            // Log that it is a duplicate conversion
            String strMessage = String.format(Locale.US, "DROPPING duplicate event received within time = %d seconds", - lastTrackedTimeGapInSeconds);
            // A duplicate is only logged and failed when a callback was given. A missing "event"
            // attribute throws JSONException to the caller at this point.
            logEvent(attributes.getString("event"), attributes, strMessage);
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Already in dedup cache"));
        }
    }

    String convertToString(JSONObject attributes) {

        // An empty object, including one emptied by masking, maps to the empty string, so all such
        // events share one cache entry.
        if (attributes.length() == 0) {
            return "";
        }

        ArrayList<String> strKeyValues = new ArrayList<>();
        Iterator<String> iter = attributes.keys();

        while (iter.hasNext()) {
            String k = iter.next();
            String kv = String.format("%s=%s", k, attributes.opt(k));
            strKeyValues.add(kv);
        }

        // Sorting removes any dependence on the object's key order: {b:1, A:2} always becomes
        // "A=2|b=1".
        Collections.sort(strKeyValues, String.CASE_INSENSITIVE_ORDER);

        return TextUtils.join("|", strKeyValues);
    }

    /**
     * Removes the volatile and custom keys from the given attributes in place,
     * so that otherwise identical events map to the same dedup key.
     */
    void maskAttributes(JSONObject attributes) {

        // Fixed ones
        attributes.remove(KEY_TIMESTAMP);

        attributes.remove(KEY_NETWORK_SESSION_ID);
        attributes.remove(KEY_NETWORK_WIFI_BSSID);
        attributes.remove(KEY_NETWORK_WIFI_SSID);
        attributes.remove(KEY_NETWORK_WIFI_ON_COUNT);

        attributes.remove(KEY_DISTINCT_ID);
        attributes.remove(KEY_SDK_ENTRY_POINT);
        attributes.remove(KEY_PRV_SDK_ENTRY_POINT);

        // Remove any type of CUSTOM prefix
        Iterator<String> iter = attributes.keys();

        while (iter.hasNext()) {

            String strKey = iter.next();

            // Both prefixes are case-sensitive matches, so a key such as "Custom..." is kept.
            if (strKey.startsWith(KEY_PREFIX_CUSTOM_CAPS) ||
                    strKey.startsWith(KEY_PREFIX_CUSTOM_SMALLS)) {
                iter.remove();
            }

        }

    }

    // Test code to reset the cache
    public void testResetCache() {
        dedupCache = new HashMap<>();
    }

    /**
     * Logs what the worker did with an event (e.g. dropped it as a duplicate).
     */
    private void logEvent(String event, JSONObject attributes, String message) {
        Logger.i(LOG_TAG, String.format(Locale.US, "[%s] %s attributes=%s", event, message, attributes));
    }
}
