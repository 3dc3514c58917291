/*
 * Decides what happens when the app starts, based on the outcome reported by AppStartStep. An
 * already-paired device, or a deeplink cold start with no devices yet, ends the step with no next
 * step. No network, or a new device outside that window, selects the phone itself and hands off to
 * a UserAuthWorkflow.
 */
package tv.belsario.repackaged;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

public class PhoneSelectionStep extends AppStartStep {
    /**
     * For example, with fetchStartTime at 1000 and the clock at 3500, the gap of 2500 is under
     * 3000 and the scanning flag is set. At 4000 the gap is 3000, which is not under 3000, so the
     * phone is selected. A fetchStartTime of -1 always selects the phone.
     */
    public static final long COLD_START_WINDOW_MS = 3000;

    public PhoneSelectionStep(HierarchicalState workflow) {
        super(workflow);
    }

    private void selectPhone() {
        Logger.d(logTag, "Selecting phone");
        // Cleared so the device screen does not wait on a scan once the phone is chosen.
        DebugSettings.getInstance().scanningForDevices = false;
        InstanceHolder.getInstance().selectDevice(ScreenDevice.getLocalDevice());

        onFinish(new UserAuthWorkflow(this));
    }

    @Override
    protected void onAlreadyPaired() {
        Logger.d(logTag, "onWifiAndDevices()");
        DebugSettings.getInstance().scanningForDevices = false;
        onFinish();
    }

    @Override
    protected void onNewDevice() {
        Logger.d(logTag, "onNoDevices");

        // Shortly after a deeplink cold start with no devices found yet,
        // set the cold start flag instead of selecting the phone.
        if (DeviceManager.getInstance().getDeviceCount() == 0 &&
                BelsarioContext.getInstance().fetchStartTime != -1 &&
                System.currentTimeMillis() - BelsarioContext.getInstance().fetchStartTime < COLD_START_WINDOW_MS) {
            Logger.d(logTag, "Setting Deeplink cold start flag");
            DebugSettings.getInstance().scanningForDevices = true;
            onFinish();
            return;
        }

        selectPhone();
    }

    @Override
    protected void onNoNetwork() {
        Logger.d(logTag, "onNoWifi()");
        selectPhone();
    }
}
