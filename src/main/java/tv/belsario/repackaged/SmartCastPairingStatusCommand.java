/*
 * Checks whether the app is paired with a SmartCast TV and reports the answer as a boolean rather
 * than an error wherever it can. It reads the auth token stored for the device's service UUID, and
 * with no token it reports false without making any request. Otherwise it sends a GET to the
 * pairing status path with the token in the AUTH header. A JSON object with status 200 means
 * paired; a 403, or a string or array body, means not paired; any other failure ends in
 * COMMAND_FAILED.
 */
package tv.belsario.repackaged;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SmartCastPairingStatusCommand extends HttpsUrlCommand<Boolean> {

   public SmartCastPairingStatusCommand(ScreenDeviceConfig screenDeviceConfig, ServiceInstance instance,
                                        String sceneUrl) {
      super(screenDeviceConfig, instance, sceneUrl);
   }

   @Override
   protected void action(final ICommandCallback<Boolean> callback) {

      // Invalid arguments are the one case reported as BAD_ARGS, before any token lookup.
      if (isInvalid()) {
         callback.onFailure(BelsarioError.newError("BAD_ARGS", "Smartcast arguments are invalid."));
         return;
      }

      String authToken = null;

      // Without a device or service UUID no token is looked up, so the result is false.
      if (device != null && device.serviceUuid != null) {
         authToken = BelsarioStorage.getSmartcastAuth(device.serviceUuid);
      }
      if (authToken == null) {
         callback.onSuccess(false);
         return;
      }
      final String pairingStatusUrl = getUrl() + "/pairing/status";

      Logger.v(LOG_TAG, "Pairing status URL = " + pairingStatusUrl);

      Map<String, String> headers = new HashMap<>();
      headers.put("Content-Type", "application/json");
      headers.put("Accept", "*/*");
      headers.put("AUTH", authToken);

      AsyncHttp.getInstance().get(pairingStatusUrl, headers, new AsyncJSONHttpResponseHandler() {

         @Override
         public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Only exactly 200 counts as paired; any other success code with a JSON object body
            // gives false.
            boolean smartCastPairing = statusCode == 200;
            callback.onSuccess(smartCastPairing);
         }

         @Override
         public void onSuccess(int statusCode, Header[] headers, String response) {
            // A plain-text body, even with a success code, is read as not paired.
            callback.onSuccess(false);
         }

         @Override
         public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            callback.onSuccess(false);
         }

         @Override
         public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
            // A 403 means the TV is not paired with this auth token.
            if (statusCode == 403)
               callback.onSuccess(false);
            else {
               Logger.v(LOG_TAG, "Check pairing failure with statusCode = " + statusCode + " and responseString = " + responseString);
               String errorMessage = "SmartCast pairing status error";
               // The throwable's localized message replaces the default text when present, so the
               // error text is whatever the HTTP layer reported.
               if (e !=null) {
                  errorMessage = e.getLocalizedMessage();
               }
               callback.onFailure(BelsarioError.newError("COMMAND_FAILED", errorMessage));
            }
         }

         @Override
         public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            // Handled the same way as the string-body failure above: 403 means not paired, and
            // other codes are errors.
            if (statusCode == 403)
               callback.onSuccess(false);
            else {
               Logger.v(LOG_TAG, "Check pairing failure with statusCode = " + statusCode + " and JSONArray");
               String errorMessage = "SmartCast pairing status error";
               if (throwable !=null) {
                  errorMessage = throwable.getLocalizedMessage();
               }
               callback.onFailure(BelsarioError.newError("COMMAND_FAILED", errorMessage));
            }
         }

         @Override
         public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            if (statusCode == 403)
               callback.onSuccess(false);
            else {
               Logger.v(LOG_TAG, "Check pairing failure with statusCode = " + statusCode + " and JSONObject");
               String errorMessage = "SmartCast pairing status error";
               if (throwable !=null) {
                  errorMessage = throwable.getLocalizedMessage();
               }
               callback.onFailure(BelsarioError.newError("COMMAND_FAILED", errorMessage));
            }
         }

      }, true);
   }
}
