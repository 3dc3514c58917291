/*
 * Turns a response body into a JSONObject and makes it the shared config.
 */
package tv.belsario.config.controller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the config service answer and stores it in {@link ConfigDB}. A body that is not a JSON
 * object throws, leaving the previous config in place.
 */
public class ConfigResponseParser {

    public void parse(String responseJSON) throws JSONException {
        if (responseJSON == null) {
            throw new JSONException("Empty config response");
        }
        // Parsing happens before the store, so invalid text throws here and never reaches
        // ConfigDB.
        JSONObject json = new JSONObject(responseJSON);
        new ConfigDB().setConfig(json);
    }
}
