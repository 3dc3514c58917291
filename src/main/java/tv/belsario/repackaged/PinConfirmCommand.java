package tv.belsario.repackaged;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Sends the PIN entered to confirm pairing between
 * a device (phone, etc.) and the TV.
 */
public class PinConfirmCommand extends WebSocketCommand<Boolean> {

    /**
     * Log tag for this class
     */
    public static final String TAG = "i2";

    private String pin;

    public PinConfirmCommand(String pin, ICommandCallback<Boolean> callback) {
        super(callback);
        this.pin = pin;
    }

    @Override
    public JSONObject buildRequest() {
        // Builds on the base class's JSON and adds type, uri and payload to it.
        JSONObject json = super.buildRequest();
        JSONObject payload = new JSONObject();

        try {
            json.put("type", "request");
            json.put("uri", "ssap://pairing/setPin");

            payload.put("pin", pin);
            json.put("payload", payload);

            return json;
        } catch (JSONException ex) {
            // On a JSON error the command is failed and null is returned instead of a request.
            fail(BelsarioError.newError("COMMAND_FAILED", ex.getLocalizedMessage()));
        }

        return null;
    }

    /**
     * Handles parsing the JSON packets sent from the SSAP server.
     *
     * @param responseJson
     *
     * @return
     */
    @Override
    public ParseResult parseResponse(JSONObject responseJson) {
        Logger.v(TAG, "In handleJSONResponse " + responseJson.toString());

        ParseResult result = super.handleResponse(true, false, responseJson);
        // A base FAILURE is sorted by its error string, compared without regard to case. The
        // application error completes the command with false and returns SUCCESS so the queue
        // moves on. Denied access returns IGNORE and keeps the command current. Any other error
        // fails the command.
        if (result == ParseResult.FAILURE) {
            try {
                // A missing error field throws here and lands in the catch, which fails the
                // command.
                String payloadError = responseJson.getString("error");
                if ((payloadError != null) && (payloadError.equalsIgnoreCase("500 Application error"))) {
                    // In this case, we got a reply saying pairing failed
                    Logger.v(TAG, "Pin entry failed");
                    this.complete(false, false);
                    return ParseResult.SUCCESS;
                } else if ((payloadError != null) && (payloadError.equalsIgnoreCase("403 User denied access"))) {
                    Logger.v(TAG, "Ignoring redundant message - " + payloadError);
                    return ParseResult.IGNORE;
                } else {
                    Logger.v(TAG, "Got unknown error during confirm pairing");
                    fail(BelsarioError.newError("COMMAND_FAILED", "Unknown error during confirm pairing"));
                    return ParseResult.FAILURE;
                }
            } catch (JSONException ex) {
                fail(BelsarioError.newError("COMMAND_FAILED", ex.getLocalizedMessage()));
                return ParseResult.FAILURE;
            }
        } else if (result == ParseResult.SUCCESS) {
            try {
                JSONObject payload = responseJson.getJSONObject("payload");
                // The acknowledgement of the PIN alone does not finish pairing; IGNORE waits for
                // the later registered message.
                if (responseJson.getString("type").equalsIgnoreCase("response") && payload.getString("returnValue").equalsIgnoreCase("true")) {
                    Logger.v(TAG, "[Confirm Pairing] : got success response to send pin");
                    return ParseResult.IGNORE;
                } else if (responseJson.getString("type").equalsIgnoreCase("registered")) {
                    // The registered message carries the client key, which is saved under
                    // serviceId before the command completes with true.
                    String secretKey = payload.getString("client-key");
                    BelsarioStorage.setWebosPin(serviceId, secretKey);
                    Logger.v(TAG, "[Confirm Pairing] : paired successfully; saving client-key with serviceId=" + serviceId);
                    this.complete(true, true);
                    return result;
                } else {
                    // Any other type of responses are not handled by this command
                    return ParseResult.IGNORE;
                }
            } catch (JSONException ex) {
                // A malformed success reply ends the command as FAILURE without calling fail.
                return ParseResult.FAILURE;
            }
        }
        // ignore
        return result;
    }

    /**
     * Stays null unless setServiceId is called before the registered reply arrives; it is the
     * storage key for the client key.
     */
    private String serviceId = null;
    public void setServiceId(String sId) {
        serviceId = sId;
    }
}
