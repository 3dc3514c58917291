/*
 * Launches an app on a device by sending an HTTP PUT to getUrl() plus "/app/launch", with an AUTH
 * header and a JSON body of the form {"VALUE":{"NAME_SPACE","APP_ID","MESSAGE"}}. Invalid
 * arguments, a required but missing auth code, or a JSON build error fail the callback before
 * anything is sent. The callback gets true only for a JSON object reply with status 200 that
 * SmartCastResponseParser accepts. Other replies that reach a success handler give false, and
 * transport failures give COMMAND_FAILED.
 */
package tv.belsario.repackaged;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * SmartCastAppLaunchCommand is used to send a command to Deeplink the Belsario app on the
 * SmartCast device
 */
public class SmartCastAppLaunchCommand extends HttpsUrlCommand<Boolean> {

    /**
     * Unboxed only when no auth code is stored, so on that path it must not be null.
     */
    private Boolean requireAuth;
    /**
     * Appended after "?" exactly as given, with no encoding; for example "a=1" gives
     * ".../app/launch?a=1", and an empty string adds no query.
     */
    public String extraQuery = "";  // this string is the the "extra query params"

    public SmartCastAppLaunchCommand(
            ScreenDeviceConfig deviceConfig,
            ServiceInstance device, String smartcastTvPrefix, Boolean requireAuth) {
        super(deviceConfig, device, smartcastTvPrefix);
        this.requireAuth = requireAuth;
    }

    @Override
    protected void action(final ICommandCallback<Boolean> callback) {

        if (isInvalid()) {
            callback.onFailure(BelsarioError.newError("BAD_ARGS", "Smartcast arguments are invalid."));
            return;
        }

        String authCode = null;
        // The stored code is looked up only when the device and its serviceUuid exist; otherwise
        // the code stays null and requireAuth decides.
        if (device != null && device.serviceUuid != null) {
            authCode = BelsarioStorage.getSmartcastAuth(device.serviceUuid);
        }
        // Without a stored auth code, fail if auth is required, else fall back to a default code.
        if (authCode == null) {
            if (requireAuth) {
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No auth code"));
                return;
            } else {
                authCode = "SMARTCAST_AUTH_CODE";
            }
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "*/*");
        headers.put("AUTH", authCode);

        // Receiver namespace and app store id, with defaults when not configured
        int namespace;
        // A null or empty name gives 4; any other value must be numeric, because Integer.parseInt
        // throws NumberFormatException out of action otherwise.
        if (TextUtils.isEmpty(deviceConfig.mDialName)) {
            namespace = 4;
        } else {
            namespace = Integer.parseInt(deviceConfig.mDialName);
        }

        String appId;
        // A null or empty id gives "15"; otherwise the configured id is sent unchanged as a
        // string.
        if (TextUtils.isEmpty(deviceConfig.mAppStoreId)) {
            appId = "15";
        } else {
            appId = deviceConfig.mAppStoreId;
        }

        // The configured package name goes in the body as MESSAGE.
        String msg = deviceConfig.mPackageName;

        // Form the complete URL to the app launch command
        String url = getUrl() + "/app/launch";

        // Append any extra query params
        if (!TextUtils.isEmpty(extraQuery)) {

            url += "?" + extraQuery;
        }

        // Construct the JSON request to send all the required details to the smart TV to Deeplink to the BELSARIO app
        JSONObject params;
        JSONObject json;
        try {
            params = new JSONObject();
            params.put("NAME_SPACE", namespace);
            params.put("APP_ID", appId);
            params.put("MESSAGE", msg);

            json = new JSONObject();
            json.put("VALUE", params);
        } catch (JSONException e) {
            callback.onFailure(BelsarioError.newError("JSON_ERROR", "Smartcast error creating JSON params."));
            return;
        }

        Logger.v(LOG_TAG, "App launch URL = " + url);
        Logger.v(LOG_TAG, "App launch JSON = " + json.toString());

        // Send App Launch request
        AsyncHttp.getInstance().putJSON(url, headers, json, new AsyncJSONHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // The three failure handlers behave the same way: each uses the throwable's
                // localized message when there is one and a fixed text otherwise.
                String msg = throwable != null ? throwable.getLocalizedMessage() : "SmartCast app launch error";
                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONArray jsonArray) {
                String msg = throwable != null ? throwable.getLocalizedMessage() : "SmartCast app launch error";
                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject jsonObject) {
                String msg = throwable != null ? throwable.getLocalizedMessage() : "SmartCast app launch error";
                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                // A reply that is plain text or a JSON array does not confirm the launch, so it is
                // reported as a success with false.
                callback.onSuccess(Boolean.FALSE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONArray jsonArray) {
                callback.onSuccess(Boolean.FALSE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject jsonObject) {

                Logger.v(SmartCastAppLaunchCommand.this.LOG_TAG, "App launch success with JSON = " + jsonObject.toString());

                // Only status 200 is handed to the parser; any other status that reaches this
                // handler reports false.
                if (statusCode == 200) {
                    SmartCastResponseParser obj = new SmartCastResponseParser();
                    boolean ok = obj.isSuccess(jsonObject);

                    callback.onSuccess(ok);
                } else {
                    callback.onSuccess(Boolean.FALSE);
                }

            }
        }
        , true);

    }
}
