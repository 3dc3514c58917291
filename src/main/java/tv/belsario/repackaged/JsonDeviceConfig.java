/*
 * Device configuration kept as a raw JSON string with an optional timestamp, which may be null;
 * the string is parsed anew on each toJsonObject call.
 */
package tv.belsario.repackaged;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDeviceConfig implements DeviceConfig {

    private final String json;

    private final Date timestamp;

    public JsonDeviceConfig(String theJson) {
        this(theJson, null);
    }

    public JsonDeviceConfig(String theJson, Date theTimestamp) {
        if (theJson == null) {
            // Only null is rejected here; malformed JSON surfaces later, from toJsonObject.
            throw new NullPointerException("The JSON may not be null.");
        }
        json = theJson;
        timestamp = theTimestamp;
    }

    @Override
    public String getJson() {
        return json;
    }

    @Override
    public JSONObject toJsonObject() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Parse errors become an unchecked exception carrying the JSONException as cause.
            throw new IllegalStateException("The configuration is invalid.", e);
        }
    }

    @Override
    public Date getTimestamp() {
        return timestamp;
    }

}
