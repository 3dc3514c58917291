/*
 * Runs up to three commands in sequence to decide whether diagnostics start. A
 * DiagnosticIntervalCommand answers first. A false answer goes straight to the caller as a
 * success. A true answer starts a NoOpCommand with a timeout, and when that command ends, whether
 * it succeeds or fails, a SendInitDiagnosticsCommand runs with the caller's callback, so its
 * result becomes the final answer. Each run replaces the command fields with new instances.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

class CheckDiagnosticsCommand extends Command<Boolean> {

    private static final String TAG = "qa";

    private WaitForDiagnosticsCallback waitCallback;
    private NoOpCommand timer;

    private SendInitDiagnosticsCommand diagnosticsCommand;
    private DiagnosticIntervalCommand checkCommand;

    @Override
    protected void action(final ICommandCallback<Boolean> callback) {

        checkCommand = new DiagnosticIntervalCommand();

        checkCommand.execute(new ICommandCallback<Boolean>() {
            public void onSuccess(Boolean result) {
                Logger.v(TAG, "CheckLastDiagnosticsTimeCommand onSuccess");
                // A false result ends the whole command as a success carrying false; neither the
                // timer nor the init command is started.
                if (!result) {
                    Logger.w(TAG, "CheckLastDiagnosticsTimeCommand returned FALSE (not running diagnostics)");
                    callback.onSuccess(result);
                } else {
                    startCheck(callback);
                }
            }

            // This path logs the error and passes it on to the outer callback.
            public void onFailure(BelsarioError error) {
                Logger.i(TAG, "CheckLastDiagnosticsTimeCommand onFailure "+error.toString());
                callback.onFailure(error);
            }
        });
    }

    void startCheck(ICommandCallback<Boolean> callback) {

        timer = new NoOpCommand();

        // The wait ends either on success or on this 15000 timeout, and both outcomes lead to the
        // same next step.
        timer.setTimeout(15000L);

        waitCallback = new WaitForDiagnosticsCallback();
        waitCallback.callback = callback;

        timer.execute(waitCallback);
    }

    private class WaitForDiagnosticsCallback implements ICommandCallback<Boolean> {

        /**
         * Set by startCheck before the timer runs; both handlers hand it unchanged to
         * SendInitDiagnosticsCommand.
         */
        ICommandCallback<Boolean> callback;

        public void onSuccess(Boolean result) {

            Logger.i(TAG, "WaitForDiagnosticsCommand onSuccess");

            diagnosticsCommand = new SendInitDiagnosticsCommand();
            diagnosticsCommand.execute(callback);
        }

        // Handled the same way as a success
        public void onFailure(BelsarioError error) {

            Logger.i(TAG, "WaitForDiagnosticsCommand onFailure (that is ok) "+error.toString());

            diagnosticsCommand = new SendInitDiagnosticsCommand();
            diagnosticsCommand.execute(callback);
        }
    }

}
