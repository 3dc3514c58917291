/*
 * Handles the outcome of the channel's connect command, reaching the channel through the
 * listener's fields. Success marks the channel CONNECTED and failure marks it NOT_CONNECTED.
 * Either way pinging stops, connectCommand is cleared and the outcome goes on to the callback held
 * by the listener.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

class ConnectCallback implements ICommandCallback<Boolean> {

    final ChannelStatusListener listener;

    ConnectCallback(ChannelStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Boolean result) {
        // State is connected
        listener.channel.connectionState = SyncChannel.ConnectionState.CONNECTED;
        // Stopping any ping future
        listener.channel.stopPing();
        // Removing connect command
        listener.channel.connectCommand = null;
        // Fire success callbacks
        listener.callback.onConnectionSuccess();
    }

    @Override
    public void onFailure(BelsarioError e) {
        // Removing any ping
        listener.channel.connectionState = SyncChannel.ConnectionState.NOT_CONNECTED;
        listener.channel.stopPing();
        listener.channel.connectCommand = null;
        listener.callback.onConnectionFailure(e);
    }
}
