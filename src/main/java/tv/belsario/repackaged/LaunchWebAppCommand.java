/*
 * Extends SmartCastEventCommand and adds to the base request the WEB_APP_START_EVENT method and a
 * params object holding the URL and any arguments. parseResponse reads RESULT_KEY only after the
 * base parse returns SUCCESS, then calls complete with true or false depending on that text.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Starts a web app on a Samsung MSF device over its control channel and reports through the
 * callback whether the device answered "true". The launch arguments go under params.args.
 */
public class LaunchWebAppCommand extends SmartCastEventCommand<Boolean> {

    public static final String TAG = "LaunchWebAppCommand";
    private String webAppUrl;
    private HashMap<String, String> args;

    public LaunchWebAppCommand(String webAppUrl, HashMap<String, String> args,
                               ICommandCallback<Boolean> callback) {
        super(callback);
        this.webAppUrl = webAppUrl;
        this.args = args;
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject request = super.buildRequest();

        JSONObject params = new JSONObject();
        try {
            // A JSONException from any put fails the command with GENERIC_ERROR and returns null
            // instead of a request.
            request.put(METHOD_KEY, WEB_APP_START_EVENT);
            params.put("url", webAppUrl);

            // With null args, params holds only url. Each map entry becomes a string member, so
            // {"id":"7"} gives params.args.id = "7".
            if (args != null) {
                JSONObject argsJson = new JSONObject();
                for (String key : args.keySet()) {
                    argsJson.put(key, args.get(key));
                }
                params.put("args", argsJson);
            }
            request.put("params", params);
            Logger.v(TAG, "buildRequest() - " + request.toString());
            return request;
        } catch (JSONException e) {
            this.fail(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
            return null;
        }
    }

    @Override
    public ParseResult parseResponse(JSONObject jsonObject) {
        ParseResult result = super.parseResponse(jsonObject);

        if (result == ParseResult.SUCCESS) {
            try {
                // getString throws when RESULT_KEY is missing. That path returns FAILURE without
                // calling complete.
                String sResult = jsonObject.getString(RESULT_KEY);
                if (sResult.equalsIgnoreCase("true")) {
                    Logger.v(TAG, "Launched web app successfully = " + webAppUrl);
                    complete(true, true);
                    return ParseResult.SUCCESS;
                }
                // Any other result text, such as "false", completes with false and returns
                // FAILURE.
                complete(false, false);
                return ParseResult.FAILURE;
            } catch (JSONException e) {
                return ParseResult.FAILURE;
            }
        }
        // A base result other than SUCCESS is returned unchanged, and the result key is never
        // read.
        return result;
    }
}
