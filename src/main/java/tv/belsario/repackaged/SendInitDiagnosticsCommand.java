/*
 * Logs one discovered-device metric for each device the device manager knows now, then one
 * discovery-updated metric, and completes with true. An empty list sends only the update, and no
 * path reports failure.
 */
package tv.belsario.repackaged;

import java.util.ArrayList;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Sends the init diagnostics: one discovered-device event for every device known now, then a
 * discovery update. Reports true once the events were handed to the metrics logger.
 */
class SendInitDiagnosticsCommand extends Command<Boolean> {

    private static final String TAG = "SendInitDiagnostics";

    @Override
    protected void action(ICommandCallback<Boolean> callback) {
        ArrayList<ScreenDevice> devices = DeviceManager.getInstance().getDevices();
        Logger.d(TAG, "Sending init diagnostics for " + devices.size() + " devices");

        for (ScreenDevice device : devices) {
            MetricsLogger.logDeviceDiscovered(device);
        }
        MetricsLogger.logDeviceDiscoveryUpdated();

        // Reached after every event call has returned, so true means the events were handed off,
        // not that they were delivered.
        callback.onSuccess(true);
    }
}
