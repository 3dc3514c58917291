/*
 * Base step of the metrics post-processing chain. update judges one event and reports through the
 * callback: success passes the event on, failure drops it. Subclasses override update and finish
 * through the two protected helpers, which both skip a null callback.
 */
package tv.belsario.metrics.workers;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * One step of the metrics post-processing: it looks at an event (name, attributes, user state)
 * and lets it through (success) or drops it (failure). The base step lets everything through.
 * A null callback means nobody waits for the outcome.
 */
public class MetricsWorker {

    public void update(String event, JSONObject objAttributes, JSONObject objUserState, ICommandCallback<Object> callback)
            throws JSONException {
        // The base step ignores the event, the attributes and the user state, and always reports
        // success.
        completeWithSuccess(callback);
    }

    protected void completeWithSuccess(ICommandCallback<Object> callback) {
        if (callback != null) {
            // Success carries no value; only the choice between success and failure matters to the
            // caller.
            callback.onSuccess(null);
        }
    }

    protected void completeWithFailure(ICommandCallback<Object> callback, BelsarioError error) {
        if (callback != null) {
            callback.onFailure(error);
        }
    }
}
