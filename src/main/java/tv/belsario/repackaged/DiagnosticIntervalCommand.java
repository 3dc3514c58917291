/*
 * Decides whether enough time has passed since the last recorded diagnostic to run another one. It
 * reads a stored timestamp and compares the gap to the current time against a five-day threshold.
 * When the gap is exceeded, it stores the current time and reports true through the callback.
 * Otherwise it reports false and leaves the stored time unchanged.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

public class DiagnosticIntervalCommand extends Command<Boolean> {
    private static final String TAG = "o1";

    private static final String KEY_LAST_DIAGNOSTIC_TIME = "belsario_lastDiagnosticTime";
    // 5 days
    private final long diagnosticIntervalMs = 432000000L;

    private Long getLastDiagnosticTime() {
        return BelsarioStorage.getLong(KEY_LAST_DIAGNOSTIC_TIME);
    }

    private void setLastDiagnosticTime(Long val) {
        BelsarioStorage.setLong(KEY_LAST_DIAGNOSTIC_TIME, val);
    }

    @Override
    protected void action(ICommandCallback<Boolean> callback) {
        Long lastDiagnosticTime = getLastDiagnosticTime();
        Long currentTime = System.currentTimeMillis();

        Logger.d(TAG, "Gap in milliseconds measured:"+(currentTime - lastDiagnosticTime)+" threshold:"+diagnosticIntervalMs);
        boolean isThresholdCrossed = false;
        // The comparison is strictly greater, so a gap of exactly 432000000 ms reports false.
        if ((currentTime - lastDiagnosticTime) > diagnosticIntervalMs) {
            setLastDiagnosticTime(currentTime);
            isThresholdCrossed = true;
        }
        callback.onSuccess(isThresholdCrossed);
    }

}
