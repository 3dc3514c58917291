/*
 * Fetches the device's IPv6 address with one asynchronous GET and reports it as a String,
 * accepting either a JSON object or plain text. A failed request and a JSON body without the
 * expected field both end as a BelsarioError through the same callback.
 */
package tv.belsario.config.controller.commands;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Asks the IPv6 lookup service for the device's address: {"externalIpAddress": ...} or the plain
 * address as text.
 */
public class FetchIPv6AddressCommand extends Command<String> {

    private static final String LOG_TAG = "FetchIPv6AddressCommand";

    private final String mURL;

    public FetchIPv6AddressCommand(String url) {
        mURL = url;
    }

    @Override
    protected void action(final ICommandCallback<String> callback) {
        AsyncHttp.getInstance().get(mURL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Trimming strips surrounding whitespace such as a trailing newline from a
                // plain-text answer, and lets the brace check below see the first real character.
                String response = new String(responseBody).trim();
                if (response.startsWith("{")) {
                    try {
                        // getString throws when externalIpAddress is missing, so {"ip":"x"} fails
                        // instead of passing on the raw JSON; the return keeps onSuccess from also
                        // running.
                        response = new JSONObject(response).getString("externalIpAddress");
                    } catch (JSONException e) {
                        callback.onFailure(BelsarioError.newError(e.getMessage()));
                        return;
                    }
                }
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Uses the same split as the applet fetch: 400 to 499 gives HTTP_4XX_ERROR,
                // anything else gives GENERIC_ERROR.
                String errorCode = (statusCode >= 400 && statusCode < 500) ? "HTTP_4XX_ERROR" : "GENERIC_ERROR";
                String response = (responseBody != null) ? new String(responseBody) : "UNKNOWN";
                Logger.d(LOG_TAG, "IPv6 fetch failed for url = " + mURL + " status " + statusCode);
                callback.onFailure(BelsarioError.newError(errorCode, response));
            }
        });
    }
}
