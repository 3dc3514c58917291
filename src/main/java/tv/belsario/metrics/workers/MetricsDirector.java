/*
 * Fans one metrics event out to an ordered list of child workers, one at a time. The public update
 * first runs the inherited handling with no callback, then the private overload walks the workers
 * by index, starting each worker only from the previous one's success callback. The first failure
 * is passed to the caller's callback and ends the walk, while reaching the end reports success
 * with a null result.
 */
package tv.belsario.metrics.workers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public abstract class MetricsDirector extends MetricsWorker {

    private final static String LOG_TAG = "MetricsDirector";

    /**
     * Must be set by the subclass before update runs: a null list fails at size(), and an empty
     * one reports success at once.
     */
    protected ArrayList<MetricsWorker> workers;

    @Override
    public void update(final String event, final JSONObject objAttributes, final JSONObject objUserState, ICommandCallback<Object> callback)
            throws JSONException {
        super.update(event, objAttributes, objUserState, null);
        update(event, objAttributes, objUserState, 0, callback);
    }

    private void update(final String event,
                        final JSONObject objAttributes,
                        final JSONObject objUserState,
                        final int currentIndex,
                        final ICommandCallback<Object> callback) throws JSONException {
        // On a three-worker list, index 3 ends the chain, meaning workers 0, 1 and 2 each
        // succeeded.
        if (currentIndex >= workers.size()) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        MetricsWorker currentWorker = workers.get(currentIndex);
        int nextIndex = currentIndex + 1;
        currentWorker.update(event, objAttributes, objUserState, new ICommandCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                try {
                    // If this throws JSONException, the caller's callback gets it as a failure.
                    update(event, objAttributes, objUserState, nextIndex, callback);
                } catch (JSONException e) {
                    Logger.e(LOG_TAG, "Exception while calling iterative update method", e);
                    if (callback != null) {
                        callback.onFailure(BelsarioError.newError(e.getMessage()));
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }
}
