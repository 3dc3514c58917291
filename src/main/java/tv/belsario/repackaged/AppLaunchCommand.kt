/*
 * Launches an app through a DialAppLauncher and then checks that it is running before reporting
 * success. action starts launchApp; when the launcher reports success, verifyLaunch is posted on
 * the handler after verifyDelayMs, and it queries the running state and turns the answer into the
 * command callback's result. Launch errors reach the caller as they are, while a failed query or
 * an app that is not yet running becomes a new BelsarioError.
 */
package tv.belsario.repackaged

import android.os.Handler

import tv.belsario.utils.Command
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.Logger
import tv.belsario.utils.BelsarioError

class AppLaunchCommand(
    private val launchParams: Map<String, String>,
    private val handler: Handler = Handler(),
    private val dialController: DialAppLauncher,
): Command<Boolean>() {

    /**
     * The running check is posted this many milliseconds after the launcher reports success.
     */
    private val verifyDelayMs = 1000L

    override fun action(callback: ICommandCallback<Boolean?>?) {
        launchApp(
            launchParams = launchParams,
            callback = callback
        )
    }

    // ---
    // Helper methods to launch app and verify app is running
    // ---

    private fun launchApp(
        launchParams: Map<String, String>,
        callback: ICommandCallback<Boolean?>?
    ) {
        Logger.i(LOG_TAG, "Launching app with params: $launchParams")

        // Allows one retry, with a 5000 ms timeout. A launch failure reaches the caller with its
        // error.
        dialController.launchAppWithTimeout(
            launchParams,
            1,
            5000,
            object : ICommandCallback<Boolean?> {
                override fun onSuccess(result: Boolean?) {
                    Logger.d(
                        LOG_TAG,
                        "App launched successfully - scheduling verification with delay of $verifyDelayMs ms"
                    )
                    // The default Handler() is bound to the looper of the thread that constructs
                    // this command, so verification runs there; the outer callback hears nothing
                    // until then.
                    handler.postDelayed({
                        verifyLaunch(callback)
                    }, verifyDelayMs)
                }

                override fun onFailure(error: BelsarioError) {
                    Logger.w(LOG_TAG, "Launch failed: $error")
                    // Launch errors pass through unchanged, unlike query errors in verifyLaunch,
                    // which are replaced.
                    callback?.onFailure(error)
                }
            })
    }

    private fun verifyLaunch(callback: ICommandCallback<Boolean?>?) {
        Logger.d(LOG_TAG, "Verifying app is running")
        dialController.queryRunning(true, object : ICommandCallback<Boolean?> {
            override fun onSuccess(result: Boolean?) {
                // Only an explicit true counts as running, so both null and false fall to the
                // failure branch.
                if (true == result) {
                    Logger.i(LOG_TAG, "App launch verification succeeded - app is running")
                    callback?.onSuccess(true)
                } else {
                    Logger.d(
                        LOG_TAG,
                        "App launch verification succeeded - app is not running yet"
                    )
                    // An app that has not started within the delay is still a failure for this
                    // command, reported as APP_NOT_RUNNING.
                    callback?.onFailure(
                        BelsarioError(
                            "APP_NOT_RUNNING",
                            "App not running yet"
                        )
                    )
                }
            }

            override fun onFailure(error: BelsarioError) {
                Logger.w(LOG_TAG,"App launch verification failed - error: $error")
                // The query's own error is only logged; the caller sees GENERIC_ERROR instead.
                callback?.onFailure(
                    BelsarioError(
                        "GENERIC_ERROR",
                        "App launch verification failed"
                    )
                )
            }
        })
    }
}
