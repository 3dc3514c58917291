package tv.belsario.repackaged;

/**
 * Delivers either a result or an error given as a plain string.
 */
public interface ResultCallback2<T> {
    void onResult(T result);
    void onError(String error);
}
