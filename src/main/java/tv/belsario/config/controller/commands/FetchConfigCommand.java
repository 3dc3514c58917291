/*
 * Fetches a configuration document with an asynchronous HTTP GET and passes the raw response text
 * to the caller. action builds the request headers through createHeaders, starts the request, and
 * reports back through the callback: onSuccess receives the body as a string, and onFailure
 * receives an error whose code depends on the HTTP status class. The body is handed on without
 * parsing, so any JSON handling is left to whoever receives the callback.
 */
package tv.belsario.config.controller.commands;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class FetchConfigCommand extends Command<String> {

    private static final String LOG_TAG = "FetchConfigCommand";

    //
    // Private Data
    //
    private final String mURL;
    private final String mOriginalHost;

    //
    // Constructor
    //
    public FetchConfigCommand(String url, String originalHost) {
        mURL = url;
        mOriginalHost = originalHost;
    }

    //
    // Command implementation
    //
    @Override
    protected void action(final ICommandCallback<String> callback) {
        Logger.v(LOG_TAG, "fetch url = " + mURL);

        Map<String, String> headers = createHeaders();

        AsyncHttp.getInstance().get(mURL, headers, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {

                // The bytes are decoded with the platform default charset.
                String response = new String(responseBody);
                Logger.d(LOG_TAG, "JSON Response " + response);

                callback.onSuccess(response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

                // A status from 400 to 499, such as 404, maps to HTTP_4XX_ERROR; any other status,
                // such as 500, maps to GENERIC_ERROR.
                String errorCode = (statusCode >= 400 && statusCode < 500) ? "HTTP_4XX_ERROR" : "GENERIC_ERROR";
                // A null body is reported as the text unknown, so the log line and the error
                // message always have text to show.
                String response = (responseBody != null) ? new String(responseBody) : "unknown";
                Logger.d(LOG_TAG, "Config fetch failed for url= " + mURL + " with error=" + response.toString() + "and status code=" + statusCode );
                callback.onFailure(BelsarioError.newError(errorCode, response));

            }
        });
    }

    private Map<String, String> createHeaders() {
        Map<String, String> headers = new HashMap<>();

        // This version header is added on every request, whatever the host value is.
        headers.put("Belsario-Version", "1.0.0");

        // The host header is sent only when the host is non-null and non-empty. Otherwise just
        // Belsario-Version goes out.
        if (mOriginalHost != null && !mOriginalHost.isEmpty()) {
            headers.put("Belsario-Original-Host", mOriginalHost);
            Logger.d(LOG_TAG, "Adding Belsario-Original-Host header: " + mOriginalHost);
        }

        return headers;
    }
}
