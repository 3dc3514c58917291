/*
 * Wraps a JSON object, which is never null, with a string getter that returns null for absent
 * keys.
 */
package tv.belsario.config.api.applet;

import org.json.JSONObject;

/**
 * Applet config of the TV side (the applet service answer), kept as its JSON.
 */
public class AppletConfig {

    private final JSONObject json;

    public AppletConfig(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * A number stored under the key comes back as its text.
     */
    public String getString(String key) {
        return json.optString(key, null);
    }
}
