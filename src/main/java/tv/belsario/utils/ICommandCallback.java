/*
 * Command guarantees at most one of these calls per run, and none after cancel().
 */
package tv.belsario.utils;

/**
 * Result callback of an asynchronous operation: exactly one of the two methods is called.
 */
public interface ICommandCallback<T> {

    void onSuccess(T result);

    void onFailure(BelsarioError error);
}
