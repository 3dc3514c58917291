/*
 * Single-method contract for work that reports its typed result later through an ICommandCallback.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.ICommandCallback;

interface AsyncAction<T> {

    void run(ICommandCallback<T> callback);
}
