/*
 * Launches an app on a DIAL device by POSTing its parameters to a URL built from the DIAL base URL
 * and the app path. action builds the URL, logs each parameter, turns the map into a URL-encoded
 * body and sends the request asynchronously. The callback is told only from the HTTP response
 * handler: true on a 2xx status, a GENERIC_ERROR for anything else.
 */
package tv.belsario.repackaged;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Command to launch an app on a DIAL device
 */
class DialLaunchAppCommand extends Command {
    private static final String DIAL_LAUNCH_PATH_FORMAT = "%slaunch/%s";

    private String appPath;
    private String dialUrl;
    private Map<String,String> params;

    public DialLaunchAppCommand(String appPath, String dialUrl, Map<String,String> params) {
        this.appPath = appPath;
        this.dialUrl = dialUrl;
        this.params = params;
    }

    @Override
    protected void action(final ICommandCallback callback) {
        // appPath is appended without re-encoding, so it must already be percent-encoded.
        Uri launchUri = Uri.parse(dialUrl)
                .buildUpon()
                .appendEncodedPath(appPath)
                .build();

        String launchUrl = launchUri.toString();
        Logger.v(LOG_TAG, "Launching app with DIAL URL: " + launchUrl);

        // A null params map is replaced with an empty one, so logging and posting still run. The
        // field keeps the empty map for later runs.
        if (params == null) {
            params = new HashMap<>();
            Logger.w(LOG_TAG, "Launch command params are empty");
        }

        for (Map.Entry<String, String> entry : params.entrySet()) {
            Logger.v(LOG_TAG, String.format("Launching app with param: %s = %s", entry.getKey(),
                    String.valueOf(entry.getValue())));
        }

        // DIAL takes the launch parameters as a text/plain body of URL-encoded key=value pairs.
        StringBuilder payload = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (payload.length() > 0) {
                payload.append('&');
            }
            // Each key and value is percent-encoded, so a pair "a b" to "x&y" becomes a%20b=x%26y;
            // a null value is sent as the text null. Pair order follows the map's iteration order.
            payload.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(String.valueOf(entry.getValue())));
        }

        // No extra headers are sent; the body is the encoded pair string, empty when params is
        // empty.
        AsyncHttp.getInstance().post(launchUrl, null, payload.toString(), "text/plain; charset=utf-8", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only 2xx counts as success. Other codes delivered to onSuccess are reported as
                // GENERIC_ERROR.
                if (statusCode >= 200 && statusCode < 300) {
                    Logger.d(LOG_TAG, "DIAL launch succeeded with statusCode=" + statusCode);
                    callback.onSuccess(true);
                } else {
                    Logger.w(LOG_TAG, "DIAL launch failed (got success but status code > 300)");
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Dial launch error unknown"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Logger.w(LOG_TAG, "DIAL launch failed with statusCode=" + statusCode);
                // The status code is only logged; the error passed on does not carry it.
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Dial launch error"));
            }
        });

    }
}
