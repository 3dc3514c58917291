/*
 * Static helper that sends logging-support failures to the SDK logger at error level, with a fixed
 * tag and the throwable.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.Logger;

/**
 * Reports failures of the logging support itself (binding, message formatting) through the SDK
 * logger, since the logging being set up cannot be used for that.
 */
final class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    static void report(String msg, Throwable t) {
        Logger.e(TAG, msg, t);
    }
}
