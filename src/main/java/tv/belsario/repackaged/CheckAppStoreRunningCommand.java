/*
 * Reports whether the screen's foreground app is the app store by queueing a ForegroundAppCommand
 * and mapping its string result to success(true) or a failure.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class CheckAppStoreRunningCommand extends Command {
    private static String APP_STORE_ID = "com.webos.app.discovery";
    private WebSocketCommandQueue queue;

    public CheckAppStoreRunningCommand(WebSocketCommandQueue queue) {
        this.queue = queue;
    }

    @Override
    protected void action(final ICommandCallback callback) {
        ForegroundAppCommand command = new ForegroundAppCommand(new ICommandCallback<String>() {
            @Override
            public void onSuccess(String foregroundApp) {
                // Case-insensitive comparison with APP_STORE_ID; null, "NONE" or any other app id
                // becomes a GENERIC_ERROR failure, never success(false).
                if (foregroundApp != null &&
                        !foregroundApp.equalsIgnoreCase("NONE") &&
                        foregroundApp.equalsIgnoreCase(APP_STORE_ID)) {
                    Logger.d(LOG_TAG, "App store is running");
                    callback.onSuccess(true);
                } else {
                    Logger.d(LOG_TAG, "App store is not running");
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App store is not running"));
                }
            }

            @Override
            public void onFailure(BelsarioError vzbError) {
                // The null check only shapes the log text; the error itself, null included, is
                // passed on unchanged.
                String message = (vzbError != null) ? vzbError.getMessage() : "Unknown error";
                Logger.e(LOG_TAG, "Failed to verify running state of the app store. Error = " + message);
                callback.onFailure(vzbError);
            }
        });

        // action ends after queueing; the outer callback is reached only through the inner one
        // above.
        queue.addCommand(command);
    }
}
