/*
 * Chooses which child state to start from the current device connection state, and decides what
 * happens when a child hands control back.
 */
package tv.belsario.repackaged;

public class ConnectionRouterState extends ChildStateHandler {

    public ConnectionRouterState(HierarchicalState stateManager) {
        super(stateManager);
    }

    @Override
    public boolean start() {

        if (!super.start()) {
            return false;
        }

        DeviceStateManager.ConnectionState state = InstanceHolder.getInstance().getState();

        // Any connection state other than phone or screen starts no child, yet start still returns
        // true.
        switch (state) {
            case PHONE_CONNECTED:
                startChild(PhonePlaybackPresenter.class);
                break;
            case SCREEN_CONNECTED:

                startChild(SmartPlayStateHandler.class);
                break;
            default:
                break;
        }

        return true;

    }

    @Override
    protected boolean shouldPropagate(HierarchicalState state) {

        // A returning PhonePlaybackPresenter is started again; any other state, including null,
        // finishes this router. Both paths return true.
        if (state != null && state instanceof PhonePlaybackPresenter) {

            startChild(PhonePlaybackPresenter.class);
        } else {

            this.onFinish();
        }

        return true;
    }
}
