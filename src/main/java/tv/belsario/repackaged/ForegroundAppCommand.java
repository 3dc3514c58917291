/*
 * Asks an LG webOS TV over its SSAP websocket for the foreground application and reports that
 * app's id. buildRequest adds the request type and the SSAP uri to the base request. Once the base
 * parse succeeds, parseResponse completes with the reported appId, or with "NONE" as a failure
 * when returnValue is not "true". A message whose type is not "response" is ignored so that a
 * later one can complete the command.
 */
package tv.belsario.repackaged;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Checks for foreground app on LG TV
 */
public class ForegroundAppCommand extends WebSocketCommand<String> {

    public static final String TAG = "s5";
    private String appId = "NONE";

    public ForegroundAppCommand(ICommandCallback<String> callback) {
        super(callback);
    }

    // --------------------------------------------------------------------
    // WebSocketCommand
    // --------------------------------------------------------------------

    public JSONObject buildRequest () {
        JSONObject command = super.buildRequest();

        JSONObject payload = new JSONObject();
        JSONObject params = new JSONObject();

        try {

            command.put("type", "request");
            command.put("uri", "ssap://com.webos.applicationManager/getForegroundAppInfo");

        } catch (JSONException e) {
            // On a JSON error the failure goes through fail, and null is returned in place of a
            // request.
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            command = null;
        }
        return command;
    }

    public ParseResult parseResponse(JSONObject obj) {
        ParseResult pr = super.parseResponse(obj);

        if (pr == ParseResult.SUCCESS) {
            try {

                JSONObject payload = obj.getJSONObject("payload");

                String type = obj.getString("type");
                if (type.equalsIgnoreCase("response")){
                    // Android's JSONObject.getString turns a boolean true into the text "true", so
                    // both the boolean and the string form pass this check.
                    String returnValue = payload.getString("returnValue");
                    if (returnValue.equalsIgnoreCase("true")){
                        // A missing appId makes getString throw, which sends control to the catch
                        // and returns FAILURE.
                        String appId = payload.getString("appId");
                        if (appId != null) {
                            Logger.v(TAG, "appid = " + appId);
                            complete(true, appId);
                            return ParseResult.SUCCESS;
                        }
                    }

                    complete(false, "NONE");
                    pr = ParseResult.FAILURE;
                } else {
                    // A non-response message leaves the command open for a later message.
                    pr = ParseResult.IGNORE;
                }

            } catch (JSONException e) {
                pr = ParseResult.FAILURE;
            }
        }
        return pr;
    }

    public String getAppId() {
        return appId;
    }

}
