/*
 * For each event, looks up an action object in the config's JSON at a dotted key path and hands it
 * to the subclass's doAction, together with the event's attributes and the callback. The rules are
 * read again from ConfigManager on every update, so a config change applies from the next event.
 * The user state is not passed on to doAction.
 */
package tv.belsario.metrics.workers.actionrules;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.workers.MetricsWorker;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * A worker driven by action rules from the config: at its key path (for example
 * "metricsParams.dedup.actionRules") an object maps event names to an action object, with "*" for
 * every other event. The matching action (or null when none) goes to {@link #doAction}.
 */
public abstract class MetricsBaseActionRulesWorker extends MetricsWorker {

    private static final String LOG_TAG = "MetricsActionRulesWorker";
    /**
     * The fallback key. An event that is literally named "*" matches it directly.
     */
    private static final String KEY_ANY_EVENT = "*";

    private final String actionRulesKeyPath;

    protected MetricsBaseActionRulesWorker(String actionRulesKeyPath) {
        this.actionRulesKeyPath = actionRulesKeyPath;
    }

    @Override
    public void update(String event, JSONObject objAttributes, JSONObject objUserState, ICommandCallback<Object> callback)
            throws JSONException {
        JSONObject rules = readRules();
        JSONObject action = null;
        if (rules != null) {
            // An exact entry for the event wins. An entry that exists but is not an object counts
            // as missing, so lookup falls back to "*".
            action = rules.optJSONObject(event);
            if (action == null) {
                action = rules.optJSONObject(KEY_ANY_EVENT);
            }
        }
        Logger.v(LOG_TAG, "Action for " + event + " at " + actionRulesKeyPath + " = " + action);
        // Called for every event, with a null action when there are no rules or no entry matches,
        // so each subclass decides what having no rule means.
        doAction(action, objAttributes, callback);
    }

    private JSONObject readRules() {
        Object current = ConfigManager.getInstance().getJson();
        // Example: "metricsParams.dedup.actionRules" splits into three keys that are walked in
        // order. If any step lands on a value that is not an object, the result is null.
        for (String key : actionRulesKeyPath.split("\\.")) {
            if (!(current instanceof JSONObject)) {
                return null;
            }
            current = ((JSONObject) current).opt(key);
        }
        // A path that ends on a string, array or missing key also gives null.
        return current instanceof JSONObject ? (JSONObject) current : null;
    }

    public abstract void doAction(JSONObject action, JSONObject attributes, ICommandCallback<Object> callback) throws JSONException;
}
