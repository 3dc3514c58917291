/*
 * Builds and interprets the WebSocket register exchange for PIN pairing. buildRequest adds to the
 * base request a register type, PIN pairing, a client key saved for serviceId when there is one,
 * and a fixed permission manifest. parseResponse first lets the base class classify the reply,
 * then decides whether pairing is waiting for a PIN, already registered, or failed. A registered
 * reply saves the returned client key under serviceId, so the next buildRequest sends it.
 * setServiceId must be called before buildRequest for the saved key to be used.
 */
package tv.belsario.repackaged;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Pairing command
 */

public class PairingCommand extends WebSocketCommand<Boolean> {

    public static final String TAG = "q1";

    /**
     * While null, no saved key is read or written, so every request goes out without a client key.
     */
    private String serviceId = null;

    public PairingCommand(ICommandCallback<Boolean> callback) {
        super(callback);
    }

    @Override
    public JSONObject buildRequest() {
        // The register fields are added on top of what the base request already holds.
        JSONObject jsonObject = super.buildRequest();

        JSONObject payload = new JSONObject();
        JSONObject manifest = new JSONObject();
        JSONArray permissions = new JSONArray();

        try {
            jsonObject.put("type", "register");

            payload.put("pairingType", "PIN");

            if (serviceId != null) {
                Logger.v(TAG,"Looking for saved client key for serviceID=" + serviceId);
                String webosPin = BelsarioStorage.getWebosPin(serviceId);
                // "NONE" from storage means no key is saved, so the payload goes without
                // client-key.
                if (!webosPin.equalsIgnoreCase("NONE")) {
                    Logger.v(TAG,"Found saved client key =" + webosPin);
                    payload.put("client-key", webosPin);
                } else {
                    Logger.v(TAG,"Did not find client key =" + webosPin);
                }
            }

            manifest.put("manifestVersion", "1");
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
            jsonObject.put("payload", payload);
        } catch (JSONException jse) {
            // On a JSON error the command is failed and null is returned instead of a request.
            fail(BelsarioError.newError("GENERIC_ERROR", jse.getLocalizedMessage()));
            return null;
        }

        return jsonObject;
    }

    @Override
    public ParseResult parseResponse(JSONObject jsonObject) {
        // The base class classifies the reply first; this method refines only the FAILURE and
        // SUCCESS outcomes.
        ParseResult parseResult = super.handleResponse(false, false, jsonObject);

        Logger.v(TAG, "In handleJSONResponse " + jsonObject.toString());

        if (parseResult == ParseResult.IGNORE) {
            return ParseResult.IGNORE;
        } else if (parseResult == ParseResult.FAILURE) {
            try {
                String error = jsonObject.getString("error");
                // A 409 "register already in progress" is treated as success, with complete(false,
                // false), the same as the PIN response.
                if (error != null && error.equalsIgnoreCase("409 register already in progress")) {
                    Logger.v(TAG, "Registration already in progress!");
                    complete(false, false);
                    return ParseResult.SUCCESS;
                } else if (error != null && error.equalsIgnoreCase("403 User denied access")) {
                    Logger.v(TAG, "Ignoring redundant message = " + error);
                    // A 403 denial is ignored here rather than failing the command.
                    return ParseResult.IGNORE;
                } else {
                    Logger.v(TAG, "Got unknown error during confirm pairing");
                    fail(BelsarioError.newError("COMMAND_FAILED", "Unknown error during confirm pairing"));
                    return ParseResult.FAILURE;
                }
            } catch (JSONException jse) {
                // A failure reply with no readable "error" field fails the command.
                fail(BelsarioError.newError("COMMAND_FAILED", jse.getLocalizedMessage()));
                return ParseResult.FAILURE;
            }
        } else if (parseResult == ParseResult.SUCCESS) {
            try {
                JSONObject payload = jsonObject.getJSONObject("payload");
                // Type "response" with returnValue "true" and pairingType "PIN" completes with
                // (false, false); a "registered" reply completes with (true, true).
                if (jsonObject.getString("type").equalsIgnoreCase("response") &&
                        payload.getString("returnValue").equalsIgnoreCase("true") &&
                        payload.getString("pairingType").equalsIgnoreCase("PIN")) {
                    Logger.v(TAG, "Got pairing response with pairingType = pin");
                    complete(false, false);
                    return ParseResult.SUCCESS;
                } else if (jsonObject.getString("type").equalsIgnoreCase("registered")) {
                    String clientKey = payload.getString("client-key");
                    if (serviceId != null) {
                        // Saving the key lets the next buildRequest for this serviceId include it
                        // as client-key.
                        BelsarioStorage.setWebosPin(serviceId, clientKey);
                    }
                    Logger.v(TAG,"Already paired; saving client-key = " + clientKey);
                    complete(true, true);
                    return ParseResult.SUCCESS;
                }
                // Any other successful reply is ignored, so the command keeps waiting.
                return ParseResult.IGNORE;
            } catch (JSONException jse) {
                // A successful reply missing payload, type, returnValue or pairingType is reported
                // as FAILURE.
                return ParseResult.FAILURE;
            }
        }

        return parseResult;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

}
