/*
 * Registers an RSVP with a remote server, linking an app id, an optional applet id, a screen
 * device's type and id, and this device's id. setRsvp wraps the values in a command configured
 * with three retries. The command POSTs them as JSON under a data key and succeeds only on HTTP
 * 200 with a status field equal to success, ignoring case.
 */
package tv.belsario.repackaged;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * This class talks to the RSVP server to set up RSVP
 */
public class RsvpClient {
    private static final String TAG = "da";

    private static final String RSVP_SET_URL = "https://staging-rsvp.example/screen/set";

    // JSON request key strings
    private static final String DATA_KEY = "data";
    private static final String APP_ID_KEY = "app_id";
    private static final String SCREEN_DEVICE_TYPE_KEY = "screen_device_type";
    private static final String SCREEN_DEVICE_ID_KEY = "screen_device_id";
    private static final String REMOTE_DEVICE_ID_KEY = "remote_device_id";
    private static final String VGA_APPLET_ID_KEY = "vga_applet_id";

    // JSON response key strings
    private static final String STATUS_KEY = "status";

    // JSON values strings
    private static final String SUCCESS_VALUE = "success";

    /**
     * Sets the RSVP for the given deviceType and deviceId
     */
    public void setRsvp(String appId, String appletId, String deviceType, String deviceId, ICommandCallback<Boolean> callback) {
        // Each call builds a fresh command, so RSVP requests share no state; retry handling comes
        // from the Command base class.
        new SetRsvpCommand(appId, appletId, deviceType, deviceId).setRetries(3).execute(callback);
    }

    /**
     * This is a non-static inner class, so each command holds a reference to its enclosing
     * RsvpClient.
     */
    private class SetRsvpCommand extends Command<Boolean> {

        private String appId;
        private String appletId;
        private String deviceId;
        private String deviceType;

        public SetRsvpCommand(String appId, String appletId, String deviceType, String deviceId) {
            this.appId = appId;
            this.appletId = appletId;
            this.deviceId = deviceId;
            this.deviceType = deviceType;
            Logger.v(LOG_TAG, "DeviceType=" + deviceType + " DeviceId=" + deviceId);
        }

        @Override
        protected void action(final ICommandCallback<Boolean> callback) {
            Logger.v(LOG_TAG, "In SetRSVPCommand");

            JSONObject req = new JSONObject();

            try {
                JSONObject params = new JSONObject();
                params.put(APP_ID_KEY, appId);
                params.put(SCREEN_DEVICE_TYPE_KEY, this.deviceType);
                params.put(SCREEN_DEVICE_ID_KEY, deviceId);

                // The remote device id is not a parameter; it is read from ConfigManager when the
                // request is built.
                String remoteDeviceId = ConfigManager.getInstance().getDeviceID();
                params.put(REMOTE_DEVICE_ID_KEY, remoteDeviceId);

                // The applet key is added only when an applet id exists, so a null appletId leaves
                // the key out instead of sending null.
                if (appletId != null) {
                    params.put(VGA_APPLET_ID_KEY, appletId);
                }
                // Set params in request
                req.put(DATA_KEY, params);
                Logger.v(LOG_TAG, "RSVP request = " + req.toString());

            } catch (JSONException e) {
                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            }

            // Execute POST, parse response
            AsyncHttp.getInstance().post(RSVP_SET_URL, null, req.toString(), "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseData) {
                    String response = null;
                    // A null body leaves response null, which is handled like a non-200 code and
                    // fails with COMMAND_FAILED.
                    if (responseData != null) {
                        response = new String(responseData);
                    }

                    if (statusCode == 200 && response != null) {
                        try {
                            Logger.v(LOG_TAG, "Response =" + response);
                            JSONObject jsonResponse = new JSONObject(response);
                            // Example: {"status":"SUCCESS"} passes because the comparison ignores
                            // case. A body without a status field throws JSONException and fails
                            // with GENERIC_ERROR.
                            if (SUCCESS_VALUE.equalsIgnoreCase(jsonResponse.getString(STATUS_KEY))) {
                                Logger.v(LOG_TAG, "Success!");
                                callback.onSuccess(true);
                            } else {
                                Logger.v(LOG_TAG, "Got success but got wrong json");
                                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Received incorrect JSON response"));
                            }
                        } catch (JSONException e) {
                            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
                        }
                    } else {
                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Incorrect status code"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Transport failures report the throwable's message, or a fixed text when no
                    // throwable is given.
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                            throwable != null ? throwable.getLocalizedMessage() : "Unknown error setting RSVP"));
                }
            });
        }
    }
}
