/*
 * Read-only access to one device configuration as JSON text, as a JSONObject, and with its fetch
 * time.
 */
package tv.belsario.repackaged;

import java.util.Date;

import org.json.JSONObject;

/**
 * A device configuration document: its JSON text, the parsed object and when it was fetched
 * (see JsonDeviceConfig, AppConfigData).
 */
public interface DeviceConfig {

    String getJson();

    JSONObject toJsonObject();

    Date getTimestamp();
}
