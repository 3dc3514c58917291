/*
 * Sequences two child steps inside a hierarchical state. start launches DeviceCacheStep once the
 * base start succeeds. shouldPropagate, called with each next state, decides whether to finish or
 * move on. The child currently held in childStateManager tells which step just ended.
 */
package tv.belsario.repackaged;

/**
 * First child of the smart help flow: runs the cast introduction step, then the smart install
 * step. Each step checks on its own whether its card may be shown. A step that hands over to
 * device selection ends this handler with that state; otherwise the flow ends after smart
 * install.
 */
public class StartChildCommand extends ChildStateHandler {

    public StartChildCommand(HierarchicalState parent) {
        super(parent);
    }

    @Override
    public boolean start(HierarchicalState parent) {
        // If the base start refuses, no child is started.
        if (!super.start(parent)) {
            return false;
        }
        startChild(DeviceCacheStep.class);
        return true;
    }

    @Override
    protected boolean shouldPropagate(HierarchicalState nextState) {
        if (!super.shouldPropagate(nextState)) {
            return false;
        }

        // A step that chose a device goes on to device selection.
        if (nextState instanceof FindingDeviceStep) {
            // The FindingDeviceStep is handed to onFinish so the parent can carry on into it. This
            // test runs before the step check below.
            onFinish(nextState);
            return true;
        }

        // After DeviceCacheStep, SmartInstallStep comes next. After any other child, the handler
        // finishes.
        if (childStateManager instanceof DeviceCacheStep) {
            startChild(SmartInstallStep.class);
        } else {
            onFinish();
        }
        return true;
    }
}
