/*
 * Delegates each attempt to an inner command and forwards cancellation to it, so the outer
 * Command's timeout and retries act on whole runs of the inner one.
 */
package tv.belsario.utils;

/**
 * Runs another command as its action, so the wrapped command keeps its own per-attempt timeout
 * while this one adds an overall timeout and retries.
 */
public class MetaCommand<T> extends Command<T> {

    private final Command<T> command;

    public MetaCommand(Command<T> command) {
        this.command = command;
    }

    @Override
    protected void action(ICommandCallback<T> callback) {
        // The outer attempt callback becomes the inner command's callback, so each retry runs the
        // inner command again from scratch.
        command.execute(callback);
    }

    @Override
    protected void onCancel() {
        command.cancel();
    }
}
