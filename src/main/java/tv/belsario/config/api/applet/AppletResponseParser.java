/*
 * Turns the applet service's text into an AppletConfig, logging and falling back to an empty
 * config when parsing fails.
 */
package tv.belsario.config.api.applet;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * Parses the applet config service answer; a body that is not a JSON object gives an empty config.
 */
public class AppletResponseParser {

    private static final String LOG_TAG = "AppletResponseParser";

    public AppletConfig parse(String jsonResponse) {
        try {
            return new AppletConfig(new JSONObject(jsonResponse));
        } catch (JSONException | NullPointerException e) {
            Logger.w(LOG_TAG, "Applet config is not a JSON object: " + e.getMessage());
            return new AppletConfig(null);
        }
    }
}
