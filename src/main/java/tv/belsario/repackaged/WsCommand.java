/*
 * Base for WebSocket commands. Subclasses build a JSON request, classify replies as success,
 * failure or ignore, and finish through fail or complete, which deliver to the callback at most
 * once.
 */
package tv.belsario.repackaged;

import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class WsCommand<T> {

    protected static final String TAG = "WSCommand";

    public enum ParseResult {
        SUCCESS,
        FAILURE,
        IGNORE
    }

    private ICommandCallback<T> callback;
    /**
     * Set by the first fail or complete; later calls are logged as duplicates and dropped.
     */
    private boolean responded;

    public WsCommand(ICommandCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Defaults: an empty request, and a reply that always parses as SUCCESS.
     */
    public JSONObject buildRequest() {
        return new JSONObject();
    }

    public ParseResult parseResponse(JSONObject response) {
        return ParseResult.SUCCESS;
    }

    public void fail(BelsarioError error) {
        if (responded) {
            Logger.w(TAG, "Duplicate command response ignored!");
            return;
        }

        // A null callback still marks the command as responded.
        if (callback != null) {
            callback.onFailure(error);
        }
        responded = true;
    }

    protected void completeWithoutValue(boolean wasHandled) {
        complete(wasHandled, null);
    }

    protected void complete(boolean wasHandled, T value) {
        if (responded) {
            Logger.w(TAG, "Duplicate command response ignored!");
            return;
        }

        if (callback != null) {
            callback.onSuccess(value);
        }
        responded = true;
    }

}
