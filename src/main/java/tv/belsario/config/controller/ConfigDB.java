/*
 * Keeps the config state in static volatile fields, so a fresh new ConfigDB() sees values set
 * through any other instance. Volatile makes each single write visible to other threads, but two
 * related writes are not applied together. clear() drops only the config and applet config;
 * context, app id and both addresses survive it.
 */
package tv.belsario.config.controller;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.applet.AppletConfig;

/**
 * Process-wide store of the config: every instance reads and writes the same values (the app id,
 * the last fetched config JSON, the applet config and the device's external addresses).
 */
public class ConfigDB {

    private static volatile Context context;
    private static volatile String appId;
    private static volatile JSONObject config;
    private static volatile AppletConfig appletConfig;
    private static volatile String externalIPV4Address;
    private static volatile String ipv6Address;

    /** Config used in test mode when no service is asked. */
    static final String TEST_CONFIG = "{\"sdkMode\":\"ACTIVE\",\"testMode\":true,\"screenDevices\":{},\"metrics\":{}}";

    public Context getContext() {
        return context;
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String id) {
        appId = id;
    }

    public JSONObject getConfig() {
        return config;
    }

    public void setConfig(JSONObject json) {
        config = json;
    }

    /**
     * True once setConfig or loadTestConfig has stored an object; clear() or setConfig(null) makes
     * it false again.
     */
    public boolean hasConfig() {
        return config != null;
    }

    public AppletConfig getAppletConfig() {
        return appletConfig;
    }

    public void setAppletConfig(AppletConfig config) {
        appletConfig = config;
    }

    public String getExternalIPV4Address() {
        return externalIPV4Address;
    }

    public void setExternalIPV4Address(String address) {
        externalIPV4Address = address;
    }

    public String getIPv6Address() {
        return ipv6Address;
    }

    public void setIPv6Address(String address) {
        ipv6Address = address;
    }

    public void loadTestConfig() {
        // TEST_CONFIG is a constant literal, so the catch only fires if that literal is malformed;
        // it is rethrown unchecked so callers need not declare JSONException.
        try {
            config = new JSONObject(TEST_CONFIG);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void clear() {
        config = null;
        appletConfig = null;
    }
}
