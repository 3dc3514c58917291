package tv.belsario.repackaged;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 * Implementation of a no operation command.
 */
class NoOpCommand extends Command<Boolean> {

    /**
     * The callback is never invoked, so this command reports no result.
     */
    @Override
    protected void action(ICommandCallback<Boolean> commandCallback) {
        // no operation
    }
}
