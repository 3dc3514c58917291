/*
 * Waits for the next config fetch reported by the ConfigManager singleton, or for a timeout, and
 * reports the outcome once to a BooleanCallback. start schedules a timer task and registers a
 * fetch callback. A success reports true, while a failure or the timer firing reports false. Each
 * outcome passes through onConfigFetched, which first calls stop to cancel the timer and
 * unregister the callback, then notifies the listener if one was given.
 */
package tv.belsario.repackaged;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ConfigFetchWaiter {
    private static final String TAG = "b2";

    private final BooleanCallback listener;

    public ConfigFetchWaiter(BooleanCallback listener) {
        this.listener = listener;
    }

    /**
     * The timer is scheduled before the callback is registered, so a timer already exists to
     * cancel even if a fetch result arrives during registration.
     */
    public void start(Long timeoutInSeconds) {
        scheduleTimeout(timeoutInSeconds);
        registerConfigCallback();
    }

    public void stop() {
        cancelTimeout();
        unregisterConfigCallback();
    }

    private Future<?> timeoutTask;

    private void scheduleTimeout(Long l) {
        timeoutTask = AsyncManager.scheduleTask(new Runnable() {
            @Override
            public void run() {
                onConfigFetched(false);
            }
        }, l, TimeUnit.SECONDS);
    }

    private void cancelTimeout() {
        if(timeoutTask != null)
            timeoutTask.cancel(true);
    }

    /**
     * Kept in a field so that the instance passed to addConfigFetchCallback is the same one later
     * passed to removeConfigFetchCallback.
     */
    ICommandCallback<SDKMode> configCallback = new ICommandCallback<SDKMode>() {
        @Override
        public void onSuccess(SDKMode sdkMode) {
            Logger.d(TAG, "Config fetch success callback");
            onConfigFetched(true);
        }

        @Override
        public void onFailure(BelsarioError belsarioError) {
            Logger.d(TAG, "Config fetch failure callback " + belsarioError.getMessage());
            onConfigFetched(false);
        }
    };
    private void onConfigFetched(boolean result) {
        stop();

        if(listener != null)
            listener.onResult(result);
    }

    private void registerConfigCallback() {
        ConfigManager.getInstance().addConfigFetchCallback(configCallback);
    }
    private void unregisterConfigCallback() {
        ConfigManager.getInstance().removeConfigFetchCallback(configCallback);
    }
}
