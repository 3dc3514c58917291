/*
 * Pipeline step that fails every event with METRICS_DISABLED while the public static flag is true,
 * and passes every event while it is false.
 */
package tv.belsario.metrics.workers.disable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.metrics.workers.MetricsWorker;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * Drops every event while metrics are disabled (the static flag set by the metrics
 * enable/disable calls).
 */
public class MetricsDisableWorker extends MetricsWorker {

    /**
     * volatile, so a change made on any thread is seen by the next update. It is false by default,
     * which lets events through.
     */
    public static volatile boolean disableAllEvents = false;

    @Override
    public void update(String event, JSONObject objAttributes, JSONObject objUserState, ICommandCallback<Object> callback)
            throws JSONException {
        if (disableAllEvents) {
            // The event name is used only in the error text.
            completeWithFailure(callback, BelsarioError.newError("METRICS_DISABLED", "Metrics disabled, dropping " + event));
        } else {
            completeWithSuccess(callback);
        }
    }
}
