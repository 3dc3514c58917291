/*
 * Overrides only Command's delay rule. The wrapping, the cancelling and the counting of retries
 * come from MetaCommand and Command.
 */
package tv.belsario.utils;

/**
 * Runs another command with retries spaced by a doubling delay (1 s, 2 s, 4 s ... capped at 32 s).
 * E names the error type the retry delegate judges.
 */
public class ExponentialRetriesCommand<T, E extends BelsarioError> extends MetaCommand<T> {

    private static final long MAX_DELAY_MS = 32 * 1000;

    /** Factor on each retry delay; 0 retries at once. */
    private long retryDelayMultiplier = 1;

    public ExponentialRetriesCommand(Command<T> command) {
        super(command);
    }

    @Override
    protected long getRetryDelay(int attempt) {
        // Attempt 1 waits 1000 ms, 2 waits 2000, 3 waits 4000, and 6 and above wait 32000. The
        // shift is clamped to 0–5, and the cap is applied before the multiplier, so a multiplier
        // of 2 gives up to 64000 ms.
        long delay = RETRY_DELAY_MS << Math.max(0, Math.min(attempt - 1, 5));
        return Math.min(delay, MAX_DELAY_MS) * retryDelayMultiplier;
    }

    public ExponentialRetriesCommand<T, E> setRetryDelayMultiplier(long multiplier) {
        this.retryDelayMultiplier = multiplier;
        return this;
    }
}
