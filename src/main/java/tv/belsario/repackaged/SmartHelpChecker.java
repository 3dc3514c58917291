package tv.belsario.repackaged;

import android.app.Activity;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Shows smart help only after a card cooldown has passed, a timed step has succeeded, and two
 * post-checks still hold.
 */
public class SmartHelpChecker {

    private static final String TAG = "SmartHelpChecker";
    /**
     * Timeout in milliseconds for the timed step.
     */
    private static final long TIMEOUT_MS = 2000;

    /**
     * Does nothing unless the smart install flow's show-all-uninstalled flag is on. Otherwise it
     * resets the smart play count through SmartPlayChecker.updatePlayCount.
     */
    private void showHelpCard() {

        if (!ConfigFacade.getInstance().isSmartInstallShowingAllUninstalled()) {
            return;
        }

        SmartPlayChecker smartPlayChecker = new SmartPlayChecker();
        smartPlayChecker.updatePlayCount();
    }

    public void showSmartHelp(TimedExecutable timedExecutable, final ICommandCallback callback) {

        PromptTimestamps tracker = UiConfigRegistry.getDefaults().getTransactionTracker();
        long elapsed = tracker.hoursSince(FlowStage.ANY);
        // Fails fast before the timed step runs if a card was shown within the configured
        // minimum gap in hours.
        if (elapsed < ConfigFacade.getInstance().getSmartHelpMinGapHours()) {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                    "Not enough time since cards shown previously"));
            return;
        }

        timedExecutable.setTimeout(TIMEOUT_MS);
        timedExecutable.execute(new ICommandCallback() {
            @Override
            public void onSuccess(Object result) {

                // Check 1: Host app's presenting activity still visible
                if (!isHostActivityVisible()) {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                            "Host app presenting activity no longer visible"));
                    return;
                }

                // Check 2: No new SDK entry point triggered since the time we started processing to
                // showing this check.
                ApiEntryPoints apiEntryPoints = UiConfigRegistry.getLayoutHolder().getLastEntryPointManager();
                // Missing entry points count as superseded. Any current entry other than
                // SMART_HELP means another flow began during the wait.
                if (apiEntryPoints == null || !apiEntryPoints.getEntryPoint().equals(ApiEntryPoints.EntryPoint.SMART_HELP)) {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                            "New SDK entry point triggered while we were processing this in bg"));
                    return;
                }

                // All is good, let's show the Smart Help Card
                showHelpCard();

                callback.onSuccess(result);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // A null error is replaced so the callback always receives a non-null error.
                if (error != null) {
                    callback.onFailure(error);
                } else {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                            "Child flow returned failure"));
                }
            }
        });

    }

    /**
     * False when no host activity is configured. Otherwise true only when it equals the activity
     * AppStateMonitor reports as visible.
     */
    public boolean isHostActivityVisible() {
        Activity uiConfigHostActivity = UiConfigRegistry.getDefaults().getNonRemoteActivity();
        Activity visibleActivity = AppStateMonitor.getInstance().getVisibleActivity();

        Logger.v(TAG, "Host activity = " + uiConfigHostActivity + " Visible activity = " + visibleActivity);

        if (uiConfigHostActivity != null && uiConfigHostActivity.equals(visibleActivity)) {
            return true;
        }

        return false;
    }
}
