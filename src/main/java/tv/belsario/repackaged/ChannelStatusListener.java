package tv.belsario.repackaged;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.Command;
import tv.belsario.utils.MetaCommand;
import tv.belsario.utils.BelsarioError;

/**
 * Receives channel status during CONNECTING and turns channel success into a retried connect
 * command.
 */
class ChannelStatusListener implements IChannelProvider.IChannelStatusCallback {

    final HelloHandshakeExtension channel;
    final boolean extendedTimeout;
    final IChannelProvider.IChannelStatusCallback callback;

    ChannelStatusListener(HelloHandshakeExtension channel, boolean extendedTimeout, IChannelProvider.IChannelStatusCallback callback) {
        this.channel = channel;
        this.extendedTimeout = extendedTimeout;
        this.callback = callback;
    }

    @Override
    public void onConnectionFailure(BelsarioError e) {
        // Removing any ping
        channel.connectionState = SyncChannel.ConnectionState.NOT_CONNECTED;
        channel.stopPing();
        // Inform connection failure
        channel.statusCallback.onConnectionFailure(e);
    }

    @Override
    public void onConnectionSuccess() {
        // Create a connect command
        Command<Boolean> connection = new ConnectCommand(channel);
        // Each attempt times out after 5000 ms. The overall timeout is 6000 ms when extended, else
        // channel.timeoutMs, which setup sets to 90000 ms.
        connection.setTimeout(5000L);
        channel.connectCommand = new MetaCommand(connection);
        // Setting appropriate timeouts
        Command timingCommand;
        if (extendedTimeout) {
            timingCommand = channel.connectCommand.setTimeout(6000L);
        } else {
            timingCommand = channel.connectCommand.setTimeout(channel.timeoutMs);
        }
        // Executing connect command
        timingCommand.setRetries(100);
        channel.connectCommand.execute(new ConnectCallback(this));
    }

    @Override
    public void onDisconnection(BelsarioError e) {
        // Disconnection in CONNECTING state
        channel.connectionState = SyncChannel.ConnectionState.NOT_CONNECTED;
        channel.stopPing();
        channel.statusCallback.onConnectionFailure(e);
    }
}
