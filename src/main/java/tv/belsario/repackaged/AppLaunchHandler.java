/*
 * Builds a JSON RPC body that calls setActiveApp with the configured app URI, then turns the reply
 * into a boolean launch outcome on the inherited callback. The superclass supplies the base RPC
 * fields, the parsed response, the failed flag and fail(). If the reply has error code 41401 or no
 * result, the outcome is false; if it has a result, it is true; transport and JSON errors go to
 * fail.
 */
package tv.belsario.repackaged;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

/**
 * Sends a setActiveApp JSON RPC and reports whether the app was launched.
 */
public class AppLaunchHandler extends JsonRequest {

    private final String TAG = "e7";

    /**
     * URI of the app that setActiveApp activates.
     */
    private String appUri;

    /**
     * Returns this, so the setter can be chained while the request is being configured.
     */
    public AppLaunchHandler setAppUri(String appUri) {
        this.appUri = appUri;
        return this;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

        super.onSuccess(statusCode, headers, responseBytes);

        // Stops here when the superclass call has already marked the request failed, so the
        // callback does not also get a launch result.
        if (failed)
            return;

        try {
            // This test runs before the result test, so a reply with error 41401 reports false
            // even if it also has a result. A non-array error value throws, and the catch sends it
            // to fail.
            if (response.has("error") && response.getJSONArray("error").getInt(0) == 41401) {
                Logger.v(TAG, "onSuccess: Got failed to launch error (41401)");
                callback.onSuccess(false);
                return;
            }

            if (response.has("result")) {
                Logger.v(TAG, "onSuccess: app launch SUCCESS!");
                callback.onSuccess(true);
                return;
            }

            Logger.v(TAG, "onSuccess: unknown error!");
            callback.onSuccess(false);
        } catch (JSONException e) {
            e.printStackTrace();
            fail(e);
        }

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] b, Throwable throwable) {
        super.onFailure(statusCode, headers, b, throwable);
        if (failed)
            return;

        fail(throwable);
    }

    @Override
    protected JSONObject buildBody() {
        // Start with the bare fundamental elements
        try {
            JSONObject rpcElements = super.buildBody();

            if (failed)
                return rpcElements;

            JSONObject setActiveApp = new JSONObject();
            // String.format turns a null appUri into the text null instead of throwing.
            setActiveApp.put("uri", String.format("%s", appUri));
            setActiveApp.put("data", "");

            JSONArray params = new JSONArray();
            params.put(0, setActiveApp);

            rpcElements = buildCommand(rpcElements, "setActiveApp", params);

            return rpcElements;
        }
        catch (JSONException excp) {

            Logger.w(TAG, "JSONException = " + excp.toString());
            fail(excp);

            return null;
        }

    }

}
