/*
 * Completes pairing with a device by sending a pin and a pairing request token in a JSON PUT to
 * the device's /pairing/pair endpoint. A 200 reply with an auth token stores that token for the
 * device and reports true, and any other successful reply reports false. Bad arguments, JSON build
 * errors, non-object bodies and transport failures each report a BelsarioError.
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

/**
 * Command for confirming pairing
 */
public class PairingConfirmCommand extends HttpsUrlCommand<Boolean> {
	private String pin = null;
	/**
	 * This field is public and set by the caller after construction. The default 0 makes action
	 * fail, so it must be assigned before the command runs.
	 */
	public int pairingRequestToken = 0;

	public PairingConfirmCommand(ScreenDeviceConfig config, ServiceInstance device, String baseUrl, String pin) {
		super(config, device, baseUrl);
		this.pin = pin;
	}

	@Override
	protected void action(final ICommandCallback<Boolean> callback) {
		if (isInvalid()) {
			Logger.w(LOG_TAG, "Invalid args");
			callback.onFailure(BelsarioError.newError("BAD_ARGS", "Smartcast arguments are invalid."));
			return;
		}

		// This check runs after isInvalid, so bad base arguments report BAD_ARGS even when the pin
		// or token is also missing.
		if (this.pin == null || this.pairingRequestToken == 0) {
			Logger.w(LOG_TAG, "Invalid pin or token");
			callback.onFailure(BelsarioError.newError(
					"GENERIC_ERROR",
					"No pin or pairing request token"));
			return;
		}

		Map<String,String> headers = new HashMap<String,String>();
		headers.put("Accept", "*/*");

		String urlString = getUrl() + "/pairing/pair";

		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("DEVICE_ID", IDUtils.getMyDeviceID());
			json.put("CHALLENGE_TYPE", 1);
			json.put("RESPONSE_VALUE", pin);
			json.put("PAIRING_REQ_TOKEN", pairingRequestToken);

		} catch (JSONException e) {
			callback.onFailure(BelsarioError.newError("JSON_ERROR", "Smartcast error creating JSON params."));
			return;
		}

		Logger.v(LOG_TAG, "Confirm pairing URL = " + urlString);
		Logger.v(LOG_TAG, "Confirm pairing JSON = " + json.toString());

		AsyncHttp httpClient = AsyncHttp.getInstance();
		httpClient.putJSON(urlString, headers, json, new AsyncJSONHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Logger.v(PairingConfirmCommand.this.LOG_TAG, "Got success with statuscode = " + statusCode);
				Logger.v(PairingConfirmCommand.this.LOG_TAG, "Got success with json object = " + ((response != null) ? response.toString() : "NULL"));
				
				// Only status 200 is parsed. A 204 success, or a 200 whose body yields no auth
				// token, falls through to onSuccess(false) rather than to a failure.
				if (statusCode == 200) {
					PairingResponseParser parser = new PairingResponseParser();
					String authToken = parser.parseAuthToken(response);
					if (authToken != null) {
						// The token is stored under the device's serviceUuid before the caller is
						// told true.
						BelsarioStorage.setSmartcastAuth(device.serviceUuid, authToken);
						callback.onSuccess(true);
						return;
					}
				}
				// No auth token was parsed; report false
				Logger.w(PairingConfirmCommand.this.LOG_TAG, "Returning success with FALSE");
				callback.onSuccess(false);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				// A JSON array or plain string body counts as a failure even though the HTTP
				// exchange succeeded.
				callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got Json array"));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got string"));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
				String message = "SmartCast pairing pair error";
				// When a throwable exists, its localized message replaces the default text; all
				// three failure handlers follow this rule and report COMMAND_FAILED.
				if (t != null) {
					message = t.getLocalizedMessage();
				}
				callback.onFailure(BelsarioError.newError("COMMAND_FAILED", message));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray errorResponse) {
				String message = "SmartCast pairing pair error";
				if (t != null) {
					message = t.getLocalizedMessage();
				}
				callback.onFailure(BelsarioError.newError("COMMAND_FAILED", message));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
				String message = "SmartCast pairing pair error";
				if (t != null) {
					message = t.getLocalizedMessage();
				}
				callback.onFailure(BelsarioError.newError("COMMAND_FAILED", message));
			}
		}, true);
	}
}
