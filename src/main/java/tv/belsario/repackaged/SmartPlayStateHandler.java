package tv.belsario.repackaged;

/**
 * Starts with the switch-video card. When a child finishes, phone playback ends this handler, the
 * switch-video card is followed by NoOpSyncReceiver, and any other child ends the handler.
 */
public class SmartPlayStateHandler extends ChildStateHandler {

    public SmartPlayStateHandler(HierarchicalState parent) {
        super(parent);
    }

    @Override
    protected boolean shouldPropagate(HierarchicalState sender) {
        // Handle finish from phone playback
        if (sender instanceof PhonePlaybackPresenter) {
            onFinish(sender);
            return true;
        }

        if (childStateManager instanceof SwitchVideoPresenter) {
            // If child is the switch-video popup, start NoOp receiver
            startChild(NoOpSyncReceiver.class);
        } else {
            // Just finish on get any other child.
            onFinish();
        }
        return true;
    }

    @Override
    public boolean start() {
        // The switch-video card starts only if the parent start succeeded.
        if (!super.start())
            return false;
        startChild(SwitchVideoPresenter.class);
        return true;
    }

}
