/*
 * Adds a hello handshake on top of a sync channel. connect saves the callback, marks the state
 * CONNECTING and passes the config to the delegate together with a ChannelStatusListener.
 * onReceive answers hello requests and ends the session on an olleh message. The class keeps its
 * own connectionState, the pending connectCommand and statusCallback. Calls must come in order: a
 * callback only exists after connect, and disconnect cancels the command and stops pings before
 * the base shutdown runs.
 */
package tv.belsario.repackaged;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.OllehMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.MetaCommand;
import tv.belsario.utils.BelsarioError;

/**
 * Extension on Base Sync Client to connect with the given channel config
 */
public class HelloHandshakeExtension extends SyncClientExtension {

    /**
     * Internal copy of timeout value for connection to complete
     */
    long timeoutMs;

    /**
     * Connect Command to be executed
     */
    MetaCommand connectCommand;

    /**
     * Constructed with default with timeout = 90s
     *
     * @param channel Channel on which connection should be made
     */
    public HelloHandshakeExtension(SyncChannel channel) {
        super(channel);
    }

    /**
     * Constructed with specific timeout value
     *
     * @param channel        Channel on which connection will be made
     * @param timeoutInMilli Timeout in millisecond for connection to complete
     */
    public HelloHandshakeExtension(SyncChannel channel, long timeoutInMilli) {
        this(channel);
        // Assigned after this(channel), so it overrides any timeout default set during
        // construction.
        this.timeoutMs = timeoutInMilli;
    }


    /**
     * Shutdown the connection.
     */
    @Override
    public void disconnect() {
        // The pending connect command is cancelled and dropped before the base disconnect, so a
        // later connect starts from no command.
        connectionState = SyncChannel.ConnectionState.NOT_CONNECTED;
        // stopPing only cancels the command. The null assignment below is what lets a later
        // connect start without an old command.
        stopPing();

        if (connectCommand != null) {
            connectCommand.cancel();
            connectCommand = null;
        }
        super.disconnect();
    }

    /**
     * Perform connect with the given channel config
     */
    @Override
    public void connect(SyncChannelConfig config, String localOffer, boolean extendTimeout, IChannelProvider.IChannelStatusCallback callback) {

        // Any earlier attempt is cancelled first so only one connect command belongs to the
        // channel at a time.
        if (connectCommand != null) {
            connectCommand.cancel();
            connectCommand = null;
        }
        // save the callback
        statusCallback = callback;

        connectionState = SyncChannel.ConnectionState.CONNECTING;
        // The listener turns the channel's success into a connect command, and only that command's
        // success moves state to CONNECTED.
        delegate.connect(config, localOffer, extendTimeout, new ChannelStatusListener(this, extendTimeout, callback));
    }


    /**
     * @return Current state of the connection.
     */
    @Override
    public SyncChannel.ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Stops the hello requests that the running connect command keeps sending.
     */
    void stopPing() {
        // The reference is kept here, so disconnect and connect still find the command and cancel
        // it again before clearing it.
        if (connectCommand != null) {
            connectCommand.cancel();
        }
    }

    @Override
    protected void setup() {
        // Sets both fields back to their starting values: a 90 000 ms timeout and NOT_CONNECTED.
        timeoutMs = 90000L;
        connectionState = SyncChannel.ConnectionState.NOT_CONNECTED;
    }

    @Override
    public void onReceive(SyncMessage message) {
        super.onReceive(message);
        // A hello request is answered with a hello response; the type comparison ignores case.
        if (message.getClass().equals(HelloMessage.class) && message.getType().equalsIgnoreCase("req")) {
            // getClass().equals leaves out subclasses, so only an exact HelloMessage whose type is
            // "req" gets a "rsp" hello back.
            sendHello("rsp");
        }
        // Olleh is acted on only while CONNECTED. Disconnect runs first, so state is already
        // NOT_CONNECTED when the callback fires.
        if (message.getClass().equals(OllehMessage.class) && connectionState == SyncChannel.ConnectionState.CONNECTED) {
            disconnect();
            // statusCallback is the one saved by the most recent connect call.
            statusCallback.onDisconnection(BelsarioError.newError("SCREEN_EXIT_WITH_OLLEH", "Device sent olleh"));
        }
    }
}
