/*
 * Builds a launch command for the webOS store app with one launch param, "query", that points at
 * the given app, and leaves the request and reply handling to WebOsLaunchAppCommand.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import tv.belsario.utils.ICommandCallback;

/**
 * Opens the app store page of the app with the given app id on an LG webOS device: it
 * launches the store app with a query for that app. The callback gets true once the device
 * reports the launch.
 */
public class WebOsAppStoreLaunchCommand extends WebOsLaunchAppCommand {

    static final String APP_STORE_ID = "com.webos.app.discovery";
    static final String APP_STORE_QUERY_PREFIX = "category/GAME_APPS/";

    public WebOsAppStoreLaunchCommand(String appId, ICommandCallback<Boolean> callback) {
        super(APP_STORE_ID, storeQuery(appId), callback);
    }

    private static HashMap<String, String> storeQuery(String appId) {
        HashMap<String, String> params = new HashMap<>();
        // For appId "abc" the query is "category/GAME_APPS/abc". A null appId becomes
        // "category/GAME_APPS/null" through string concatenation.
        params.put("query", APP_STORE_QUERY_PREFIX + appId);
        return params;
    }
}
