/*
 * Gates the workflow on the remote config state before moving on. start finishes at once when
 * config is already in service mode. It falls back to playing on the phone when the fetch never
 * started or produced no config. While a fetch is in progress, it waits through a
 * ConfigFetchWaiter for whatever is left of a two-second budget. The waiter's boolean result
 * arrives in onResult, and the stop, fail and finish paths each stop any waiter first.
 */
package tv.belsario.repackaged;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.utils.Logger;

public class ConfigWaitStep extends ChildStateHandler implements BooleanCallback {

    private static final Integer CONFIG_WAIT_SECONDS = 2;

    private ConfigFetchWaiter configWaiter;

    public ConfigWaitStep(HierarchicalState parent) {
        super(parent);
    }

    @Override
    public boolean start(HierarchicalState parent) {

        boolean started = super.start(parent);
        if (!started) {
            return false;
        }

        ConfigMode configMode = ConfigManager.getInstance().getConfigMode();
        if (configMode != null && configMode.equals(ConfigMode.CONFIG_SERVICE_MODE)) {

            Logger.v(logTag, "Invoking onFinish as config is already fetched");

            onFinish();
            return true;
        } else if (configMode != null &&
                (configMode.equals(ConfigMode.CONFIG_FETCH_NOT_STARTED_MODE) ||
                        configMode.equals(ConfigMode.NO_CONFIG_MODE))) {

            Logger.v(logTag, "Invoking PlayOnPhone as config fetch not started or config fetch failed");

            fallBackToPlayOnPhone();
            return true;
        } else if (configMode != null && configMode.equals(ConfigMode.CONFIG_FETCH_IN_PROGRESS_MODE)) {

            // A fetch started 1 s ago leaves 2 - 1 = 1 s to wait; after 3 s the result is -1, and
            // start falls through to the fallback.
            Long configWaitTime = ConfigManager.getInstance().timeSinceConfigFetchStartedInSeconds();
            long remainingTime = CONFIG_WAIT_SECONDS - configWaitTime;

            if (remainingTime > 0) {

                Logger.v(logTag, "Wait for config fetch to be completed remainingTime = " + remainingTime);

                configWaiter = new ConfigFetchWaiter(this);
                configWaiter.start(remainingTime);

                return true;
            }

        }

        // Reached for a null or unlisted mode, and for an in-progress fetch whose budget is spent.
        Logger.v(logTag, "Invoking onFinish if config waiter time ended");

        fallBackToPlayOnPhone();
        return true;
    }

    @Override
    public void onResult(boolean isSuccess) {

        Logger.v(logTag, "Invoking onFinish as config waiter completed isSuccess = " + isSuccess);

        // A false result takes the same fallback as missing config.
        if (isSuccess) {
            onFinish();
        } else {
            fallBackToPlayOnPhone();
        }

    }

    @Override
    protected boolean doStop() {
        if (configWaiter != null) {
            configWaiter.stop();
        }
        return super.doStop();
    }

    @Override
    protected boolean doFail() {
        if (configWaiter != null) {
            configWaiter.stop();
        }
        return super.doFail();
    }

    @Override
    protected boolean doFinish() {
        if (configWaiter != null) {
            configWaiter.stop();
        }
        return super.doFinish();
    }

    private void fallBackToPlayOnPhone() {
        // Play-on-phone is an empty ScreenDevice stored as the current device, followed by user auth.
        ScreenDevice device = ScreenDevice.getLocalDevice();
        InstanceHolder.getInstance().setDevice(device);
        // The fallback still hands control on, with UserAuthWorkflow as the step after this one.
        ChildStateHandler handler = new UserAuthWorkflow(this);
        onFinish(handler);
    }

}
