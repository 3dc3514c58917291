/*
 * Wakes a screen device from a background task by trying two power-on mechanisms in a loop until
 * the device reports it is on, the timeout passes, an attempt fails, or the caller cancels.
 * startPowerOn and cancelPowerOn share the running flag and the powerOnTask future. A cancel
 * therefore ends the loop at its next condition check, or interrupts the one-second sleep.
 */
package tv.belsario.repackaged;

import android.content.Context;

import java.util.concurrent.Future;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Powers on a device, trying the power on checker first
 * and falling back to the second power on mechanism.
 */
public class PowerOnController {

    private static final String TAG = "ba";

    private PowerOnChecker powerOnChecker;
    private WakeOnLanSender fallbackPowerOn;

    Future powerOnTask;
    /**
     * Set back to true by each startPowerOn, so a cancel only affects the run in progress.
     */
    boolean running = true;

    public PowerOnController(Context context) {
        powerOnChecker = new PowerOnChecker(context);
        fallbackPowerOn = new WakeOnLanSender();
    }

    private boolean doPowerOn(ScreenDevice device) {
        Logger.v(TAG, "Calling doPowerOn ...");
        // Short-circuit: the fallback is tried only when the checker returns false.
        return powerOnChecker.powerOn(device) || fallbackPowerOn.powerOn(device);
    }

    public void cancelPowerOn() {
        Logger.v(TAG, "cmdCancelPowerOn");
        running = false;
        if (powerOnTask != null) {
            powerOnTask.cancel(true);
        }
    }

    public void startPowerOn(final ScreenDevice device, final int timeoutMillis, final ICommandCallback<Boolean> callback) {

        final long startTime = System.currentTimeMillis();
        running = true;

        powerOnTask = AsyncManager.runInBackground(new Runnable() {

            @Override
            public void run() {

                while (!device.isPoweredOn() && running) {
                    if (doPowerOn(device)) {
                        long millisElapsed = System.currentTimeMillis() - startTime;
                        // The timeout is checked only after a successful attempt; with
                        // timeoutMillis 10000 the loop runs about ten one-second rounds, plus
                        // attempt time, before reporting EXCEEDED_TIMEOUT.
                        if (millisElapsed > timeoutMillis) {
                            Logger.v(TAG, "onFailure");
                            callback.onFailure(BelsarioError.newError(
                                "EXCEEDED_TIMEOUT", "Power on check timed out"));
                            return;
                        }

                        try {
                            // Pause for 1 second
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            // An interrupt from cancelPowerOn during the sleep lands here and is
                            // reported as a failure.
                            callback.onFailure(BelsarioError.newError(
                                "GENERIC_ERROR", e.getLocalizedMessage()));
                            return;
                        }
                    }
                    else {
                        // A single failed attempt ends the loop at once, with no retry.
                        callback.onFailure(BelsarioError.newError(
                                "GENERIC_ERROR", "DoPowerOn Failed"));
                        return;
                    }
                }

                // Reached when the device reports that it is powered on, or when cancelPowerOn
                // cleared running before the next check.
                Logger.v(TAG, "onSuccess");
                callback.onSuccess(true);
            }
        });
    }

    public boolean canPowerOn(ScreenDevice device) {
        // Same order as doPowerOn: the fallback is asked only if the checker says no.
        boolean canPowerOn = powerOnChecker.canPowerOn(device) || fallbackPowerOn.canPowerOn(device);
        Logger.v(TAG, "canPowerOn for device with type=" + device.friendlyName + " =" + canPowerOn);
        return canPowerOn;
    }

}
