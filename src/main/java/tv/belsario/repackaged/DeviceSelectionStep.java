/*
 * Decides the step after app start: with a stored device and a current video it moves to user
 * auth, otherwise to device discovery.
 */
package tv.belsario.repackaged;

import java.util.ArrayList;

/**
 * Runs AppStartStep first, then either chains the next workflow step or simply finishes.
 */
public class DeviceSelectionStep extends ChildStateHandler {

    public DeviceSelectionStep(HierarchicalState parent) {
        super(parent);
    }

    @Override
    public boolean start(HierarchicalState parent) {
        boolean started = super.start(parent);
        if (!started) {
            return false;
        }
        startChild(AppStartStep.class);
        return true;
    }

    @Override
    protected boolean shouldPropagate(HierarchicalState calledBy) {
        if (!super.shouldPropagate(calledBy)) {
            return false;
        }

        // A next step is picked only when propagation arrives while AppStartStep is the active
        // child; any other child simply finishes this state.
        if(childStateManager instanceof  AppStartStep){
            selectNextStep();
        } else {
            onFinish();
        }

        return true;
    }

    private void selectNextStep(){
        ChildStateHandler handler;
        ScreenDevice device = InstanceHolder.getInstance().getDevice();
        // Both a stored device and a current video are needed to skip discovery.
        if (device != null &&
                CurrentVideoModel.getInstance().getCurrentVideo() != null) {
            handler = new UserAuthWorkflow(this);
        } else {
            ArrayList<ScreenDevice> availableDevices = DeviceManager.getInstance().getDevices();
            // With exactly one available device, the root dispatcher's SpecificDeviceInstance
            // policy is set to false. If no device is stored yet, that device also becomes the
            // target before discovery starts.
            if(availableDevices.size() == 1){
                UiConfigRegistry.getLayoutHolder().getRootState(this).getEventDispatcher()
                        .setPolicy(DeviceAutoSelector.Policy.SpecificDeviceInstance, false);
                if (device == null) {
                    UiConfigRegistry.getLayoutHolder().getRootState(this).getEventDispatcher().setTargetDevice(availableDevices.get(0));
                }
            }
            handler = new FindingDeviceStep(this);
        }
        onFinish(handler);
    }

}
