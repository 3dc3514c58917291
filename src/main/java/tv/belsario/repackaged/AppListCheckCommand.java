/*
 * Asks the peer over the WebSocket for its app list and reports whether the configured app id
 * appears in it. buildRequest extends the base request with a request type and the listApps URI.
 * parseResponse first lets the base class judge the message, then, for a message of type response,
 * reads the apps array from its payload and matches ids ignoring case. A match calls
 * complete(true,true); a false returnValue or no matching id calls complete(false,false) and
 * returns FAILURE.
 */
package tv.belsario.repackaged;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppListCheckCommand extends WebSocketCommand<Boolean> {
    public static final String TAG = "q5";
    private String appId;

    public AppListCheckCommand(String appId, ICommandCallback<Boolean> callback) {
        super(callback);
        this.appId = appId;
    }

    /**
     * Scans in array order and stops at the first entry whose id equals appId ignoring case, so
     * 'My.App' matches 'my.app'; a JSON error while reading an entry ends the scan and returns
     * false, because a match would already have broken out of the loop.
     */
    private boolean containsApp(JSONArray apps){
        boolean isInstalled = false;
        try {
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = (JSONObject) apps.get(i);
                if(appId.equalsIgnoreCase(app.getString("id"))) {
                    isInstalled = true;
                    break;
                }
            }
        } catch (JSONException e) {
            // ignore
        }
        return isInstalled;
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject registerRequest = super.buildRequest();
        try {
            // Header
            registerRequest.put("type", "request");
            registerRequest.put("uri", "ssap://com.webos.applicationManager/listApps");
        } catch (JSONException e) {
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            return null;
        }

        return registerRequest;
    }

    @Override
    public ParseResult parseResponse(JSONObject jsonObject) {
        ParseResult parseResult = super.parseResponse(jsonObject);
        if (parseResult == ParseResult.SUCCESS) {
            try {
                // The payload is read before the type check, so a message without a payload ends
                // in FAILURE through the catch even when its type is not response.
                JSONObject payload = jsonObject.getJSONObject("payload");
                if (jsonObject.getString("type").equalsIgnoreCase("response")) {
                    if(payload.getString("returnValue").equalsIgnoreCase("true")){
                        JSONArray apps = payload.getJSONArray("apps");
                        Logger.v(TAG, "[Get App List] " + apps.toString());
                        if(containsApp(apps)) {
                            complete(true,true);
                        } else {
                            complete(false,false);
                            return ParseResult.FAILURE;
                        }
                    } else {
                        complete(false,false);
                        return ParseResult.FAILURE;
                    }
                    return ParseResult.SUCCESS;
                }
            } catch (JSONException e) {
                return ParseResult.FAILURE;
            }
            // A message the base class accepts but whose type is not response leaves the command
            // open and returns IGNORE.
            return ParseResult.IGNORE;
        }
        // Any result other than SUCCESS from the base class is passed through unchanged, without
        // the payload being read.
        return parseResult;
    }
}
