/*
 * Polls once a second whether the app behind the given AppLauncher is installed, and reports the
 * outcome once, on the UI thread, through the caller's callback. Each startPolling call makes its
 * own Timer and PollTask. Every tick calls isAppInstalled. A positive reply cancels the timer and
 * reports success; a negative or failed reply bumps the task's attempt counter. Negative and
 * failed replies share that one counter. Reports are posted through AsyncManager.runOnUI and
 * guarded by the task's finished flag, because replies to calls already in flight can still arrive
 * after the timer is cancelled.
 */
package tv.belsario.repackaged;

import java.util.Timer;
import java.util.TimerTask;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppInstallPoller {

    private static final String TAG = "z9";

    AppLauncher appInstaller;

    public AppInstallPoller(AppLauncher appIntaller) {
        this.appInstaller = appIntaller;
    }

    public void startPolling(ICommandCallback<Boolean> callback) {

        // java.util.Timer runs its task on its own background thread, so the checks start off the
        // caller's thread. A delay of 0 makes the first check immediate.
        Timer timer = new Timer();
        PollTask task = new PollTask(timer, callback);
        timer.scheduleAtFixedRate(task, 0, 1000);
    }

    private final class PollTask extends TimerTask {

        /**
         * The check is attempts > maxAttempts, so the 181st negative or failed reply ends polling.
         * That is about three minutes in if each reply returns before the next tick.
         */
        private final int maxAttempts = 180;
        private int attempts;
        ICommandCallback<Boolean> callback;
        Timer timer;
        /**
         * Read and set only inside the runnables posted to the UI thread, so only the first posted
         * report reaches the caller.
         */
        boolean finished;

        public PollTask(Timer t, ICommandCallback<Boolean> callback) {
            attempts = 0;
            this.callback = callback;
            this.timer = t;
            finished = false;
        }

        @Override
        public void run() {
            appInstaller.isAppInstalled(new ICommandCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean aBoolean) {
                    if (aBoolean) {
                        // Cancelling stops further ticks but not calls already issued; their
                        // replies still land here and are absorbed by the finished check below.
                        timer.cancel();
                        AsyncManager.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                if (!finished) {
                                    finished = true;
                                    callback.onSuccess(true);
                                }
                            }
                        });
                    } else {
                        attempts++;
                        if (attempts > maxAttempts) {
                            timer.cancel();
                            AsyncManager.runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    if (!finished) {
                                        finished = true;
                                        callback.onFailure(BelsarioError.newError("EXCEEDED_TIMEOUT",
                                                "Timed out polling for app install"));
                                    }
                                }
                            });
                        } else {
                            Logger.d(TAG, "Polling for app with id = "
                                    + appInstaller.getAppId() + "; retry = " + attempts
                                    + " prev call falsed");
                        }
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    attempts++;
                    if (attempts > maxAttempts) {
                        timer.cancel();
                        AsyncManager.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                if (!finished) {
                                    finished = true;
                                    // The error passed on is the one from the last attempt;
                                    // earlier errors are only logged.
                                    callback.onFailure(error);
                                }
                            }
                        });
                    } else {
                        Logger.d(TAG, "Polling for app with id = "
                                + appInstaller.getAppId() + "; retry = " + attempts
                                + " prev call failed");
                    }
                }
            });
        }
    }

}
