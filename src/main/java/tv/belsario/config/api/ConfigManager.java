/*
 * Keeps one process-wide config holder. initWithoutFetch stores the context, app id and fetch
 * settings. fetchConfigInfo asks ConfigFetcher for the config, and on success onConfigStored
 * parses whatever ConfigDB holds into the SDK mode, the config mode and the per-device-type
 * configs. Callbacks added with addConfigFetchCallback hear every fetch result alongside the
 * caller's own callback. Getters read ConfigDB's JSON on each call and, depending on the getter,
 * either throw ConfigDBException or return a default when nothing is stored.
 */
package tv.belsario.config.api;

import android.content.Context;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.config.controller.ConfigDB;
import tv.belsario.config.controller.ConfigFetcher;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Holds the SDK config fetched from the config service (through {@link ConfigFetcher}) and answers
 * the typed questions of the rest of the SDK. Config sections read here: "sdkMode",
 * "testMode", "screenDevices" (per device type; its keys are the allowed device types), "metrics",
 * "systemConfig", "ui"; other feature flags are read from the root by dotted key path.
 */
public class ConfigManager {

    private static final String LOG_TAG = "ConfigManager";

    public static final String KEY_SDK_MODE = "sdkMode";
    public static final String KEY_TEST_MODE = "testMode";
    public static final String KEY_SCREEN_DEVICES = "screenDevices";
    public static final String KEY_METRICS = "metrics";
    public static final String KEY_SYSTEM_CONFIG = "systemConfig";
    public static final String KEY_UI = "ui";

    /**
     * Created lazily by getInstance, whose class lock ensures only one instance is built.
     */
    private static ConfigManager instance;

    /** Channel ids are built without the app-specific hash in the demo channel mode. */
    public boolean mChannelDemo = false;

    private final ConfigDB configDB = new ConfigDB();
    /**
     * Holds callbacks that hear every fetch outcome. The set drops duplicates and tolerates add or
     * remove while a notify loop is iterating.
     */
    private final CopyOnWriteArraySet<ICommandCallback<SDKMode>> fetchCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Rebuilt from the screenDevices section on every parse; its keys are what getAllowedDeviceSet
     * reports.
     */
    private final ConcurrentHashMap<String, ScreenDeviceConfig> screenDeviceConfigs = new ConcurrentHashMap<>();

    private Context context;
    private String deviceID;
    private volatile ConfigMode configMode = ConfigMode.CONFIG_FETCH_NOT_STARTED_MODE;
    private volatile SDKMode sdkMode = SDKMode.INACTIVE;
    /**
     * Holds -1 until fetchConfigInfo first runs, then the wall-clock milliseconds of the most
     * recent fetch start.
     */
    private volatile long fetchStartTime = -1;

    /**
     * Values of the "systemConfig" section (LG webOS pairing details).
     */
    public static class SystemConfig {
        private final JSONObject json;

        /**
         * A missing systemConfig section becomes an empty object, so require then throws a
         * ConfigDBException whose message names the key, as "systemConfig.<key> not set".
         */
        SystemConfig(JSONObject json) {
            this.json = json != null ? json : new JSONObject();
        }

        public String getLGWebOSVersionFor8DigitPinCode() throws ConfigDBException {
            return require("lgWebOSVersionFor8DigitPinCode");
        }

        public String getLGWebOSWakeUpKey() throws ConfigDBException {
            return require("lgWebOSWakeUpKey");
        }

        private String require(String key) throws ConfigDBException {
            // The null fallback is returned only for an absent key; a number stored there comes
            // back as its text, so 8 gives "8".
            String value = json.optString(key, null);
            if (value == null) {
                throw new ConfigDBException("systemConfig." + key + " not set");
            }
            return value;
        }
    }

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Stores what the fetch needs (context, app id, URL mode and proxy host) without fetching.
     */
    public void initWithoutFetch(Context context, String appId, boolean channelDemo, boolean testMode, URLMode urlMode, String proxyHost) {
        this.context = context;
        configDB.setContext(context);
        this.mChannelDemo = channelDemo;
        configDB.setAppId(appId);
        // The URL mode and proxy host are static on ConfigFetcher, so they apply to every later
        // fetch in the process; a null mode falls back to PRODUCTION.
        ConfigFetcher.urlMode = urlMode != null ? urlMode : URLMode.PRODUCTION;
        ConfigFetcher.proxyConfigServiceHost = proxyHost;
        // In test mode the no-callback fetch runs and onConfigStored parses whatever ConfigDB
        // holds right after it. This path skips fetchConfigInfo's timestamp and callbacks.
        if (testMode) {
            ConfigFetcher.fetch();
            onConfigStored();
        }
        Logger.d(LOG_TAG, "initWithoutFetch appId=" + appId + " urlMode=" + ConfigFetcher.urlMode);
    }

    /**
     * Fetches the config; the callback (and every registered fetch callback) gets the SDK mode on
     * success, or the error. A config whose sdkMode is not ACTIVE is reported as a failure.
     */
    public void fetchConfigInfo(final ICommandCallback<SDKMode> callback) {
        // The mode and timestamp are set before the request, so
        // timeSinceConfigFetchStartedInSeconds counts from here even while the fetch runs.
        configMode = ConfigMode.CONFIG_FETCH_IN_PROGRESS_MODE;
        fetchStartTime = System.currentTimeMillis();
        ConfigFetcher.fetch(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // onConfigStored must run first, because it derives the sdkMode that the next
                // check reads.
                onConfigStored();
                // An inactive config still leaves configMode at CONFIG_SERVICE_MODE, yet the
                // callbacks get SDK_DISABLED and isActiveMode returns false.
                if (sdkMode == SDKMode.ACTIVE) {
                    notifySuccess(callback, sdkMode);
                } else {
                    notifyFailure(callback, BelsarioError.newError("SDK_DISABLED", "SDK mode disabled by config"));
                }
                // The external address is needed by metrics only; its result does not gate the SDK.
                ConfigFetcher.fetchExternalIPV4Address(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean ok) {
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Logger.d(LOG_TAG, "External IP fetch failed: " + error);
                    }
                });
            }

            @Override
            public void onFailure(BelsarioError error) {
                // Both modes are reset on failure, so isActiveMode reports false afterwards.
                configMode = ConfigMode.NO_CONFIG_MODE;
                sdkMode = SDKMode.INACTIVE;
                notifyFailure(callback, error);
            }
        });
    }

    /**
     * Only logs the outcome; getIPv6Address reads ConfigDB, not the value passed to this callback.
     */
    public void fetchIPv6Address() {
        ConfigFetcher.fetchIPv6Address(new ICommandCallback<String>() {
            @Override
            public void onSuccess(String address) {
                Logger.d(LOG_TAG, "IPv6 address: " + address);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(LOG_TAG, "IPv6 address not available: " + error);
            }
        });
    }

    private void onConfigStored() {
        JSONObject json = configDB.getConfig();
        // Clearing first means device types dropped from a newer config don't linger, and a
        // missing config leaves the map empty.
        screenDeviceConfigs.clear();
        if (json == null) {
            configMode = ConfigMode.NO_CONFIG_MODE;
            sdkMode = SDKMode.INACTIVE;
            return;
        }
        JSONObject devices = json.optJSONObject(KEY_SCREEN_DEVICES);
        if (devices != null) {
            // Each key is a device type, and values that aren't objects are skipped, so
            // {"typeA":{...},"typeB":5} keeps only typeA.
            Iterator<String> keys = devices.keys();
            while (keys.hasNext()) {
                String type = keys.next();
                JSONObject deviceJson = devices.optJSONObject(type);
                if (deviceJson != null) {
                    screenDeviceConfigs.put(type, ScreenDeviceConfig.deserialize(deviceJson.toString()));
                }
            }
        }
        // A missing sdkMode counts as ACTIVE and the comparison ignores case, so "active" gives
        // ACTIVE while "disabled" gives INACTIVE.
        String mode = json.optString(KEY_SDK_MODE, SDKMode.ACTIVE.name());
        sdkMode = SDKMode.ACTIVE.name().equalsIgnoreCase(mode) ? SDKMode.ACTIVE : SDKMode.INACTIVE;
        configMode = ConfigMode.CONFIG_SERVICE_MODE;
    }

    /**
     * The direct callback is told first, then each registered one; a callback that is both passed
     * in and registered hears the result twice.
     */
    private void notifySuccess(ICommandCallback<SDKMode> callback, SDKMode mode) {
        if (callback != null) {
            callback.onSuccess(mode);
        }
        for (ICommandCallback<SDKMode> l : fetchCallbacks) {
            l.onSuccess(mode);
        }
    }

    private void notifyFailure(ICommandCallback<SDKMode> callback, BelsarioError error) {
        if (callback != null) {
            callback.onFailure(error);
        }
        for (ICommandCallback<SDKMode> l : fetchCallbacks) {
            l.onFailure(error);
        }
    }

    public void addConfigFetchCallback(ICommandCallback<SDKMode> callback) {
        fetchCallbacks.add(callback);
    }

    public void removeConfigFetchCallback(ICommandCallback<SDKMode> callback) {
        fetchCallbacks.remove(callback);
    }

    /**
     * Seconds since the running (or last) fetch started; 0 when no fetch started.
     */
    public Long timeSinceConfigFetchStartedInSeconds() {
        // Integer division drops partial seconds, so a start 2999 ms ago gives 2. The count keeps
        // growing after the fetch ends until the next fetch resets the start.
        if (fetchStartTime < 0) {
            return 0L;
        }
        return (System.currentTimeMillis() - fetchStartTime) / 1000;
    }

    public Context getContext() {
        return context;
    }

    public String getAppID() {
        return configDB.getAppId();
    }

    public synchronized String getDeviceID() {
        // Computed on the first call and cached under the lock. A null result is not cached, so a
        // later call asks IDUtils again.
        if (deviceID == null) {
            deviceID = IDUtils.getMyDeviceID();
        }
        return deviceID;
    }

    /** The type of this device in the config service's terms ("android"). */
    public String getDeviceType() {
        return IDUtils.getMyDeviceType();
    }

    public ConfigMode getConfigMode() {
        return configMode;
    }

    public SDKMode getSdkMode() {
        return sdkMode;
    }

    public boolean isInTestMode() {
        JSONObject json = configDB.getConfig();
        return json != null && json.optBoolean(KEY_TEST_MODE, false);
    }

    /**
     * The whole fetched config (an empty object before a fetch).
     */
    public JSONObject getJson() {
        JSONObject json = configDB.getConfig();
        // Before a fetch, each call returns a new empty object, so edits to it are lost.
        return json != null ? json : new JSONObject();
    }

    /**
     * Shared guard for the getters that must fail rather than fall back to a default when nothing
     * is stored.
     */
    private JSONObject requireConfig() throws ConfigDBException {
        JSONObject json = configDB.getConfig();
        if (json == null) {
            throw new ConfigDBException("Config not fetched");
        }
        return json;
    }

    /**
     * Config of one screen device type, or null when the config has none for it.
     */
    public ScreenDeviceConfig getScreenDeviceConfig(String deviceType) throws ConfigDBException {
        // Called only for its exception.
        requireConfig();
        // A null type returns null here because ConcurrentHashMap.get throws on a null key.
        return deviceType != null ? screenDeviceConfigs.get(deviceType) : null;
    }

    public Set<String> getAllowedDeviceSet() throws ConfigDBException {
        requireConfig();
        // Returns a read-only copy of the keys, so callers can't change the map and a later parse
        // doesn't alter a set already handed out.
        return Collections.unmodifiableSet(new HashSet<>(screenDeviceConfigs.keySet()));
    }

    public boolean getFeatureBooleanConfig(String keyPath) {
        return getFeatureBooleanConfig(keyPath, false);
    }

    public boolean getFeatureBooleanConfig(String keyPath, boolean defaultValue) {
        // No ConfigDBException here: the stored config is passed as it is, even before a fetch,
        // and defaultValue covers what the path doesn't hold.
        return JSONReader.getBoolean(configDB.getConfig(), keyPath, defaultValue);
    }

    public JSONObject getFeatureJSONObjectConfig(String keyPath, JSONObject defaultValue) {
        Object current = configDB.getConfig();
        // Walks the dotted path one level at a time, so "flows.castBarFlow" reads flows and then
        // castBarFlow. No stored config, a missing level or a non-object part of the way gives
        // defaultValue.
        for (String key : keyPath.split("\\.")) {
            if (!(current instanceof JSONObject)) {
                return defaultValue;
            }
            current = ((JSONObject) current).opt(key);
        }
        // The last value must itself be an object; a string or number at the end also gives
        // defaultValue.
        return current instanceof JSONObject ? (JSONObject) current : defaultValue;
    }

    /**
     * True once a config was fetched and it keeps the SDK active.
     */
    public boolean isActiveMode() {
        // Both conditions must hold, because a failed fetch sets NO_CONFIG_MODE and a fetched
        // config can still turn sdkMode off.
        return configMode == ConfigMode.CONFIG_SERVICE_MODE && sdkMode == SDKMode.ACTIVE;
    }

    public int getFeatureIntegerConfig(String keyPath, int defaultValue) {
        return JSONReader.getInteger(configDB.getConfig(), keyPath, defaultValue);
    }

    public SystemConfig getSystemConfig() throws ConfigDBException {
        // A config without systemConfig still yields a SystemConfig, and its getters then throw.
        return new SystemConfig(requireConfig().optJSONObject(KEY_SYSTEM_CONFIG));
    }

    public MetricsConfig getMetricsConfig() {
        JSONObject json = configDB.getConfig();
        // Unlike the other section getters, this returns null before a fetch instead of throwing,
        // and a config without metrics gives a MetricsConfig whose getters all return null.
        if (json == null) {
            return null;
        }
        return new MetricsConfig(json.optJSONObject(KEY_METRICS));
    }

    public UIConfig getUIConfig() throws ConfigDBException {
        JSONObject ui = requireConfig().optJSONObject(KEY_UI);
        // A missing ui section is an error here rather than an empty UIConfig.
        if (ui == null) {
            throw new ConfigDBException("No UI config");
        }
        return new UIConfig(ui);
    }

    public String getExternalIPV4Address() throws ConfigDBException {
        // Read from ConfigDB, not from the fetch started in fetchConfigInfo; a null there throws.
        String address = configDB.getExternalIPV4Address();
        if (address == null) {
            throw new ConfigDBException("External IPv4 address not fetched");
        }
        return address;
    }

    public String getIPv6Address() throws ConfigDBException {
        String address = configDB.getIPv6Address();
        if (address == null) {
            throw new ConfigDBException("IPv6 address not fetched");
        }
        return address;
    }
}
