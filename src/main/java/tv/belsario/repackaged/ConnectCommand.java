/*
 * Each run registers as a receiver on the channel, sends a hello with type "req", and reports
 * success when a HelloMessage of type "rsp" arrives. No failure is reported from here. A reply
 * that never comes is left to the caller's timeout, and onCancel detaches the command.
 */
package tv.belsario.repackaged;

import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Checks that the screen answers on a sync channel: each attempt sends a hello request and
 * succeeds when a hello response comes back on the channel. The caller sets the timeout and the
 * retries (see ChannelStatusListener and DisconnectionMonitor).
 */
public class ConnectCommand extends Command<Boolean> implements SyncMessageEmitter.SyncMessageReceiver {

    private final SyncChannel channel;

    private volatile ICommandCallback<Boolean> pending;

    public ConnectCommand(SyncChannel channel) {
        this.channel = channel;
    }

    @Override
    protected void action(ICommandCallback<Boolean> callback) {
        // With no channel, the run fails at once, so no receiver is registered and nothing is
        // sent.
        if (channel == null) {
            callback.onFailure(BelsarioError.newError("BAD_ARGS", "No sync channel to check"));
            return;
        }
        // The callback is stored before registering and sending, so a response that arrives at
        // once still finds it.
        pending = callback;
        channel.addReceiver(this);
        Logger.v(LOG_TAG, "Sending hello request on " + channel.getClass().getSimpleName());
        channel.sendHello("req");
    }

    /**
     * Only a hello response completes the attempt; other messages are left to the channel's
     * other receivers.
     */
    @Override
    public void onReceive(SyncMessage message) {
        if (message instanceof HelloMessage && "rsp".equalsIgnoreCase(message.getType())) {
            // The callback is read and then cleared, so a later hello response, or one after
            // cancel, finds null and calls nothing.
            ICommandCallback<Boolean> cb = pending;
            pending = null;
            channel.removeReceiver(this);
            if (cb != null) {
                cb.onSuccess(true);
            }
        }
    }

    @Override
    protected void onCancel() {
        // Clearing pending means a response that comes in during cancellation is dropped rather
        // than reported.
        pending = null;
        if (channel != null) {
            channel.removeReceiver(this);
        }
    }
}
