/*
 * Routes a smart play request through two child steps before choosing where to go next. start runs
 * ConfigWaitStep first when the play options say the request came from a smart notification, and
 * AppStartStep otherwise. shouldPropagate moves from ConfigWaitStep to AppStartStep, or finishes
 * early when a child hands back a UserAuthWorkflow. After AppStartStep ends without a next state,
 * selectNextState checks the selected device and the SmartPlayChecker result, then finishes with
 * AppLaunchCard, FindingDeviceStep or UserAuthWorkflow.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.Logger;

public class SmartPlayRouterState extends ChildStateHandler {

    private static int sequence;

    public SmartPlayRouterState(HierarchicalState parentState) {
        super(parentState);
    }

    @Override
    public boolean start(HierarchicalState fromState) {

        if (!super.start(fromState))
            return false;

        // Only the play options' isFromSmartNotification flag on the root state decides whether
        // ConfigWaitStep runs before AppStartStep.
        boolean shouldStartConfig = UiConfigRegistry.getLayoutHolder().getRootState(this).getPlayOptions().isFromSmartNotification;
        Class<? extends HierarchicalState> firstChild = shouldStartConfig ? ConfigWaitStep.class : AppStartStep.class ;

        startChild(firstChild);
        return true;
    }

    @Override
    protected boolean shouldPropagate(HierarchicalState endedChild) {
        if (!super.shouldPropagate(endedChild))
            return false;

        Logger.d(logTag, "onChildFinished nextState = " + endedChild);

        // ConfigWaitStep
        if (childStateManager instanceof ConfigWaitStep) {

            // ConfigWaitStep ended, continue to AppStartStep
            if (endedChild == null) {
                startChild(AppStartStep.class);
                return true;
            }

            // ConfigWaitStep ended with UserAuthWorkflow as next state, finish with it
            else if (endedChild instanceof UserAuthWorkflow) {
                onFinish(endedChild);
                return true;
            }
        }

        // AppStartStep
        if (childStateManager instanceof AppStartStep) {

            if (endedChild == null) {
                selectNextState();
                return true;
            }
            else if (endedChild instanceof UserAuthWorkflow) {
                // This branch finishes with the workflow the child handed back. It then reaches
                // the return true below, like the other unmatched cases.
                onFinish(endedChild);
            }
        }

        return true;
    }

    private void selectNextState() {

        // Device found for smart play
        SmartPlayChecker checker = new SmartPlayChecker();
        checker.setOptions(UiConfigRegistry.getLayoutHolder().getRootState(this).getPlayOptions());
        ScreenDevice foundDevice = checker.check();

        // Current selected device
        ScreenDevice currentSelectedDevice = InstanceHolder.getInstance().getSelectedDevice();
        CardControllerFlow selectedState;

        // Already have a device selected?
        if (currentSelectedDevice != null && currentSelectedDevice != ScreenDevice.getLocalDevice()) {
            Logger.v(logTag, "Device already selected, finishing state");
            selectedState = new AppLaunchCard(this);
        }

        // No.
        else {

            // Have a found device to smartplay with?
            //
            if (foundDevice == null) {
                // The selection is cleared so that FindingDeviceStep starts with no device chosen.
                InstanceHolder.getInstance().clearSelectedDevice();
                selectedState = new FindingDeviceStep(this);
            }

            // Play on phone?
            //
            else if (foundDevice == ScreenDevice.getLocalDevice()) {
                if (!ConfigFacade.getInstance().isSmartPlayPlayOnLocalDeviceEnabled())
                    Logger.w(logTag, "SmartPlayManager shouldn't be playing on phone when smart play short-cut is enabled!");

                InstanceHolder.getInstance().setSelectedDevice(ScreenDevice.getLocalDevice());
                selectedState = new UserAuthWorkflow(this);
            }

            // Use found device
            else {
                selectedState = new UserAuthWorkflow(this);
            }
        }

        onFinish(selectedState);
    }
}
