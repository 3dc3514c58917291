/*
 * Decides whether the smart install card may be shown and which device it targets.
 * checkEligibility applies its rules in order (subflow bit in the help options, config switch and
 * minimum day gap, local network with at least one device, no device already selected) and fails
 * the callback at the first rule broken. When all pass it snapshots the device list and hands off
 * to tryNextDevice, which walks the candidates asynchronously and reports the first one that
 * qualifies.
 */
package tv.belsario.repackaged;

import java.util.ArrayList;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.environment.Environment;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.SuccessBlock;
import tv.belsario.utils.BelsarioError;

public class SmartInstallFlow extends TimedExecutable<SuccessBlock> {

    /**
     * Snapshot taken by checkEligibility; tryNextDevice and its asynchronous callbacks read it and
     * advance deviceIndex between steps, so both must be set before the first tryNextDevice call.
     */
    ArrayList<ScreenDevice> candidateDevices;
    int deviceIndex;

    @Override
    public void checkEligibility(final ICommandCallback<SuccessBlock> callback) {

        ApiEntryPoints belsarioUIManager = UiConfigRegistry.getLayoutHolder().getLastEntryPointManager();
        if (belsarioUIManager != null) {
            SmartHelpOptions config = belsarioUIManager.getSession().getHelpOptions();

            // Bit 8 of the enabled subflows is the smart install subflow
            if (config == null || ((config.enabledSubflows & 8) == 0)) {
                Logger.v(LOG_TAG, "Subflow enable rule failed");
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Subflow enable rule failed"));
                return;
            }

            // Example: with a minimum gap of 7 days, 7 days since the last smart install stage
            // passes and 6 days falls into the else branch.
            long elapsed = UiConfigRegistry.getDefaults().getTransactionTracker().daysSince(FlowStage.SMART_INSTALL);
            int gap = ConfigFacade.getInstance().getSmartInstallMinGapDays();
            if (ConfigFacade.getInstance().isSmartInstallEnabled() && elapsed >= gap) {
                if (!Environment.getNetworkInfo().isConnectedToLocalNetwork() || DeviceManager.getInstance().getDeviceCount() == 0) {
                    Logger.v(LOG_TAG, "Smart Install wifi and device check rule failed");
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No devices available"));
                    return;
                }

                if (InstanceHolder.getInstance().hasSelectedDevice()) {
                    Logger.v(LOG_TAG, "Smart Install no selected device check rule failed");
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Some device seems to have been selected"));
                    return;
                }

                candidateDevices = DeviceManager.getInstance().getDevices();

                deviceIndex = 0;
                // The inner callback wraps the chosen device in SuccessBlock(true, device);
                // failures pass through unchanged.
                tryNextDevice(new ICommandCallback<ScreenDevice>() {
                    @Override
                    public void onSuccess(ScreenDevice device) {
                        callback.onSuccess(new SuccessBlock(true, device));
                    }

                    @Override
                    public void onFailure(BelsarioError e) {
                        callback.onFailure(e);
                    }
                });
            } else {
                Logger.v(LOG_TAG, "Minimum gap rule failed. Gap=" + gap + "daysSinceCardShown=" + elapsed);
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Config check failed for showing smart install"));
            }
        } else {
            Logger.v(LOG_TAG, "Subflow enable rule failed");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Subflow enable rule failed"));
        }
    }

    void tryNextDevice(final ICommandCallback<ScreenDevice> callback) {
        // At most the first six candidates are examined: with eight devices none of which
        // qualifies, index reaches 6 after the sixth one and the walk fails here.
        if (deviceIndex >= candidateDevices.size() || deviceIndex >= 6) {
            Logger.v(LOG_TAG, "Smart Install no allowed device without installed app check failed");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No allowed device without installed app"));
            return;
        }

        // Post-increment so the next recursion, including one made from an asynchronous callback,
        // moves to the following device.
        final ScreenDevice device = candidateDevices.get(deviceIndex++);

        // Per-device-type guided install flag, falling back to false through getValueOrDefault.
        boolean allow =(Boolean) JSONReadHelper
                .readBoolean(ConfigFacade.getInstance()
                        .getGuidedSmartInstallSettings(device.getDeviceType().typeName), "enable")
                .getValueOrDefault(Boolean.FALSE);

        // A device qualifies only if it supports the install card and either needs an app install
        // or is enabled by that flag; the app check then decides: installed moves on, not
        // installed selects this device. Example: A (app installed), B (card unsupported), C (not
        // installed) ends with C.
        if (device.deviceController.isInstallCardSupported() && (device.deviceController.requiresAppInstall() || allow)) {
            device.deviceController.checkAppInstalled(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isAppInstalled) {
                    if (isAppInstalled) {
                        tryNextDevice(callback);
                    } else {
                        callback.onSuccess(device);
                    }
                }

                // On a failed install check the device is still selected when config includes
                // unpaired devices and this one needs pairing; any other failure tries the next
                // candidate.
                @Override
                public void onFailure(BelsarioError err) {

                    // If we cannot get the install status for unpaired device , this means install state is unknown
                    if (ConfigFacade.getInstance().isSmartInstallIncludingUnpairedDevices() && device.deviceController.requiresPairing()) {
                        Logger.d(LOG_TAG, "UNPAIRED DEVICE FOUND " + device.friendlyName + " Show SmartInstallCard");
                        callback.onSuccess(device);
                    } else
                        tryNextDevice(callback);
                }
            });
        } else {
            tryNextDevice(callback);
        }
    }
}
