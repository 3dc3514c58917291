/*
 * Declares a session contract: start, stop, fetch and check status, each reporting a Boolean
 * through a command callback, plus two state queries.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.ICommandCallback;

public interface SessionControl {

    boolean isSessionActive();

    void startSession(ICommandCallback<Boolean> commandCallback);

    void stopSession(ICommandCallback<Boolean> commandCallback);

    void fetchStatus(ICommandCallback<Boolean> commandCallback);

    boolean isReady();

    void checkStatus(ICommandCallback<Boolean> commandCallback);
}
