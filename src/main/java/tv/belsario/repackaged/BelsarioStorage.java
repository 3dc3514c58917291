/*
 * Persists SDK state in one private SharedPreferences file through static getters and setters that
 * share a single lazily created preferences and editor pair. Public methods call ensureInitialized
 * before touching the store, and that call binds both fields once BelsarioContext supplies a
 * Context. Writes commit right away. Discovered services are kept per BSSID as a count key plus
 * indexed details and type keys: saveBssidServices writes them, getBssidServiceDetails and
 * getBssidServiceTypes read them back, and clearBssidServices removes them by prefix. Guid maps of
 * NameTimestampPair values go through Gson as JSON strings, and the service helpers log each
 * stored row as a padded table.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

public class BelsarioStorage {

    private static final String TAG = "ze";

    private static final String KEY_REMOTE_SDK_ID = "key_remote_sdk_id";
    private static final String KEY_SMARTCAST_AUTH_PREFIX = "key_smartcast_auth_prefix_";
    private static final String KEY_WEBOS_PIN_PREFIX = "key_webos_pin_prefix_";
    private static final String KEY_NETCAST_PIN_PREFIX = "key_netcast_pin_prefix_";
    private static final String KEY_SHOW_WALK_THROUGH = "key_show_walk_through";
    private static final String KEY_PREV_CONFIG_STATUS = "key_prev_config_status";
    private static final String KEY_DEVICE_SELECTION_TIME = "key_device_selection_time";
    private static final String KEY_SMART_PLAY_COUNT = "key_smart_play_count";
    /**
     * clearBssidServices removes keys with startsWith on these three prefixes, so any new key that
     * begins with one of them would be cleared along with the saved services.
     */
    private static final String BSSID_SERVICE_DETAILS_PREFIX = "v1_key_bssid_saved_service_details_prefix_";
    private static final String BSSID_SERVICE_TYPES_PREFIX = "v1_key_bssid_saved_service_types_prefix_";
    private static final String BSSID_SERVICE_COUNT_PREFIX = "v1_key_bssid_saved_service_count_prefix_";
    private static final String UPDATE_CHECK_PREFIX = "key_belsario_update_check_performed_";

    /**
     * preferences and editor stay null while BelsarioContext has no context. Only setRemoteSdkId,
     * getRemoteSdkId and getSmartcastAuth check for that. Every other method needs a context to be
     * set before it is called.
     */
    private static SharedPreferences preferences;
    /**
     * One Editor serves every method, so an edit staged but not committed by one call is written
     * by whichever call commits next.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Wipes every key in this preferences file, including PINs, auth values, the remote SDK id and
     * saved services, not only the keys named in this class.
     */
    public static void clearAll() {
        ensureInitialized();
        editor.clear().commit();
    }

    public static void setSmartPlayCount(int count) {
        ensureInitialized();
        editor.putInt(KEY_SMART_PLAY_COUNT, count).commit();
    }

    /**
     * Returns 0 when the count was never stored, which is the same value resetSmartPlayCount
     * writes.
     */
    public static int getSmartPlayCount() {
        ensureInitialized();
        return preferences.getInt(KEY_SMART_PLAY_COUNT, 0);
    }

    public static void resetSmartPlayCount() {
        ensureInitialized();
        editor.putInt(KEY_SMART_PLAY_COUNT, 0).commit();
    }

    /**
     * The Long is unboxed for putLong, so passing null throws NullPointerException.
     * getDeviceSelectionTime returns 0 when nothing was stored.
     */
    public static void setDeviceSelectionTime(Long sessionTime) {
        ensureInitialized();
        editor.putLong(KEY_DEVICE_SELECTION_TIME, sessionTime).commit();
    }

    public static Long getDeviceSelectionTime() {
        ensureInitialized();
        return preferences.getLong(KEY_DEVICE_SELECTION_TIME,0L);
    }

    /**
     * Parses the stored JSON into a ServiceInstance only to print one table row. A one-character
     * index is padded with a zero so that rows line up: "3" becomes "03", while "12" stays as it
     * is.
     */
    private static void logEntry(String json, String index) {
        ServiceInstance instance = new ServiceInstance();
        instance.fromJson(json);
        Logger.v("BelsarioStorage", instance.formatRow(index.length() == 1 ? "0"+ index : index));
    }

    /**
     * Add a hash map to shared prefs as a string
     * @param key string
     * @param hashMap of values to add, non-null
     */
    public static void setGuidUrlMap(String key,  HashMap<String, NameTimestampPair> hashMap) {
        ensureInitialized();
        Gson gson = new Gson();
        // The whole map becomes one JSON string under the caller's key. getGuidUrlMap turns it
        // back into a map with a matching TypeToken.
        String hashMapString = gson.toJson(hashMap);
        Logger.d(TAG, "putGuidUrlMap = " + hashMapString);
        editor.putString(key, hashMapString).commit();
    }


    /**
     * Stores the services under keys built from the BSSID. For example, bssid "aa" with two
     * services gives the count key ending "count_prefix_aa" = 2, details keys ending "_aa_0" and
     * "_aa_1", and type keys with the same two suffixes.
     */
    public static void saveBssidServices(String bssid, HashMap<String, String> ssdpDetailsMap, HashMap<String, String> protoMap) {
        ensureInitialized();

        String countKey = BSSID_SERVICE_COUNT_PREFIX + bssid;
        String detailsKey = BSSID_SERVICE_DETAILS_PREFIX + bssid + "_";
        String typesKey = BSSID_SERVICE_TYPES_PREFIX + bssid + "_";

        int i = 0;
        // The details map alone sets the count, and its keys drive the loop below. An id found
        // only in protoMap is never saved.
        int count = ssdpDetailsMap.size();
        editor.putInt(countKey, count);

        // Print the header
        if (ssdpDetailsMap.keySet().size() > 0)
            logServiceDetailsHeader("Putting Service Type and Details");

        // Write out details and service types for devices list
        for (String id : ssdpDetailsMap.keySet()) {
            String details = ssdpDetailsMap.get(id);
            // When protoMap has no entry for the id, this is null. Android treats putString with a
            // null value as a remove, so getBssidServiceTypes later reads "" for that index and
            // skips it.
            String protoString = protoMap.get(id);
            editor.putString(detailsKey + i, details);
            editor.putString(typesKey + i, protoString);
            logEntry(details, String.valueOf(i));
            i++;
        }

        // Lastly, commit changes
        editor.commit();
    }

    public static void setJson(String key, JSONObject value) {
        ensureInitialized();
        editor.putString(key, value.toString()).commit();
    }

    public static void setString(String key, String value) {
        ensureInitialized();
        editor.putString(key, value).commit();
    }

    public static void setInt(String key, int value) {
        ensureInitialized();
        editor.putInt(key, value).commit();
    }

    public static void setFloat(String key, float value) {
        ensureInitialized();
        editor.putFloat(key, value).commit();
    }

    public static void setLong(String key, long value) {
        ensureInitialized();
        editor.putLong(key, value).commit();
    }

    public static void setBoolean(String key, boolean value) {
        ensureInitialized();
        editor.putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key) {
        ensureInitialized();
        return preferences.getBoolean(key, false);
    }

    public static String getString(String key) {
        ensureInitialized();
        return preferences.getString(key, "");
    }

    public static int getInt(String key) {
        ensureInitialized();
        return preferences.getInt(key, 0);
    }

    public static float getFloat(String key) {
        ensureInitialized();
        return preferences.getFloat(key, 0);
    }

    public static long getLong(String key) {
        ensureInitialized();
        return preferences.getLong(key, 0);
    }

    public static boolean hasKey(String key) {
        ensureInitialized();
        return preferences.contains(key);
    }

    /**
     * A missing key yields "", which JSONObject rejects with JSONException. Malformed stored text
     * is rejected the same way, and both cases are logged and return an empty JSONObject instead
     * of null.
     */
    public static JSONObject getJson(String key) {
        ensureInitialized();
        String jsonString = preferences.getString(key, "");
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            Logger.w(TAG, e.getLocalizedMessage());
            return new JSONObject();
        }
    }

    /**
     * Unlike the other setters, this one drops the write without error while no Context is
     * available yet.
     */
    public static void setRemoteSdkId(String id) {
        ensureInitialized();
        if (editor != null)
            editor.putString(KEY_REMOTE_SDK_ID, id).commit();
    }

    /**
     * Returns null both before a Context exists and when no id was ever stored, so callers can't
     * tell the two cases apart.
     */
    public static String getRemoteSdkId() {
        ensureInitialized();
        if (preferences == null)
            return null;

        return preferences.getString(KEY_REMOTE_SDK_ID, null);
    }

    public static void markUpdateCheckPerformed(String id) {
        ensureInitialized();
        editor.putBoolean(UPDATE_CHECK_PREFIX + id, true).commit();
    }

    /**
     * Uses contains, so any value stored under the prefixed key counts as performed, not only the
     * true written by markUpdateCheckPerformed.
     */
    public static boolean isUpdateCheckPerformed(String id) {
        ensureInitialized();
        return preferences.contains(UPDATE_CHECK_PREFIX + id);
    }

    public static void setSmartcastAuth(String id, String pin) {
        ensureInitialized();
        editor.putString(KEY_SMARTCAST_AUTH_PREFIX + id, pin).commit();
    }

    /**
     * A null id returns null before any initialization. A missing Context or a missing entry also
     * gives null.
     */
    public static String getSmartcastAuth(String id) {
        if (id == null) {
            return null;
        }
        ensureInitialized();
        if (preferences == null) {
            return null;
        }
        return preferences.getString(KEY_SMARTCAST_AUTH_PREFIX + id, null);
    }

    /**
     * Get the guidUrl HashMap for given key
     * @param key preference key
     * @return the stored map, or an empty map
     */
    public static HashMap<String, NameTimestampPair> getGuidUrlMap(String key) {
        ensureInitialized();
        String guidUrlHashMapString = preferences.getString(key, "");
        Logger.d(TAG, "getGuidUrlMap = " + guidUrlHashMapString);

        Gson gson = new Gson();
        Type type = new TypeToken <HashMap<String, NameTimestampPair>>() {}.getType();
        HashMap<String, NameTimestampPair> guidUrlMap = new HashMap<>();
        // getString only returns null here if null was stored, since the default is "".
        if (guidUrlHashMapString != null) {
            // Gson returns null for the empty default string, and that is replaced by an empty map
            // below. Text that isn't valid JSON for this type throws JsonSyntaxException, which
            // this method does not catch.
            guidUrlMap = gson.fromJson(guidUrlHashMapString, type);
            if (guidUrlMap == null)
                guidUrlMap = new HashMap<>();
        }
        return guidUrlMap;
    }

    // Remove all ssid-keyed service details, types and counts
    private static void clearSsidServiceKeys() {
        // This method doesn't call ensureInitialized. It relies on clearBssidServices having bound
        // preferences and editor just before calling it.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("v1_key_ssid_saved_service_details_prefix_") ||
                    key.startsWith("v1_key_ssid_saved_service_types_prefix_") ||
                    key.startsWith("v1_key_ssid_saved_service_count_prefix_")) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /**
     * Clear all saved service details, types and counts
     */
    public static void clearBssidServices() {
        ensureInitialized();
        // Removals are staged on the editor rather than made on the map being iterated, then
        // applied by the single commit below.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(BSSID_SERVICE_DETAILS_PREFIX) ||
                    key.startsWith(BSSID_SERVICE_TYPES_PREFIX) ||
                    key.startsWith(BSSID_SERVICE_COUNT_PREFIX)) {
                editor.remove(key);
            }
        }
        // The BSSID keys are committed first. The SSID-prefixed keys are removed in a second,
        // separate commit.
        editor.commit();

        // Also remove the ssid-keyed entries
        clearSsidServiceKeys();
    }

    public static void removeKey(String key) {
        ensureInitialized();
        editor.remove(key);
        editor.commit();
    }

    public static ArrayList<String> getBssidServiceDetails(String bssid) {
        ensureInitialized();

        String countKey = BSSID_SERVICE_COUNT_PREFIX + bssid;
        String detailsKey = BSSID_SERVICE_DETAILS_PREFIX + bssid + "_";
        ArrayList<String> ssdpDetails = new ArrayList<>();

        // Header here so that we do not print the header if there are no services to display
        int count = preferences.getInt(countKey, 0);

        // Print the header
        if (count > 0)
            logServiceDetailsHeader("Getting Service Details");

        for (int i = 0; i < count; i++) {
            String key = detailsKey + i;
            String defaultDetails = "";
            // A missing entry becomes "" at its index, so the returned list always has exactly
            // count items, in saved index order.
            String details = preferences.getString(key, defaultDetails);
            ssdpDetails.add(i, details);
            logEntry(details, String.valueOf(i));
        }
        return ssdpDetails;
    }

    public static void setPrevConfigStatus(boolean status) {
        ensureInitialized();
        editor.putBoolean(KEY_PREV_CONFIG_STATUS, status).commit();
    }

    public static boolean getPrevConfigStatus() {
        ensureInitialized();
        // Defaults to true when no status has been stored.
        return preferences.getBoolean(KEY_PREV_CONFIG_STATUS, true);
    }

    /**
     * Prints a banner with the title, then a column header line and an underline line, all at
     * verbose level, ahead of the rows logged by logEntry.
     */
    private static void logServiceDetailsHeader(String title) {

        String format = "%-5s %-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %-20s\n";
        String formatted = String.format(format, "INDEX", "STA", "FRIENDLY NAME", "TYPE", "MANUFACTURER", "MODEL NAME",
                "MODEL NUMBER", "IP ADDRESS", "STG ID", "MAP ID", "SERVICE UUID");
        String formattedTwo = String.format("%-5s %-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-20s\n", "=====", "===",
                "=============", "====", "============", "==========", "============", "==========", "======", "======",
                "============");

        Logger.v("BelsarioStorage", "======================================");
        Logger.v("BelsarioStorage", title);
        Logger.v("BelsarioStorage", "======================================");
        Logger.v("BelsarioStorage", formatted);
        Logger.v("BelsarioStorage", formattedTwo);
    }

    public static void setNetcastPin(String gscHash, String pin) {
        ensureInitialized();
        editor.putString(KEY_NETCAST_PIN_PREFIX + gscHash, pin).commit();
    }

    public static String getNetcastPin(String gscHash) {
        ensureInitialized();
        // Returns the literal "NONE" rather than null when no PIN is stored for this hash.
        // getWebosPin does the same.
        return preferences.getString(KEY_NETCAST_PIN_PREFIX + gscHash, "NONE");
    }

    public static void setWebosPin(String gscHash, String pin) {
        ensureInitialized();
        editor.putString(KEY_WEBOS_PIN_PREFIX + gscHash, pin).commit();
    }

    public static String getWebosPin(String gscHash) {
        ensureInitialized();
        return preferences.getString(KEY_WEBOS_PIN_PREFIX + gscHash, "NONE");
    }

    public static ArrayList<DiscoveryProtocol> getBssidServiceTypes(String bssid) {
        ensureInitialized();

        String countKey = BSSID_SERVICE_COUNT_PREFIX + bssid;
        String typesKey = BSSID_SERVICE_TYPES_PREFIX + bssid + "_";
        ArrayList<DiscoveryProtocol> serviceTypes = new ArrayList<>();

        // Header here so that we do not print the header if there are no services to display
        int count = preferences.getInt(countKey, 0);

        // Print the header
        if (count > 0)
            logSection("Getting Service Types");

        for (int i = 0; i < count; i++) {
            String key = typesKey + i;
            String defaultType = "";
            String type = preferences.getString(key, defaultType);
            try {
                // valueOf needs an exact enum constant name. The "" read for a missing entry, or
                // any unknown name, throws IllegalArgumentException. That error is logged and the
                // entry skipped, so the result can hold fewer than count items.
                serviceTypes.add(DiscoveryProtocol.valueOf(type));
                Logger.d("BelsarioStorage", "(" + i + "): " + type);
            } catch (IllegalArgumentException iae) {
                Logger.e("BelsarioStorage", String.format(Locale.US, "(%d): error: %s", i, iae.getLocalizedMessage()));
            }
        }
        return serviceTypes;
    }

    private static void logSection(String title) {
        Logger.v("BelsarioStorage", "======================================");
        Logger.v("BelsarioStorage", title);
        Logger.v("BelsarioStorage", "======================================");
    }

    public static boolean getShowWalkThrough() {
        ensureInitialized();
        // Defaults to true, so the walkthrough counts as enabled until setShowWalkThrough stores
        // false.
        return preferences.getBoolean(KEY_SHOW_WALK_THROUGH, true);
    }

    public static void setShowWalkThrough(boolean showWalkThrough) {
        ensureInitialized();
        editor.putBoolean(KEY_SHOW_WALK_THROUGH, showWalkThrough).commit();
    }

    /**
     * Synchronizing on the class means concurrent first calls create only one preferences and
     * editor pair. While BelsarioContext has no Context, both fields stay null and the binding is
     * retried on every later call. Once bound, they are never replaced.
     */
    private static void ensureInitialized() {
        synchronized (BelsarioStorage.class) {
            if (preferences == null || editor == null) {
                Context context = BelsarioContext.getInstance().getContext();

                if (context != null) {
                    preferences = context.getSharedPreferences("clasp_local_preferences", Context.MODE_PRIVATE);
                    editor = preferences.edit();
                }
            }
        }
    }
}
