/*
 * Holds one screen device configuration and converts it to and from JSON. deserialize parses a
 * JSON string and keeps the whole object in mJson. It then routes each top-level key into a typed
 * field, a filter structure or a map of raw JSON values, and sends any key it does not recognise
 * to mCustomParams. serialize walks the fields the other way, and both directions share the filter
 * and map helpers. The query methods read from the parsed maps, except isAudioTrackEnabled, which
 * reads key paths straight from mJson as set by deserialize.
 */
package tv.belsario.config.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;

public class ScreenDeviceConfig
{
    // Define KV pairs that can be passed in our screen device config
    private static final String LOG_TAG = "ScreenDeviceConfig";
    /**
     * Top-level keys of the device JSON. KEY_FILTER_PROPERTY and KEY_FILTER_MATCHER name the two
     * fields of each filter object. KEY_SYNC_INFO_CHANNEL and KEY_SYNC_METHOD are looked up inside
     * mSyncInfo, and KEY_CC_ENABLED inside mFeaturesInfo.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_APP_TYPE = "appType";
    private static final String KEY_SYNC_INFO = "syncInfo";
    private static final String KEY_PRIORITY = "priority";
    private static final String KEY_SYNC_INFO_CHANNEL = "channel";
    private static final String KEY_SYNC_METHOD = "syncMethod";
    private static final String KEY_APP_WAKEUP_METHOD = "appWakeupMethod";
    private static final String KEY_APP_STATUS_METHOD = "appStatusMethod";
    private static final String KEY_LAUNCH_DISABLED_ERROR_MESSAGE = "launchDisabledErrorMessage";
    private static final String KEY_STREAM_INFO = "streamInfo";
    private static final String KEY_APP_STORE_ID = "appStoreId";
    private static final String KEY_DIAL_NAME = "dialName";
    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_APP_NAME = "appName";
    private static final String KEY_FILTERS = "filters";
    private static final String KEY_FILTER_PROPERTY = "property";
    private static final String KEY_FILTER_MATCHER = "matcher";
    private static final String KEY_MUTUALLY_EXCLUSIVE_FILTERS = "mutuallyExclusiveFilters";
    private static final String KEY_CC_ENABLED = "ccEnabled";
    private static final String KEY_FEATURE_INFO = "featureInfo";
    private static final String KEY_TARGET_APP_ID = "targetAppId";
    private static final String KEY_TARGET_APP_TYPE = "targetAppType";

    /**
     * Dot-separated paths into nested objects of the device JSON. This class reads only the two
     * featureInfo audio paths, in isAudioTrackEnabled through JSONReader.
     */
    public static final String CONFIG_REL_KEYPATH_controllerInfo_requiresPairing = "controllerInfo.requiresPairing";
    public static final String CONFIG_REL_KEYPATH_controllerInfo_canConfirmAppInstall = "controllerInfo.canConfirmAppInstall";
    public static final String CONFIG_REL_KEYPATH_controllerInfo_canLaunchAppStore = "controllerInfo.canLaunchAppStore";
    public static final String CONFIG_REL_KEYPATH_controllerInfo_shouldVerifyAppLaunch = "controllerInfo.shouldVerifyAppLaunch";
    public static final String CONFIG_REL_KEYPATH_controllerInfo_appLaunchVerificationMaxAttempts = "controllerInfo.appLaunchVerificationMaxAttempts";
    public static final String CONFIG_REL_KEYPATH_controllerInfo_postAppStoreLaunchWaitTimeInMilliseconds =  "controllerInfo.postAppStoreLaunchWaitTimeInMilliseconds";
    public static final String CONFIG_REL_KEYPATH_featureInfo_audioTrackEnabled_live = "featureInfo.audioTrackEnabled.live";
    public static final String CONFIG_REL_KEYPATH_featureInfo_audioTrackEnabled_vod = "featureInfo.audioTrackEnabled.vod";

    /**
     * Set by deserialize. An instance built with the constructor keeps null here unless a caller
     * assigns it.
     */
    public JSONObject mJson = null;

    public String mDeviceType;
    public String mAppStoreId = "";
    public String mDialName = "";
    public String mPackageName = "";
    public String mAppName = "";
    public String mAppStatusMethod = "";
    public String mAppWakeupMethod = "";
    public String mLaunchDisabledErrorMessage = "";
    public String mTargetAppId = "";
    public TargetAppType mTargetAppType = TargetAppType.UNKNOWN;
    public String mAppType;
    /**
     * Maps each filter's property to its matcher.
     */
    public ConcurrentHashMap<String, String> mFilters;
    /**
     * Groups of filters, with one single-entry property-to-matcher map per filter. Unlike the
     * maps, it is not created by the constructor, so it stays null unless the JSON had
     * mutuallyExclusiveFilters.
     */
    public ArrayList<ArrayList<ConcurrentHashMap<String, String>>> mMutuallyExclusiveFilters;
    public ConcurrentHashMap<String, Object> mStreamInfo;
    public ConcurrentHashMap<String, Object> mSyncInfo;
    public ConcurrentHashMap<String, Object> mFeaturesInfo;
    /**
     * Holds every top-level key that deserialize does not recognise, so serialize can write it
     * back out.
     */
    public ConcurrentHashMap<String, String> mCustomParams;
    public Integer priority;


    /**
     * Starts every map empty so the query methods and serialize can use them without null checks.
     * mMutuallyExclusiveFilters, mDeviceType, mAppType and priority stay null.
     */
    public ScreenDeviceConfig()
    {
        mAppName = "";
        mFilters = new ConcurrentHashMap<>();
        mStreamInfo = new ConcurrentHashMap<>();
        mCustomParams = new ConcurrentHashMap<>();
        mFeaturesInfo = new ConcurrentHashMap<>();
        mSyncInfo = new ConcurrentHashMap<>();
    }

    public boolean isCCEnabled() {
        // True only when featureInfo has ccEnabled and its text form parses as true. Both a JSON
        // boolean true and the string "true" in any letter case count; any other value or a
        // missing key gives false.
        return mFeaturesInfo.containsKey(KEY_CC_ENABLED) && Boolean.parseBoolean(mFeaturesInfo.get(KEY_CC_ENABLED).toString());
    }
    /**
     * Reads the live or VOD flag from mJson rather than mFeaturesInfo, passing false as the
     * default, so edits to mFeaturesInfo after parsing are not seen. isLive is unboxed and must
     * not be null.
     */
    public boolean isAudioTrackEnabled(final Boolean isLive) {
        if (isLive) {
            return JSONReader.getBoolean(mJson, CONFIG_REL_KEYPATH_featureInfo_audioTrackEnabled_live, false);
        } else {
            return JSONReader.getBoolean(mJson, CONFIG_REL_KEYPATH_featureInfo_audioTrackEnabled_vod, false);
        }
    }

    public boolean hasSyncMethod() {
        // An absent, non-string or empty syncMethod all count as no sync method, because
        // getSyncMethod returns an empty string in each case.
        return !TextUtils.isEmpty(getSyncMethod());
    }

    public String getSyncMethod() {
        if (mSyncInfo.containsKey(KEY_SYNC_METHOD)) {
            try {
                // A non-string value, such as a number, fails the cast. The exception is logged
                // and the method falls through to the empty string.
                String syncMethodJSON = (String) mSyncInfo.get(KEY_SYNC_METHOD);
                return syncMethodJSON;
            } catch (Exception ex) {
                Logger.e(LOG_TAG, String.format(Locale.US, "Could not cast syncType value: %s to a String", KEY_SYNC_METHOD));
            }
        }
        return "";
    }

    public SyncChannelConfig getSyncChannelConfig() {
        // Starts from an empty object so that a missing or non-object channel entry still produces
        // a config. SyncChannelConfig then finds no type, and the result's isValid() is false. The
        // cast works for real entries because deserializeJSONObject keeps nested objects as
        // JSONObject.
        JSONObject syncChannelJSON = new JSONObject();
        if (mSyncInfo.containsKey(KEY_SYNC_INFO_CHANNEL)) {
            try {
                syncChannelJSON = (JSONObject) mSyncInfo.get(KEY_SYNC_INFO_CHANNEL);
            } catch (Exception ex) {
                Logger.e(LOG_TAG, String.format(Locale.US, "Could not cast syncChannel value: %s to a JSONObject", KEY_SYNC_INFO_CHANNEL));
            }
        }
        return SyncChannelConfig.deserialize(syncChannelJSON);
    }

    public static JSONObject serialize(ScreenDeviceConfig sdConfig)
    {
        // The first JSONException stops the remaining puts, and the partly filled object is
        // returned.
        JSONObject json = new JSONObject();

        try {

            // Serialize basic params

            json.put(KEY_TYPE, sdConfig.mDeviceType);
            // org.json drops a key whose value is null, so a null mDeviceType written just above
            // leaves no type key. The string fields below default to empty strings and are written
            // as such.
            json.put(KEY_APP_STORE_ID, sdConfig.mAppStoreId);
            json.put(KEY_DIAL_NAME, sdConfig.mDialName);
            json.put(KEY_PACKAGE_NAME, sdConfig.mPackageName);
            json.put(KEY_APP_NAME, sdConfig.mAppName);
            json.put(KEY_APP_STATUS_METHOD, sdConfig.mAppStatusMethod);
            json.put(KEY_APP_WAKEUP_METHOD, sdConfig.mAppWakeupMethod);
            json.put(KEY_LAUNCH_DISABLED_ERROR_MESSAGE, sdConfig.mLaunchDisabledErrorMessage);
            json.put(KEY_FILTERS, serializeFilters(sdConfig.mFilters));
            json.put(KEY_MUTUALLY_EXCLUSIVE_FILTERS, serializeMutuallyExclusiveFilters(sdConfig.mMutuallyExclusiveFilters));
            json.put(KEY_STREAM_INFO, serializeHashMap(sdConfig.mStreamInfo));
            json.put(KEY_FEATURE_INFO, serializeHashMap(sdConfig.mFeaturesInfo));
            json.put(KEY_SYNC_INFO, serializeHashMap(sdConfig.mSyncInfo));
            // A null priority is likewise left out, so deserialize will keep priority null.
            json.put(KEY_PRIORITY, sdConfig.priority);

            // Serialize other custom params
            if (sdConfig.mCustomParams != null) {
                // Custom params go in after the known keys, so an entry whose name matches a known
                // key replaces that key's value in the output.
                Iterator<String> iter = sdConfig.mCustomParams.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    json.put(key, sdConfig.mCustomParams.get(key));
                }
            }

        } catch (JSONException e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }

        return json;
    }

    public static ScreenDeviceConfig deserialize(String screenDeviceConfigStr)
    {
        ScreenDeviceConfig sdConfig = new ScreenDeviceConfig();
        try {
            // Malformed text throws here, leaving mJson null and every field at its constructor
            // default.
            JSONObject json = new JSONObject(screenDeviceConfigStr);
            sdConfig.mJson = json;
            // Keys are handled in the JSONObject's own iteration order. Any getter that throws
            // JSONException, for example getJSONArray on a value that is not an array, ends the
            // whole loop. The keys not yet visited are skipped and a partly filled config is
            // returned.
            Iterator<String> keysIterator = json.keys();
            while (keysIterator.hasNext()) {

                String key = keysIterator.next();

                // Process known params
                switch (key) {
                    // Matching is exact and case-sensitive, so a key such as AppType falls to the
                    // default branch and lands in mCustomParams.
                    case KEY_APP_TYPE:
                        sdConfig.mAppType = json.getString(key);
                        break;
                    case KEY_TYPE:
                        sdConfig.mDeviceType = json.getString(key);
                        break;
                    case KEY_APP_STORE_ID:
                        sdConfig.mAppStoreId = json.getString(key);
                        break;
                    case KEY_DIAL_NAME:
                        sdConfig.mDialName = json.getString(key);
                        break;
                    case KEY_PACKAGE_NAME:
                        sdConfig.mPackageName = json.getString(key);
                        break;
                    case KEY_APP_NAME:
                        sdConfig.mAppName = json.getString(key);
                        break;
                    case KEY_APP_STATUS_METHOD:
                        sdConfig.mAppStatusMethod = json.getString(key);
                        break;
                    case KEY_APP_WAKEUP_METHOD:
                        sdConfig.mAppWakeupMethod = json.getString(key);
                        break;
                    case KEY_MUTUALLY_EXCLUSIVE_FILTERS:
                        sdConfig.mMutuallyExclusiveFilters = deserializeMutuallyExclusiveFilters(json.getJSONArray(key));
                        break;
                    case KEY_FILTERS:
                        sdConfig.mFilters = deserializeFilters(json.getJSONArray(key));
                        break;
                    case KEY_LAUNCH_DISABLED_ERROR_MESSAGE:
                        sdConfig.mLaunchDisabledErrorMessage = json.getString(key);
                        break;
                    case KEY_TARGET_APP_TYPE:
                        sdConfig.mTargetAppType = TargetAppType.Companion.getValue(json.getString(key));
                        break;
                    case KEY_STREAM_INFO:
                        // These replace the constructor's empty maps with shallow copies, so
                        // nested objects such as syncInfo.channel remain JSONObject values.
                        sdConfig.mStreamInfo = deserializeJSONObject(json.getJSONObject(key));
                        break;
                    case KEY_SYNC_INFO:
                        sdConfig.mSyncInfo = deserializeJSONObject(json.getJSONObject(key));
                        break;
                    case KEY_FEATURE_INFO:
                        sdConfig.mFeaturesInfo = deserializeJSONObject(json.getJSONObject(key));
                        break;
                    case KEY_PRIORITY:
                        sdConfig.priority = json.getInt(key);
                        break;
                    case KEY_TARGET_APP_ID:
                        sdConfig.mTargetAppId = json.getString(key);
                        break;
                    // Every other key is stored in mCustomParams under its own name.
                    default:
                        // Process other custom params
                        sdConfig.mCustomParams.put(key, json.getString(key));
                        break;
                }
            }

        } catch (JSONException e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
        return sdConfig;
    }

    /**
     * Each array element must be an object with property and matcher. Because property becomes the
     * map key, a later filter with the same property replaces an earlier one. Example:
     * [{"property":"model","matcher":"X1"},{"property":"model","matcher":"X2"}] yields {model=X2}.
     * A bad element is logged and skipped without stopping the rest.
     */
    public static ConcurrentHashMap<String, String> deserializeFilters(JSONArray filtersJSON)
    {
        ConcurrentHashMap<String, String> filtersMap = new ConcurrentHashMap<>();

        for (int i = 0; i < filtersJSON.length(); i++) {

            try {
                JSONObject filtersObj = filtersJSON.getJSONObject(i);
                String key = filtersObj.getString(KEY_FILTER_PROPERTY);
                String value = filtersObj.getString(KEY_FILTER_MATCHER);
                filtersMap.put(key,value);
            } catch (JSONException ex) {
                Logger.w(LOG_TAG, ex.getLocalizedMessage());
            }
        }

        return filtersMap;
    }

    /**
     * Inverse of deserializeFilters: it writes one property/matcher object per entry in map
     * iteration order, which need not match the order of the array that was parsed.
     */
    private static JSONArray serializeFilters(ConcurrentHashMap<String, String> filtersMap)
    {
        JSONArray filtersJSON = new JSONArray();

        for (Map.Entry<String, String> filterEntry : filtersMap.entrySet()) {

            JSONObject filtersObj = new JSONObject();

            try {
                filtersObj.put(KEY_FILTER_PROPERTY, filterEntry.getKey());
                filtersObj.put(KEY_FILTER_MATCHER, filterEntry.getValue());
                filtersJSON.put(filtersObj);
            } catch (JSONException ex) {
                Logger.w(LOG_TAG, ex.getLocalizedMessage());
            }
        }

        return filtersJSON;
    }

    /**
     * Copies one level of an object into a map. Values keep their org.json types, so a nested
     * object stays a JSONObject and a JSON null stays JSONObject.NULL.
     */
    private static ConcurrentHashMap<String,Object> deserializeJSONObject(JSONObject objJSON)
    {
        ConcurrentHashMap<String,Object> objMap = new ConcurrentHashMap<>();

        Iterator<String> keysIterator = objJSON.keys();
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            try {
                Object value = objJSON.get(key);
                objMap.put(key, value);
            } catch (JSONException e) {
                Logger.w(LOG_TAG, e.getLocalizedMessage());
            }
        }

        return objMap;
    }

    /**
     * Reads an array of groups, each an array of filter objects. Unlike deserializeFilters, each
     * filter becomes its own single-entry map, so repeated properties within a group are kept.
     * Example: [[{"property":"a","matcher":"1"},{"property":"b","matcher":"2"}]] yields
     * [[{a=1},{b=2}]].
     */
    public static ArrayList<ArrayList<ConcurrentHashMap<String, String>>> deserializeMutuallyExclusiveFilters(JSONArray filtersJSON) {
        ArrayList<ArrayList<ConcurrentHashMap<String, String>>> mutuallyExclusiveFiltersArrayList = new ArrayList<>();
        for (int i = 0; i < filtersJSON.length(); i++) {
            try {
                JSONArray filtersJSONArray = filtersJSON.getJSONArray(i);
                ArrayList<ConcurrentHashMap<String, String>> filtersHashMapArrayList = new ArrayList<>();
                for (int j = 0; j < filtersJSONArray.length(); j++) {
                    JSONObject filtersObj = filtersJSONArray.getJSONObject(j);
                    ConcurrentHashMap<String, String> filtersMap = new ConcurrentHashMap<>();
                    String key = filtersObj.getString(KEY_FILTER_PROPERTY);
                    String value = filtersObj.getString(KEY_FILTER_MATCHER);
                    filtersMap.put(key, value);
                    filtersHashMapArrayList.add(filtersMap);
                }
                // A group is added only after all of its filters parse. One bad filter throws to
                // the catch below and drops that whole group, while later groups are still read.
                mutuallyExclusiveFiltersArrayList.add(filtersHashMapArrayList);
            }
            catch(JSONException e) {
                Logger.e(LOG_TAG, "JSONException occurred while deserializing mutually exclusive filters", e);
            }
        }
        return mutuallyExclusiveFiltersArrayList;
    }

    private static JSONArray serializeMutuallyExclusiveFilters(final ArrayList<ArrayList<ConcurrentHashMap<String, String>>> mutuallyExclusiveFiltersArrayList) {
        JSONArray mutuallyExclusiveFiltersJSONArray = new JSONArray();
        // Configs without mutually exclusive filters serialize to an empty array
        if (mutuallyExclusiveFiltersArrayList == null) {
            return mutuallyExclusiveFiltersJSONArray;
        }
        for (ArrayList<ConcurrentHashMap<String, String>> filtersHashMapArrayList : mutuallyExclusiveFiltersArrayList) {
            JSONArray filtersJSONArray = new JSONArray();
            for (ConcurrentHashMap<String, String> filtersMap : filtersHashMapArrayList) {
                JSONObject filtersObj = new JSONObject();
                // Every entry of a map writes to the same two keys, so a map holding several
                // entries keeps only the last one iterated. An empty map yields an empty object.
                for (Map.Entry<String, String> entry : filtersMap.entrySet()) {
                    try {
                        filtersObj.put(KEY_FILTER_PROPERTY, entry.getKey());
                        filtersObj.put(KEY_FILTER_MATCHER, entry.getValue());
                    } catch (JSONException e) {
                        Logger.e(LOG_TAG, "JSONException occurred while serializing mutually exclusive filters", e);
                    }
                }
                filtersJSONArray.put(filtersObj);
            }
            mutuallyExclusiveFiltersJSONArray.put(filtersJSONArray);
        }
        return mutuallyExclusiveFiltersJSONArray;
    }

    /**
     * Writes map values back as the same objects, so JSONObject, JSONArray and JSONObject.NULL
     * values from deserializeJSONObject go out as they came in.
     */
    private static JSONObject serializeHashMap(ConcurrentHashMap<String,Object> objMap)
    {
        JSONObject objJSON = new JSONObject();

        for (Map.Entry<String, Object> objEntry : objMap.entrySet()) {
            try {
                objJSON.put(objEntry.getKey(), objEntry.getValue());
            } catch (JSONException e) {
                Logger.w(LOG_TAG, e.getLocalizedMessage());
            }
        }

        return objJSON;
    }
    @Override
    public String toString() {
        // mTargetAppType is dereferenced here. It starts as UNKNOWN and is replaced only by
        // deserialize.
        return "ScreenDeviceConfig{" +
                "mDeviceType=" + mDeviceType +
                ", mAppStoreId='" + mAppStoreId + '\'' +
                ", mDialName='" + mDialName + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mAppName='" + mAppName + '\'' +
                ", mAppStatusMethod='" + mAppStatusMethod + '\'' +
                ", mAppWakeupMethod='" + mAppWakeupMethod + '\'' +
                ", mLaunchDisabledErrorMessage='" + mLaunchDisabledErrorMessage + '\'' +
                ", mTargetAppId='" + mTargetAppId + '\'' +
                ", mTargetAppType='" + mTargetAppType.getValue() + '\'' +
                ", mFilters='" + mFilters + '\'' +
                ", mStreamInfo='" + mStreamInfo + '\'' +
                ", mCustomParams=" + mCustomParams +
                ", priority=" + priority +
                '}';
    }
}
