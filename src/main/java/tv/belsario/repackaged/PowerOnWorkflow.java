/*
 * Runs an optional power-on step for the pending device within a card flow. It finishes at once
 * when there is no pending device or the device or helper cannot power on. Otherwise it powers the
 * device on, then finishes on a true result or fails on a false one or an error.
 */
package tv.belsario.repackaged;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class PowerOnWorkflow extends CardControllerFlow {

    /**
     * Time limit handed to the helper: 45000 ms, which is 45 s.
     */
    private static final int TIMEOUT_MS = 45000;
    PowerOnController powerOnHelper = new PowerOnController(BelsarioContext.getInstance().getContext());

    public PowerOnWorkflow(HierarchicalState container) {
        super(container);
    }

    private void powerOnDevice(ScreenDevice device) {
        // When accepted, passing null clears currentDevice; the power-on call below runs either
        // way.
        InstanceHolder.getInstance().transitionTo(DeviceStateManager.ConnectionState.SCREEN_POWER_ON_STARTED, null);

        powerOnHelper.startPowerOn(device, TIMEOUT_MS, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if (data) {
                    onFinish();
                } else {
                    PowerOnWorkflow.this.onFailure();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                PowerOnWorkflow.this.onFailure();
            }
        });
    }

    @Override
    public boolean onFailure() {
        if (!super.onFailure()) {
            return false;
        }

        // Cancelling after the superclass failure handling stops any power-on still running.
        powerOnHelper.cancelPowerOn();
        return true;
    }

    @Override
    public boolean start(HierarchicalState container) {
        if (!super.start(container)) {
            return false;
        }

        // Cancels any earlier power-on before this start evaluates the pending device.
        powerOnHelper.cancelPowerOn();

        ScreenDevice pendingDevice = InstanceHolder.getInstance().getPendingDevice();
        if (pendingDevice == null || !pendingDevice.supportsPowerOn()) {
            onFinish();
            return true;
        }

        if (powerOnHelper.canPowerOn(pendingDevice)) {
            powerOnDevice(pendingDevice);
        } else {
            onFinish();
        }

        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop()) {
            return false;
        }

        // Stopping is handled as a failure, which also cancels the power-on.
        onFailure();
        return true;
    }
}
