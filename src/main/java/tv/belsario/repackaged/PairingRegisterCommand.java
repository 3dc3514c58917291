/*
 * Sends a pairing registration request that authenticates with the pairing code and reports the
 * result as a boolean. buildHeaders puts the code into a Basic Authorization header with an empty
 * user name. buildBody wraps a client-info object and a one-entry settings array into an
 * actRegister command. A success carrying a Set-Cookie header stores the extracted auth cookie and
 * reports true, while a success without one reports false. A 401 failure whose JSON error code is
 * also 401 reports false instead of failing, and other error codes or unparsable JSON fail the
 * command.
 */
package tv.belsario.repackaged;

import android.util.Base64;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class PairingRegisterCommand extends JsonRequest {

    private final String TAG = "j2";

    private String pairingCode;

    public PairingRegisterCommand(String pairingCode) {
        super();
        this.pairingCode = pairingCode;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        Logger.v(TAG, "Got success response");
        super.onSuccess(statusCode, headers, responseBody);
        // Nothing is reported once the command is cancelled, or when the response has no headers
        // at all.
        if (!cancelled && headers != null) {
            for (Header header : headers) {
                Logger.v(TAG, "header name=" + header.getName() + " value=" + header.getValue());
                // Header names are matched case-insensitively. The first Set-Cookie header found
                // ends the loop.
                if (header.getName().equalsIgnoreCase("Set-Cookie")) {
                    authCookie = extractCookie(header.getValue());
                    Logger.v(TAG, "onSuccess: found AuthCookie =" + authCookie);
                    callback.onSuccess(true);
                    return;
                }
            }
            // Headers were present but none set a cookie, so the result is false.
            callback.onSuccess(false);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        if (!cancelled) {
            // Only a 401 with a response body is examined in this method.
            if (statusCode == 401 && responseText != null) {
                try {
                    JSONObject response = new JSONObject(responseText);
                    Logger.v(TAG, "Error =" + responseText);
                    int transactionReply = response.getInt("id");
                    // A mismatched id calls fail, but processing continues, so the error code
                    // below is still read.
                    if (transactionId != transactionReply) {
                        Logger.v(TAG, "Not our transaction ID!");
                        fail(new Exception("Wrong ID"));
                    } else {
                        Logger.v(TAG, "Found my transaction ID!");
                    }
                    JSONArray errorArray = response.getJSONArray("error");
                    int errorCode = errorArray.getInt(0);
                    // An error code of 401 in the body is reported as a false result, not as a
                    // failure.
                    if (401 == errorCode) {
                        Logger.v(TAG, "Found error code 401!");
                        callback.onSuccess(false);
                        return;
                    } else {
                        Logger.v(TAG, "Didn't find error code 401 but got error=" + errorCode);
                        String errMsg = "Unkown Error Code " + errorCode;
                        fail(new Exception(errMsg));
                    }
                } catch (JSONException e) {
                    fail(e);
                }
            }
        }
    }

    @Override
    protected HashMap<String, String> buildHeaders() {
        // Example: code 1234 encodes ":1234", which is an empty user name with the code as the
        // password.
        String base64 = Base64.encodeToString((":" + pairingCode).getBytes(), Base64.NO_WRAP);
        String authHeader = "Basic " + base64;
        Logger.v(TAG, "Built pairing authorization header");
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", authHeader);
        return headers;
    }

    @Override
    protected JSONObject buildBody() {
        try {
            JSONObject body = super.buildBody();
            // A cancelled command returns the base body unchanged.
            if (!cancelled) {
                JSONObject clientInfo = new JSONObject();
                clientInfo.put("clientid","Belsario Remote");
                clientInfo.put("nickname","Belsario Remote");
                clientInfo.put("level", "private");

                JSONArray settings = new JSONArray();
                JSONObject wolSetting = new JSONObject();
                wolSetting.put("function", "WOL");
                wolSetting.put("value", "no");
                // The settings array holds a single entry that sets the WOL function to no.
                settings.put(0, wolSetting);

                JSONArray params = new JSONArray();

                params.put(0, clientInfo);
                params.put(1, settings);

                body = buildCommand(body, "actRegister", params);

            }
            return body;
        } catch (JSONException e) {
            Logger.w(TAG, "JSONException = " + e.toString());
            fail(e);
            // Returning null after fail leaves the caller with no body to send.
            return null;
        }
    }
}
