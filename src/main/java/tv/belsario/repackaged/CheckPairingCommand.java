/*
 * Builds a WebSocket register request and reads the replies that tell whether the TV is already
 * paired or is showing a PIN. buildRequest adds the register payload only when a usable clientKey
 * has been set beforehand. parseResponse first lets the base class classify the message, then
 * turns known errors and payload shapes into one completion or failure, and ignores anything else.
 */
package tv.belsario.repackaged;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class CheckPairingCommand extends WebSocketCommand<Boolean> {

    public static final String TAG = "tv.belsario.repackaged.fa";

    /**
     * Must be set before buildRequest. A null, empty or NONE value (in any case) leaves the
     * request as the bare base object, with no register payload.
     */
    public String clientKey;

    public CheckPairingCommand(ICommandCallback<Boolean> callback) {
        super(callback);
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject request =  super.buildRequest();

        if (clientKey != null && !clientKey.isEmpty()
                && !clientKey.equalsIgnoreCase("NONE")) {

            try {
                request.put("type", "register");
                JSONObject payload = new JSONObject();
                payload.put("client-key", clientKey);

                JSONObject manifest = new JSONObject();
                manifest.put("manifestVersion", "1");

                JSONArray permissions = new JSONArray();
                permissions.put("LAUNCH");
                permissions.put("LAUNCH_WEBAPP");
                permissions.put("APP_TO_APP");
                permissions.put("READ_INSTALLED_APPS");
                permissions.put("READ_RUNNING_APPS");
                permissions.put("CONTROL_INPUT_TEXT");
                permissions.put("CONTROL_MOUSE_AND_KEYBOARD");
                permissions.put("CONTROL_DISPLAY");
                permissions.put("CONTROL_INPUT_JOYSTICK");
                permissions.put("CONTROL_INPUT_TV");

                manifest.put("permissions", permissions);
                payload.put("manifest", manifest);
                request.put("payload", payload);

                Logger.i(TAG, "Check pairing request built");

            }
            catch (JSONException error) {
                // On a JSON error the command is failed here and null is returned, so callers must
                // treat a null request as already reported.
                fail(BelsarioError.newError("GENERIC_ERROR",
                        error.getLocalizedMessage()));
                request = null;
            }
        }

        return request;
    }

    @Override
    public ParseResult parseResponse(JSONObject response) {
        ParseResult result = super.handleResponse(false, false, response);
        if (result == ParseResult.IGNORE) {
            return result;
        }
        else if (result == ParseResult.FAILURE) {
            String error = response.optString("error");

            // A 409 means a registration is already pending, so the command completes with false
            // (not yet paired) instead of failing.
            if ("409 register already in progress".equals(error)) {
                Logger.i(TAG, "Registration already in progress!");
                complete(false, false);
                return ParseResult.SUCCESS;
            }
            else if ("403 User denied access".equals(error)) {
                // A 403 denial is treated as a repeat of an earlier message and ignored, which
                // leaves the command open.
                Logger.i(TAG, "Ignoring redundant message - " + error + "!");
                return ParseResult.IGNORE;
            }

            Logger.w(TAG, "Got unknown error during check pairing");
            fail(BelsarioError.newError("COMMAND_FAILED", "Unknown error during confirm pairing"));
            return ParseResult.FAILURE;
        }

        JSONObject payload = response.optJSONObject("payload");

        if (payload != null) {
            // Handle {"payload":{"returnValue":"true","pairingType":"PIN"},"id":"3","type":"response"}
            String responseType = response.optString("type");

            String returnValue = payload.optString("returnValue");
            String pairingType = payload.optString("pairingType");

            // All three must match, ignoring case. For example, type "response", returnValue
            // "true" and pairingType "PIN" means a PIN is on screen. That completes with false,
            // because pairing still needs confirmation.
            if ("response".equalsIgnoreCase(responseType)
                    && returnValue.equalsIgnoreCase("true")
                    && "pin".equalsIgnoreCase(pairingType)) {

                Logger.i(TAG, "Pin shown on screen");
                complete(false, false);
                return ParseResult.SUCCESS;
            }

            else if ("registered".equalsIgnoreCase(responseType)) {

                Logger.i(TAG, "Already paired");
                complete(true, true);
                return ParseResult.SUCCESS;

            }
        }

        Logger.w(TAG, "Unexpected case for response = " + response);

        // Unmatched messages are ignored rather than failed, so the command keeps waiting for a
        // later reply.
        return ParseResult.IGNORE;
    }
}
