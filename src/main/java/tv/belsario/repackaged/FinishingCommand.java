package tv.belsario.repackaged;

/**
 * A command that finishes as soon as it has been started.
 */
public class FinishingCommand extends CardControllerFlow {

    public FinishingCommand(HierarchicalState xhState) {
        super(xhState);
    }

    @Override
    public boolean start() {
        // Finishes only if the base start succeeded. Otherwise false is returned and onFinish is
        // not called.
        if(!super.start())
            return false;

        onFinish();
        return true;
    }
}
