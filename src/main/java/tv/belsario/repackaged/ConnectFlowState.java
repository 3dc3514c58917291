/*
 * Runs a connect flow as a chain of child states: start opens with a PhoneSelectionStep child, and
 * each time a child hands back, shouldPropagate picks the next move from the child's type. When an
 * AppStartStep returns with no next state, chooseNextState reads the shared device state in
 * InstanceHolder and the config to choose between user auth and device finding. It then finishes
 * with that state. A FinishingCommand child is cleared, and the flow finishes with whatever state
 * it passed.
 */
package tv.belsario.repackaged;

public class ConnectFlowState extends ChildStateHandler {

    public ConnectFlowState(HierarchicalState parent) {
        super(parent);
    }

    @Override
    protected boolean shouldPropagate(HierarchicalState nextState) {
        // The child reference is cleared before onFinish, so this handler no longer holds the
        // finished command.
        if (childStateManager instanceof FinishingCommand) {
            childStateManager = null;
            onFinish(nextState);
            return true;
        }

        if (childStateManager instanceof AppStartStep) {
            if (nextState == null) {
                chooseNextState();
                return true;
            } else if (nextState instanceof UserAuthWorkflow) {
                onFinish(nextState);
            }
        }

        return true;
    }

    @Override
    public boolean start(HierarchicalState previousState) {
        // If the base start refuses, no PhoneSelectionStep child is started.
        if (!super.start(previousState)) {
            return false;
        }
        startChild(PhoneSelectionStep.class);
        return true;
    }

    private void chooseNextState() {
        ChildStateHandler nextState;

        // With a connected screen device, go to user auth. When config shows device selection on deep links, drop any phone
        // connection and show device selection. Otherwise select the phone and go to user auth.
        if (InstanceHolder.getInstance().getScreenConnectedDevice() != null) {
            nextState = new UserAuthWorkflow(this);
        } else if (ConfigFacade.getInstance().isDeviceSelectionShownOnDeepLink()) {
            if (InstanceHolder.getInstance().getState() == DeviceStateManager.ConnectionState.PHONE_CONNECTED) {
                InstanceHolder.getInstance().disconnect();
            }

            nextState = new FindingDeviceStep(this);
        } else {
            InstanceHolder.getInstance().selectDevice(ScreenDevice.getLocalDevice());
            nextState = new UserAuthWorkflow(this);
        }

        onFinish(nextState);
    }

}
