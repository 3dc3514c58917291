/*
 * JSON request that asks for WoL mode to be enabled. buildBody adds a setWolMode command whose
 * parameter array holds one object with enabled set to true. The callback gets TRUE only when the
 * response has a result and no error. Nothing is reported once the request is cancelled.
 */
package tv.belsario.repackaged;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class WolModeRequest extends JsonRequest {
    private final String logTag = "k4";

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] content) {
        super.onSuccess(statusCode, headers, content);
        if (!cancelled) {
            // The error key is checked first, so a body holding both error and result yields
            // FALSE.
            if (this.response.has("error")) {
                Logger.v(logTag, "onSuccess: Got error");
                callback.onSuccess(Boolean.FALSE);
            } else if (this.response.has("result")) {
                callback.onSuccess(Boolean.TRUE);
            } else {
                Logger.v(logTag, "onSuccess: unknown error!");
                callback.onSuccess(Boolean.FALSE);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                          Throwable e) {
        super.onFailure(statusCode, headers, errorResponse, e);
        if (!cancelled) {
            // Transport failures go to fail rather than to onSuccess(FALSE).
            fail(e);
        }
    }

    @Override
    protected JSONObject buildBody() {
        JSONObject params = null;
        try {
            params = super.buildBody();
            // When already cancelled, the body from the superclass is returned without the
            // command.
            if (!cancelled) {
                // Params for setting WoL mode
                JSONObject wolModeObject = new JSONObject();
                wolModeObject.put("enabled", true);
                JSONArray wolModeArray = new JSONArray();
                // put(0, ...) sets index 0 of the empty array, giving a one-element list.
                wolModeArray.put(0, wolModeObject);

                // Build the request body
                params = buildCommand(params,
                        "setWolMode", wolModeArray);
            }
        } catch (JSONException e) {
            Logger.w(logTag, "JSONException = " + e.toString());
            fail(e);
            // Returns null after a JSON error, which has already been reported through
            // fail.
            params = null;
        }
        return params;
    }
}
