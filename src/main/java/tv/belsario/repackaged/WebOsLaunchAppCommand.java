/*
 * Sends a webOS launcher request through the WebSocket command base and turns the reply into a
 * Boolean callback. buildRequest extends the base request with the type "request", the system
 * launcher URI and a payload that holds the app id and, when given, the params as a JSON object.
 * parseResponse looks further only at replies the base accepts, and completes the command as true
 * when returnValue reads "true".
 */
package tv.belsario.repackaged;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Command to launch an installed app on the device, with the launch params passed to the app.
 * Web apps go through WebOsLaunchWebAppCommand instead.
 */
public class WebOsLaunchAppCommand extends WebSocketCommand<Boolean> {

    public static final String TAG = "LaunchAppCommand";

    private String appId;
    private HashMap<String, String> params;

    public WebOsLaunchAppCommand(String appId, HashMap<String, String> params, ICommandCallback<Boolean> callback) {
        super(callback);
        this.appId = appId;
        this.params = params;
    }

    @Override
    public JSONObject buildRequest() {
        // The base request is extended rather than replaced, so whatever the base puts into it is
        // kept.
        JSONObject request = super.buildRequest();

        JSONObject payload = new JSONObject();
        try {
            request.put(KEY_TYPE, "request");
            request.put("uri", "ssap://system.launcher/launch");
            payload.put(KEY_ID, appId);

            // Without params the payload carries no params object.
            if (params != null) {
                JSONObject launchParams = new JSONObject();
                // Each entry is copied with its string value. For params {"query":"x"}, the
                // payload holds appId under KEY_ID and "params" as {"query":"x"}.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    launchParams.put(entry.getKey(), entry.getValue());
                }
                payload.put("params", launchParams);
            }

            request.put(KEY_PAYLOAD, payload);
        } catch (JSONException e) {
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            // After fail the method returns null, so callers of buildRequest must handle a null
            // request.
            request = null;
        }

        return request;
    }

    @Override
    public ParseResult parseResponse(JSONObject response) {
        ParseResult result = super.parseResponse(response);
        if (result == ParseResult.SUCCESS) {
            try {
                JSONObject payload = response.getJSONObject(KEY_PAYLOAD);
                String msgType = response.getString(KEY_TYPE);
                // A message of any other type gives IGNORE, so the command stays open for its real
                // response.
                if (msgType.equalsIgnoreCase(TYPE_RESPONSE)) {
                    if (payload.getString(KEY_RETURN_VALUE).equalsIgnoreCase("true")) {
                        Logger.v(TAG, "onWSMessage [Launch App] : app = " + appId + " launched successfully");
                        complete(true, true);
                        result = ParseResult.SUCCESS;
                    } else {
                        complete(false, false);
                        result = ParseResult.FAILURE;
                    }
                } else {
                    result = ParseResult.IGNORE;
                }
            } catch (JSONException e) {
                // A reply that lacks payload, type or returnValue ends here as FAILURE, and
                // complete is not called for it.
                result = ParseResult.FAILURE;
            }
        }

        return result;
    }
}
