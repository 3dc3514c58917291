/*
 * Decides through a callback whether the cast introduction may be shown. The checks run in order:
 * the last entry-point session must enable the subflow flag with value 4, the config must enable
 * the feature, and the days since the card was last shown must reach the configured minimum gap.
 * The device must then be on a local network with at least one known device, and no device may
 * already be selected. Each failed check reports a failure with its own message, and only passing
 * every check reports success with TRUE. A separate helper tells whether any known device has a
 * type other than CHROMECAST.
 */
package tv.belsario.repackaged;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.environment.Environment;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Reports success only if the cast introduction may be shown.
 */
public class CastIntroRule extends TimedExecutable<Boolean> {

    @Override
    public void checkEligibility(ICommandCallback<Boolean> callback) {

        // A null callback ends the check silently, because there is nowhere to report a result.
        if (callback == null) {
            return;
        }

        // A missing entry-point manager or missing help options falls through to the subflow
        // failure at the end of the method.
        ApiEntryPoints apiEntryPoints = UiConfigRegistry.getLayoutHolder().getLastEntryPointManager();
        if (apiEntryPoints != null) {
            SmartHelpOptions options = apiEntryPoints.getSession().getHelpOptions();
            // flag of the cast introduction subflow
            if(options != null && (options.enabledSubflows & 4) != 0) {
                long daysSinceCardLastShown = UiConfigRegistry.getDefaults().getTransactionTracker().daysSince(FlowStage.ANY);

                int minimumGapDays = ConfigFacade.getInstance().getCastIntroductionMinGapDays();
                // Gap example: with a minimum of 7 days, a card last shown 7 days ago passes and
                // one shown 6 days ago fails.
                if (ConfigFacade.getInstance().isCastIntroductionEnabled() && daysSinceCardLastShown >= minimumGapDays) {
                    if (Environment.getNetworkInfo().isConnectedToLocalNetwork() && DeviceManager.getInstance().getDeviceCount() != 0) {
                        // The do-while(false) runs once. It only lets the selected-device case
                        // break out to the return below, so the success report is skipped.
                        do {
                            if (InstanceHolder.getInstance().hasSelectedDevice()) {
                                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Some device seems to have been selected"));
                                break;
                            }

                            callback.onSuccess(Boolean.TRUE);
                            return;
                        } while (false);
                        return;
                    }
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No devices available"));
                    return;
                }
                else {
                    Logger.v(LOG_TAG, "Minimum gap rule failed. Gap=" + minimumGapDays + "daysSinceCardShown=" + daysSinceCardLastShown);
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Config check failed for showing cast introduction"));
                    return;
                }
            }
        }

        Logger.v(LOG_TAG, "Subflow enable rule failed");
        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Subflow enable rule failed"));
    }

    /**
     * Returns true as soon as one device has a type other than CHROMECAST. An empty device list
     * gives false.
     */
    public boolean hasNonChromecastDevice() {

        for (ScreenDevice device : DeviceManager.getInstance().getDevices()) {
            if (device.deviceType != DeviceType.CHROMECAST) {
                return true;
            }
        }

        return false;
    }
}
