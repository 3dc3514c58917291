/*
 * Contract for a target that reports its connection and integer state and accepts commands,
 * reporting each outcome through a Boolean callback.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.ICommandCallback;

public interface RemoteCommandTarget {
    
    boolean isConnected();
    
    void sendCommand(ICommandCallback<Boolean> callback);
    
    void sendCommand(String command, ICommandCallback<Boolean> callback);
    
    int getState();
}
