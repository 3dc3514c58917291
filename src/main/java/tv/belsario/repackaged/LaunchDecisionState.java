package tv.belsario.repackaged;

import java.util.ArrayList;

public class LaunchDecisionState extends ChildStateHandler {

    public LaunchDecisionState(HierarchicalState parent) {
        super(parent);
    }

    /**
     * With a connected screen and a current video, goes to user auth; otherwise to device
     * selection.
     */
    private void chooseNextState() {

        ChildStateHandler nextState;

        if (InstanceHolder.getInstance().getScreenConnectedDevice() != null && CurrentVideoModel.getInstance().getCurrentVideo() != null) {
            nextState = new UserAuthWorkflow(this);
        } else {
            //If the source is from a cast icon with single device, the autoselector is set to that Single Device.
            if (UiConfigRegistry.getLayoutHolder().getRootState(this).getState() == ApiEntryPoints.EntryPoint.CAST_ICON) {
                ArrayList<ScreenDevice> theDevices = DeviceManager.getInstance().getDevices();
                if (theDevices.size() == 1) {
                    ScreenDevice singleDevice = theDevices.get(0);
                    // Single-device auto-select is set only with the cast icon's fast-cast flag, and only when
                    // the device has a controller that is not using the video channel. The policy
                    // is set as non-sticky.
                    if (ConfigFacade.getInstance().isFastCastEnabled()) {
                        DeviceController theController = singleDevice.deviceController;
                        if(theController!=null && !theController.isUsingVideoChannel()){
                            UiConfigRegistry.getLayoutHolder().getRootState(this).getEventDispatcher().setPolicy(DeviceAutoSelector.Policy.SingleDeviceInstance, false);
                        }
                    }
                }
            }
            nextState = new FindingDeviceStep(this);
        }

        onFinish(nextState);
    }

    @Override
    protected boolean shouldPropagate(HierarchicalState fromChild) {
        if (!super.shouldPropagate(fromChild)) {
            return false;
        }

        // Only the app start child leads on to a decision. Any other child finishing ends this
        // state with no next state.
        if (childStateManager instanceof AppStartStep) {
            chooseNextState();
        } else {
            onFinish();
        }

        return true;
    }

    @Override
    public boolean start(HierarchicalState theParent) {
        if (!super.start(theParent)) {
            return false;
        }

        // Every start begins with the app start step; chooseNextState runs when that child propagates
        // back.
        startChild(AppStartStep.class);

        return true;
    }

}
