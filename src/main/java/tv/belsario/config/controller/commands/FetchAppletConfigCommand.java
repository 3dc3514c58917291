/*
 * Wraps one asynchronous GET as a Command that reports the response body as a String on success,
 * or a BelsarioError on failure.
 */
package tv.belsario.config.controller.commands;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Issues a GET to the applet config URL and hands back the raw body.
 */
public class FetchAppletConfigCommand extends Command<String> {

    private static final String LOG_TAG = "FetchAppletConfigCommand";

    private final String mURL;

    public FetchAppletConfigCommand(String url) {
        mURL = url;
    }

    @Override
    protected void action(final ICommandCallback<String> callback) {
        Logger.v(LOG_TAG, "fetch url = " + mURL);
        AsyncHttp.getInstance().get(mURL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset and passed on as is, even
                // when it is empty.
                callback.onSuccess(new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Status 400 to 499 becomes HTTP_4XX_ERROR; anything else, for example 503,
                // becomes GENERIC_ERROR.
                String errorCode = (statusCode >= 400 && statusCode < 500) ? "HTTP_4XX_ERROR" : "GENERIC_ERROR";
                // The error text is the body when there is one, otherwise UNKNOWN.
                String response = (responseBody != null) ? new String(responseBody) : "UNKNOWN";
                callback.onFailure(BelsarioError.newError(errorCode, response));
            }
        });
    }
}
