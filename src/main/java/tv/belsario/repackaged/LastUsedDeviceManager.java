/*
 * Remembers one preferred screen device per network key as a JSON object in BelsarioStorage under
 * PREFS_KEY, with the device id and the time it was saved. addDevice writes the entry,
 * isLastUsedDevice reads it back, checks its age and compares ids, and removeDevice drops it. Each
 * public method first calls useCommonWifiBssid, which sets the shared currentBssid field that
 * every later step uses as the JSON key, so that call must come before any JSON access.
 */
package tv.belsario.repackaged;

import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * One device preferred per Wi-Fi network.
 *
 * Super simple JSON map from a Wi-Fi network key to the device
 * { 
 *    bssid0 : { deviceID: devicedId0, timestamp: 123456 },
 *    bssid1 : { deviceID: devicedId1, timestamp: 234567 }
 * }
 * The network key is currently always "COMMON_WIFI_BSSID".
 */
public class LastUsedDeviceManager {

    private static final String TAG = "LastUsedDeviceManager";
    private static final String PREFS_KEY = "tv.belsario.LastUsedDeviceManager";
    public static final String DEVICE_ID_KEY = "deviceID";
    public static final String TIMESTAMP_KEY = "timestamp";

    private String currentBssid;

    /**
     * Always sets the fixed key and returns true, so the early returns that test it never fire as
     * written.
     */
    private boolean useCommonWifiBssid() {
        currentBssid = "COMMON_WIFI_BSSID";
        return true;
    }

    public void removeDevice() {
        if (!useCommonWifiBssid()) return;
        Logger.v(TAG, String.format("RemoveDevice %s", currentBssid));

        JSONObject json = BelsarioStorage.getJson(PREFS_KEY);
        // remove the entry for the current wifi network
        json.remove(currentBssid);
        BelsarioStorage.setJson(PREFS_KEY, json);
        Logger.v(TAG, json.toString());
    }

    public void addDevice(ScreenDevice device) {
        if (device == null || device.deviceId == null) {
            Log.wtf("LastUsedDeviceManager", "Got empty device or deviceID");
            return;
        }

        if (!useCommonWifiBssid()) return;
        Logger.v(TAG, String.format("AddDevice %s %s",
                currentBssid, device.friendlyName));

        try {
            final JSONObject deviceInfo = new JSONObject();
            deviceInfo.put(DEVICE_ID_KEY, device.deviceId);
            // Epoch milliseconds, which isLastUsedDevice later subtracts from the current time.
            deviceInfo.put(TIMESTAMP_KEY, Calendar.getInstance().getTimeInMillis());

            JSONObject json = BelsarioStorage.getJson(PREFS_KEY);
            // put replaces any earlier entry under the same key, so only the most recent device is
            // kept.
            json.put(currentBssid, deviceInfo);
            BelsarioStorage.setJson(PREFS_KEY, json);
            Logger.v(TAG, json.toString());

        } catch (JSONException e) {
            Logger.w(TAG, e.getLocalizedMessage());
        }
    }

    // Entries older than five days are stale.
    private static final int STALE_MS = 1000 * 60 * 60 * 120;

    public boolean isLastUsedDevice(ScreenDevice device) {
        if (!useCommonWifiBssid()) return false;
        Logger.v(TAG, String.format("IsLastUsedDevice %s %s",
                currentBssid, device != null ? device.friendlyName : "null"));

        JSONObject json = BelsarioStorage.getJson(PREFS_KEY);
        if (json == null) return false;
        Logger.v(TAG, json.toString());
        final JSONObject deviceInfo = json.optJSONObject(currentBssid);
        if (deviceInfo == null) return false;

        // optLong gives 0 when the timestamp is missing, so the elapsed time equals the current
        // epoch time and the entry counts as stale.
        long timeStamp = deviceInfo.optLong(TIMESTAMP_KEY);
        long timeElapsed =
                Calendar.getInstance().getTimeInMillis() - timeStamp;
        // STALE_MS is 1000*60*60*120 = 432,000,000 ms; an entry saved six days ago gives
        // 518,400,000, which is over the limit, so it is deleted and false is returned.
        if (timeElapsed > STALE_MS) {
            Logger.v(TAG, String.format(Locale.US, "Deleting stale last used device (%d) %s %s",
                    timeElapsed, currentBssid, device != null ? device.friendlyName : "null"));
            // Re-reads storage and writes it back without this entry, so the next call also finds
            // nothing.
            removeDevice();
            return false;
        } else {
            Logger.v(TAG, String.format(Locale.US, "Valid last used device (%d) %s %s",
                    timeElapsed, currentBssid, device != null ? device.friendlyName : "null"));
        }

        String deviceId = deviceInfo.optString(DEVICE_ID_KEY);
        // optString gives an empty string when the id is missing, which the isEmpty check rejects
        // before any comparison.
        if (device != null && !TextUtils.isEmpty(deviceId) && deviceId.equals(device.deviceId)) {
            Logger.v(TAG, String.format("YES: IsLastUsedDevice %s %s",
                    currentBssid, device.friendlyName));
            return true;
        }

        return false;
    }
}
