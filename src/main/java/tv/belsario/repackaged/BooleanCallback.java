package tv.belsario.repackaged;

/**
 * Callback that delivers a boolean result.
 */
public interface BooleanCallback {
    /**
     * Takes a primitive, so the result can never be null.
     */
    void onResult(boolean result);
}
