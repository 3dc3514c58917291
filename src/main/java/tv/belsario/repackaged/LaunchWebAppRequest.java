/*
 * Builds and interprets an ms.application.start request for a web app. The request names the app
 * id and, when app data is given, packs that map into a JSON string. The response's result field
 * then decides whether the callback gets true or false.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchWebAppRequest extends SmartCastEventCommand<Boolean> {

    public static final String TAG = "d7";
    private String appId;
    private HashMap<String, String> appData;

    public LaunchWebAppRequest(String appId, HashMap<String, String> appData,
                               ICommandCallback<Boolean> callback) {
        super(callback);
        this.appId = appId;
        this.appData = appData;
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject request = super.buildRequest();

        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject appDataInfo = new JSONObject();
        try {
            // The app data map is sent as a JSON string under params.data.id
            request.put("method", "ms.application.start");
            params.put("id",appId);

            // With null appData, params carries only id and no data object is sent. Example:
            // appData {a=1} gives params.data.id the string {"a":"1"}.
            if(appData != null ) {
                for (String key : appData.keySet()) {
                    appDataInfo.put(key, appData.get(key));
                }
                data.put("id", appDataInfo.toString());
                params.put("data", data);
            }
            request.put("params", params);
            Logger.v(TAG, "getRequest() - " + request.toString());
            return request;
        } catch (JSONException e) {
            // On a JSON error the command is failed and null is returned instead of a request.
            this.fail(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
            return null;
        }
    }

    @Override
    public ParseResult parseResponse(JSONObject jsonObject) {

        ParseResult result = super.parseResponse(jsonObject);
        Logger.v(TAG, "handleJSONRequest() - " + jsonObject.toString());

        // Only a SUCCESS from the base class is inspected further; any other result is passed
        // through unchanged.
        if (result == ParseResult.SUCCESS) {

            try {
                String sResult = jsonObject.getString("result");

                // Matching ignores case. Any value other than true completes with false and
                // returns FAILURE; a missing result field returns FAILURE without completing.
                if (sResult.equalsIgnoreCase("true")) {
                    Logger.v(TAG, "Launched web app successfully = " + appId);
                    complete(true, true);
                } else {
                    this.complete(false, false);
                    return ParseResult.FAILURE;
                }

                return ParseResult.SUCCESS;

            } catch (JSONException e) {

                return ParseResult.FAILURE;
            }

        }
        return result;
    }
}
