/*
 * Start step of a card flow that, when started, either hands off to user authentication or
 * finishes with no next flow. With no local network, or with no known devices, proceed copies
 * InstanceHolder's selected device into setDevice and finishes into a new UserAuthWorkflow.
 * Otherwise the step finishes without a next flow.
 */
package tv.belsario.repackaged;

import tv.belsario.environment.Environment;

public class AppStartStep extends CardControllerFlow {

    public AppStartStep(HierarchicalState parent) {
        super(parent);
    }

    protected void proceed() {

        // The device is set on InstanceHolder before the next flow is created.
        ScreenDevice device = InstanceHolder.getInstance().getSelectedDevice();
        InstanceHolder.getInstance().setDevice(device);
        UserAuthWorkflow nextFlow = new UserAuthWorkflow(this);
        onFinish(nextFlow);
    }

    protected void onNewDevice() {
        proceed();
    }

    protected void onNoNetwork() {
        proceed();
    }

    protected void onAlreadyPaired() {
        onFinish();
    }

    @Override
    public boolean start() {
        if (!super.start())
            return false;

        // The network test comes first, so without a local network the step goes on to
        // authentication even when devices are already known.
        if (!Environment.isConnectedToLocalNetwork()) {
            onNoNetwork();
            return true;
        }

        // A skipped layout (the flow's selector already holds a device), or any known device,
        // finishes with no next flow.
        if (UiConfigRegistry.getLayoutHolder().getRootState(this).getEventDispatcher().getSelectedDevice() != null) {
            onFinish();
            return true;
        }

        // No known devices yet
        if (DeviceManager.getInstance().getDeviceCount() == 0) {
            onNewDevice();
            return true;
        } else {
            onAlreadyPaired();
            return true;
        }
    }
}
