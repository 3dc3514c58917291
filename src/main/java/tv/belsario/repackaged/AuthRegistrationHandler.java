/*
 * Sends a registration command and reports whether the device accepted this client without asking
 * for more authorisation. While not yet authenticated, buildBody wraps a client description and a
 * WOL option into an "actRegister" command. A successful response with a Set-Cookie header stores
 * the cookie and reports TRUE. A 401 response is checked for this request's transaction ID and for
 * error code 401, then reported as FALSE. Both response paths first pass the raw response to the
 * parent, and once authenticated is true the handler adds nothing to the body and ignores
 * responses.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class AuthRegistrationHandler extends JsonRequest {
    private final String logTag = "r1";

    public AuthRegistrationHandler() {
        super();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Save the response data
        super.onSuccess(statusCode, headers, responseBody);
        // Only the first Set-Cookie header triggers the callback; a response without one reports
        // nothing from here.
        if (authenticated == false) {
            String cookieHeader = "Set-Cookie";
            if (headers != null) {
                for (Header header : headers) {
                    Logger.v(logTag, "header name="
                            + header.getName() + " value=" + header.getValue());
                    if (header.getName().equalsIgnoreCase(cookieHeader)) {
                        this.authCookie = extractCookie(header.getValue());
                        Logger.v(logTag, "onSuccess: found AuthCookie ="
                                + this.authCookie);
                        callback.onSuccess(Boolean.TRUE);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);

        if (authenticated == false) {
            // responseText is read after super.onFailure, so the parent call has to run first.
            if ((statusCode == 401) && (this.responseText != null)) {
                try {
                    JSONObject jsonResponse = new JSONObject(this.responseText);

                    Logger.v(logTag, "Error =" + this.responseText); //$NON-NLS$
                    int rxId = jsonResponse.getInt("id"); //$NON-NLS$
                    // The JSON body echoes a transaction number in its id field, and it must equal
                    // this request's transactionId for the reply to belong to this request.
                    if (this.transactionId != rxId) {
                        Logger.v(logTag, "Not our transaction ID!"); //$NON-NLS$
                        fail(
                                new Exception("Wrong ID"));
                    } else {
                        Logger.v(logTag, "Found my transaction ID!"); //$NON-NLS$
                    }
                    JSONArray errorArray = jsonResponse
                            .getJSONArray("error"); //$NON-NLS$
                    // Only the first element of the error array is compared, so a body whose error
                    // array starts with 401 passes this check.
                    int errorCode = errorArray.getInt(0);
                    int myErrorCode = 401;
                    if (myErrorCode != errorCode) {
                        Logger.v(
                                logTag,
                                "Didn't find error code 401 but got error=" + errorCode); //$NON-NLS$
                        String errorMsg = "Unkown Error Code "
                                + errorCode;
                        fail(
                                new Exception(errorMsg));
                    } else {
                        Logger.v(logTag, "Found error code 401!"); //$NON-NLS$
                    }
                    // Finally mark as success
                    callback.onSuccess(Boolean.FALSE);
                } catch (JSONException e) {
                    fail(e);
                }
            }
        }
    }

    @Override
    protected HashMap<String, String> buildHeaders() {
        return getAuthHeaders();
    }

    @Override
    protected JSONObject buildBody() {
        try {
            // The parent's body is the base that buildCommand extends; when already authenticated,
            // that body is returned unchanged.
            JSONObject body = super.buildBody();
            if (this.authenticated == false) {
                JSONObject client1 = new JSONObject();
                client1.put("clientid", "Cast Remote"); //$NON-NLS$
                client1.put("nickname", "Cast Remote"); //$NON-NLS$
                client1.put("level", "private"); //$NON-NLS$

                JSONObject option1 = new JSONObject();
                option1.put("function", "WOL"); //$NON-NLS$
                option1.put("value", "no"); //$NON-NLS$

                JSONArray options = new JSONArray();
                options.put(0, option1);

                // The params array is positional: index 0 holds the client description and index 1
                // the option list, which here has a single entry setting WOL to "no".
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(0, client1);
                jsonArray.put(1, options);

                body = buildCommand(body,
                        "actRegister", jsonArray); //$NON-NLS$
            }
            return body;
        } catch (JSONException e) {
            Logger.w(logTag, "JSONException = " + e.toString());
            fail(e);
        }
        // Reached only after a JSONException, so callers get null together with the fail call.
        return null;
    }

}
