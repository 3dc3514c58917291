/*
 * Sends a webOS request to start a web app and reports through the callback whether the device
 * launched it. buildRequest extends the base WebSocket request with the type "request", the
 * launchWebApp URI and a payload of webAppId plus optional urlParams. parseResponse runs the base
 * check first, and only then reads the reply's type and returnValue and completes the command with
 * true or false. A JSON error while building fails the callback, while a JSON error while parsing
 * only returns FAILURE.
 */
package tv.belsario.repackaged;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Command to launch a web app on the device.
 */

public class WebOsLaunchWebAppCommand extends WebSocketCommand<Boolean> {

    /**
     * TAG8 is used only as the tag of this class's launch log line.
     */
    public static final String TAG8 = "i7";

    private String appId;
    /**
     * May be null. Keys and values are copied into the request as given.
     */
    private HashMap<String, String> urlParams;

    public WebOsLaunchWebAppCommand(String appId, HashMap<String, String> urlParams,
                             ICommandCallback<Boolean> callback)
    {
        super(callback);

        this.appId = appId;
        this.urlParams = urlParams;
    }

    @Override
    public JSONObject buildRequest() {
        // The base request already carries this command's message id, which the base parseResponse
        // matches against the reply's id.
        JSONObject request = super.buildRequest();

        JSONObject payload = new JSONObject();
        JSONObject innerPayload = new JSONObject();
        try {

            request.put(KEY_TYPE, "request");
            request.put("uri", "ssap://webapp/launchWebApp");
            payload.put("webAppId", appId);

            // urlParams is optional; when null the payload has no urlParams key at all rather than
            // an empty object.
            if (urlParams != null) {
                // For urlParams {"a":"1","b":"2"} the payload becomes
                // {"webAppId":appId,"urlParams":{"a":"1","b":"2"}}. HashMap iteration gives the
                // keys in no fixed order.
                Iterator it = urlParams.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String value = urlParams.get(key);
                    innerPayload.put(key, value);
                }
                payload.put("urlParams", innerPayload);
            }

            request.put(KEY_PAYLOAD, payload);

        } catch (JSONException e) {
            // On a JSON error the callback is failed and null is returned, so callers must handle
            // a null request.
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            request = null;
        }

        return request;
    }

    @Override
    public ParseResult parseResponse(JSONObject response) {

        // Only a reply that carries this command's id and a payload object gets past the base
        // check to the returnValue test.
        ParseResult result = super.parseResponse(response);
        if (result == ParseResult.SUCCESS) {
            try {
                JSONObject payload = response.getJSONObject(KEY_PAYLOAD);
                String msgType = response.getString(KEY_TYPE);
                if (msgType.equalsIgnoreCase(TYPE_RESPONSE)) {
                    String returnValue = payload.getString(KEY_RETURN_VALUE);
                    // Compared case-insensitively with "true"; any other value, including "false",
                    // completes the command as failed.
                    if (returnValue.equalsIgnoreCase("true")) {
                        Logger.v(TAG8, "onWSMessage [Start App] : app = " + appId + " launched successfully");
                        complete(true, true);
                        result = ParseResult.SUCCESS;
                    } else {
                        complete(false, false);
                        result = ParseResult.FAILURE;
                    }
                } else {
                    // Messages of other types are ignored, so the command keeps waiting for its
                    // response.
                    result = ParseResult.IGNORE;
                }
            } catch (JSONException e) {
                // A reply that lacks payload, type or returnValue ends here as FAILURE without
                // complete being called, so this method sends no result to the callback.
                result = ParseResult.FAILURE;
            }
        }

        return result;
    }
}
