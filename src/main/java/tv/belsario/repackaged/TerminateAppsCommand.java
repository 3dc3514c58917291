/*
 * Sends a terminateApps command and reports TRUE on success. On failure it reports a
 * COMMAND_FAILED error with the throwable's localized message, or a default text when no throwable
 * is given. A cancelled command reports nothing and leaves the base body unchanged.
 */
package tv.belsario.repackaged;

import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.BelsarioError;

/**
 * Command to terminate running apps
 */

public class TerminateAppsCommand extends JsonRequest {

    private final String TAG = "id";

    public TerminateAppsCommand() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess(statusCode, headers, responseBody);
        // Cancellation is checked after the base handler runs, so a cancelled request never
        // reaches the callback.
        if (!cancelled) {
           callback.onSuccess(Boolean.TRUE);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        {
            if (!cancelled) {
                String errMsg = "Unknown error terminating Scalar app";
                if (error != null) {
                    errMsg = error.getLocalizedMessage();
                }

                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
            }
        }
    }

    @Override
    protected JSONObject buildBody() {
        JSONObject body = super.buildBody();
        if (!cancelled) {
            // The command is built with null in place of a parameter list.
            body = buildCommand(body, "terminateApps", null);
        }

        return body;
    }

}
