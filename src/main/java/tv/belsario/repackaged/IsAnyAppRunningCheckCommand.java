/*
 * Asks a DeviceClient whether any app is running and passes the answer on through a weakly held
 * callback. A false answer is turned into a failure, and every failure reaches the caller as the
 * same generic "App is not running" error, so the caller can treat success alone as "running".
 */
package tv.belsario.repackaged;

import java.lang.ref.WeakReference;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class IsAnyAppRunningCheckCommand extends Command<Boolean> {
    private final DeviceClient screen;

    public IsAnyAppRunningCheckCommand(DeviceClient screen) {
        this.screen = screen;
    }

    @Override
    protected void action(ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "Checking if any app is running ...");
        // The wrapper holds the caller's callback only weakly, so a result that arrives after the
        // caller's callback has been collected is dropped silently.
        screen.isAnyAppRunning(new WeakCallback(callback));
    }

    // Holds the caller's callback only weakly
    private static class WeakCallback implements ICommandCallback<Boolean> {
        private final WeakReference<ICommandCallback<Boolean>> callbackRef;

        WeakCallback(ICommandCallback<Boolean> callback) {
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onSuccess(Boolean isAppRunning) {
            Logger.v("IsAnyAppRunningCheckCommand", "App is running = " + isAppRunning);
            ICommandCallback<Boolean> callback = callbackRef.get();
            if (callback != null) {
                // A running answer is passed through; a false answer becomes a GENERIC_ERROR
                // failure. A null Boolean throws NullPointerException on unboxing here.
                if (isAppRunning) {
                    callback.onSuccess(isAppRunning);
                } else {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            ICommandCallback<Boolean> callback = callbackRef.get();
            if (callback != null) {
                // The device's own error is replaced, so callers never see its code or message.
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
            }
        }
    }
}
