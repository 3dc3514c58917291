/*
 * Runs a subclass's eligibility check as the Command action, handing it the command's own
 * callback, so the result or error reaches the caller only when the subclass completes it.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 * An eligibility check of a smart help subflow (cast introduction, smart install), run as a
 * command so that it can be given a timeout: it reports whether (and with what) the subflow may
 * be shown.
 */
public abstract class TimedExecutable<T> extends Command<T> {

    @Override
    protected void action(ICommandCallback<T> callback) {
        checkEligibility(callback);
    }

    public abstract void checkEligibility(ICommandCallback<T> callback);
}
