/*
 * Asks a remote endpoint for the external IP address as an asynchronous command. action sends a
 * GET to the given URL and parses the success body as a JSON object. The value of its
 * externalIpAddress field goes to callback.onSuccess. A body that isn't valid JSON, a missing
 * field or an HTTP failure each reach callback.onFailure instead.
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

public class FetchExternalIPAddressCommand extends Command<String> {
    private static final String LOG_TAG = "FetchExternalIPAddressCommand";

    //
    // Private Data
    //
    private String mURL;

    //
    // Constructor
    //
    public FetchExternalIPAddressCommand(String url) {
        mURL = url;
    }

    //
    // Command implementation
    //
    @Override
    protected void action(final ICommandCallback<String> callback) {
        // No custom headers are passed here, unlike the config fetch.
        AsyncHttp.getInstance().get(mURL, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {

                String response = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(response);
                    String externalIPAddress = json.getString("externalIpAddress");
                    callback.onSuccess(externalIPAddress);
                } catch (JSONException e) {
                    Logger.d(LOG_TAG, "Ext IP Address JSON response processing failed");
                    // The parser's message becomes the error text, with no error code attached.
                    callback.onFailure(BelsarioError.newError(e.getMessage()));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // A null body becomes UNKNOWN. The status code is neither logged nor turned into
                // an error code here.
                String response = (responseBody != null) ? new String(responseBody) : "UNKNOWN";
                Logger.d(LOG_TAG, "Ext IP Address fetch failed for url = " + mURL + " with error = " + response);
                callback.onFailure(BelsarioError.newError(response));
            }
        });
    }
}
