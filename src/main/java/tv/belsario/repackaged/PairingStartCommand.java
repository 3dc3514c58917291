/*
 * Starts pairing with a device by sending this device's id and name in a JSON PUT to the device's
 * /pairing/start endpoint, and returns the pairing request token from the reply. A positive token
 * from a 200 reply is passed to the callback, and every other successful reply yields 0. Bad
 * arguments, JSON build errors, non-object bodies and transport failures each report a
 * BelsarioError.
 */
package tv.belsario.repackaged;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/***
 * Command for starting pairing
 */
public class PairingStartCommand extends HttpsUrlCommand<Integer> {

	public PairingStartCommand(ScreenDeviceConfig config, ServiceInstance device, String baseUrl) {
		super(config, device, baseUrl);
	}

	@Override
	protected void action(final ICommandCallback<Integer> callback) {
		// Unlike the confirm step, no other fields are checked; only the inherited isInvalid test
		// guards the request.
		if (isInvalid()) {
			callback.onFailure(BelsarioError.newError("BAD_ARGS", "Smartcast arguments are invalid."));
			return;
		}

		Map<String,String> headers = new HashMap<String,String>();
		headers.put("Accept", "*/*");
		String urlString = getUrl() + "/pairing/start";

		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("DEVICE_ID", IDUtils.getMyDeviceID());
			json.put("DEVICE_NAME", IDUtils.getMyDeviceName());
		} catch (JSONException e) {
			callback.onFailure(BelsarioError.newError("JSON_ERROR", "Smartcast error creating JSON params."));
			return;
		}

		Logger.v(LOG_TAG, "Start pairing URL = " + urlString);
		Logger.v(LOG_TAG, "Start pairing JSON = " + json.toString());

		AsyncHttp httpClient = AsyncHttp.getInstance();
		httpClient.putJSON(urlString, headers, json, new AsyncJSONHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Logger.v(PairingStartCommand.this.LOG_TAG, "Got success with statuscode = " + statusCode);
				Logger.v(PairingStartCommand.this.LOG_TAG, "Got success with json object = " + ((response != null) ? response.toString() : "NULL"));
				
				// For example, a 200 reply that parses to 5 reports 5, while a parsed 0 or
				// negative value, or any status other than 200, reports 0. That 0 is the value
				// PairingConfirmCommand rejects as a missing pairingRequestToken.
				if (statusCode == 200) {
					PairingResponseParser parser = new PairingResponseParser();
					int token = parser.parsePairingToken(response);
					if (token > 0) {
						callback.onSuccess(token);
						return;
					}
				}
				// No valid pairing token was parsed; report 0
				callback.onSuccess(0);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				// Array or string bodies fail with COMMAND_FAILED even though the HTTP exchange
				// succeeded.
				callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got Json array"));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got string"));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
				String message = "SmartCast pairing start error";
				// When a throwable is present, its localized message replaces the default text;
				// all three failure handlers apply this rule.
				if (t != null) {
					message = t.getLocalizedMessage();
				}
				callback.onFailure(BelsarioError.newError("COMMAND_FAILED", message));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray errorResponse) {
				String message = "SmartCast pairing start error";
				if (t != null) {
					message = t.getLocalizedMessage();
				}
				callback.onFailure(BelsarioError.newError("COMMAND_FAILED", message));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
				String message = "SmartCast pairing start error";
				if (t != null) {
					message = t.getLocalizedMessage();
				}
				callback.onFailure(BelsarioError.newError("COMMAND_FAILED", message));
			}
		}, true);
	}
}
