/*
 * WebSocket command that tags each request with a numeric id and matches replies against it. Each
 * instance takes the next value of a counter shared by all instances, and buildRequest writes it
 * as a string under "id". handleResponse refines a successful base parse. Error replies are judged
 * by their id, and payload replies succeed when their id matches or id checks are off, and are
 * ignored otherwise. A reply with neither an error type nor a payload fails. parseResponse uses
 * the checked mode and reports failures to the callback.
 */
package tv.belsario.repackaged;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class WebSocketCommand<T> extends WsCommand<T> {

    public static final String TAG4 = "if";

    public static final String KEY_TYPE = "type";
    public static final String KEY_ERROR = "error";

    public static final String TYPE_RESPONSE = "response";
    public static final String TYPE_REGISTERED = "registered";
    public static final String TYPE_HELLO = "hello";

    public static final String KEY_ID = "id";
    public static final String KEY_PAYLOAD = "payload";
    public static final String KEY_PAIRING_TYPE = "pairingType";
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_APPS = "apps";
    public static final String KEY_SOCKET_PATH = "socketPath";
    public static final String KEY_PIN = "PIN";
    public static final String KEY_DEVICE_OS_VERSION = "deviceOSVersion";
    public static final String KEY_RETURN_VALUE = "returnValue";
    public static final String KEY_CLIENT_KEY = "client-key";

    /**
     * Shared by all instances. Ids start at 1, and each constructor takes the current value before
     * incrementing it.
     */
    private static long nextMessageId = 1;

    private long messageId;

    public WebSocketCommand(ICommandCallback<T> callback) {
        super(callback);
        messageId = nextMessageId++;
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject request = super.buildRequest();

        try {
            // The id is sent as a string, which matches the string comparison used on replies.
            request.put(KEY_ID, String.valueOf(messageId));
        } catch (JSONException e) {
            Logger.e(TAG4, e.getLocalizedMessage());
        }

        return request;
    }

    @Override
    public ParseResult parseResponse(JSONObject response) {
        return handleResponse(false, true, response);
    }

    /**
     * ignoreMsgId accepts replies whatever their id. sendFailure decides whether failures also go
     * through fail or are only returned.
     */
    public ParseResult handleResponse(boolean ignoreMsgId, boolean sendFailure, JSONObject response) {

        ParseResult result = super.parseResponse(response);

        Logger.v(TAG4, "Received response " + response);

        // Results other than SUCCESS from the base parse are returned unchanged.
        if (result == ParseResult.SUCCESS) {

            String msgType = response.optString(KEY_TYPE);
            // Error-type replies fail this command unless they carry another command's id,
            // in which case they are IGNORE.
            if (!TextUtils.isEmpty(msgType) && msgType.equalsIgnoreCase(KEY_ERROR)) {
                String errId = response.optString(KEY_ID);
                // Example: command 5 receiving an error with id "7" returns IGNORE. An error with
                // no id, or with id "5", fails this command.
                if (!ignoreMsgId && !TextUtils.isEmpty(errId) && !errId.equalsIgnoreCase(String.valueOf(messageId))) {
                    return ParseResult.IGNORE;
                }
                String errMsg = response.optString(KEY_ERROR);
                BelsarioError error = BelsarioError.newError("WEB_SOCKET_ERROR", errMsg);
                if (sendFailure) fail(error);
                result = ParseResult.FAILURE;
            }
            else {
                JSONObject payloadObj = response.optJSONObject(KEY_PAYLOAD);
                if (payloadObj != null) {
                    String msgId = response.optString(KEY_ID);
                    if (ignoreMsgId) {
                        result = ParseResult.SUCCESS;
                    } else {
                        // Ids are compared as strings, ignoring case. When checking is on, a reply
                        // without an id is ignored.
                        if (!TextUtils.isEmpty(msgId) && msgId.equalsIgnoreCase(String.valueOf(messageId))) {
                            Logger.v(TAG4, String.format(Locale.US, "Msg ID = %s myID = %s", msgId, String.valueOf(messageId)));
                            result = ParseResult.SUCCESS;
                        } else {
                            result = ParseResult.IGNORE;
                        }
                    }
                } else {
                    // A non-error reply without a payload object counts as a failure regardless of
                    // its id.
                    BelsarioError error = BelsarioError.newError("WEB_SOCKET_ERROR", "Payload not found");
                    if (sendFailure) fail(error);
                    result = ParseResult.FAILURE;
                }
            }
        }

        return result;
    }
}
