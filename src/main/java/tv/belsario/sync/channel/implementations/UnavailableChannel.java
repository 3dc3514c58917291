/*
 * Stands in for a channel type that has no implementation, so callers keep the same BaseChannel
 * interface and receive failures. connect runs the base connect, logs a connect failure and
 * reports it to the status callback. send logs a drop and fails the send callback.
 */
package tv.belsario.sync.channel.implementations;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.logging.LogActionTag;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Channel for a sync channel type this SDK cannot open. It connects to nothing: connecting reports
 * that no TV answered and every message is dropped, so callers fall back to their no-TV path.
 */
public class UnavailableChannel extends BaseChannel {

    private final String mChannelType;

    public UnavailableChannel(String channelID, String channelType) {
        super(channelID);
        this.mChannelType = channelType;
    }

    @Override
    public void connect(IChannelProvider.IChannelStatusCallback channelStatusCallback) {
        super.connect(channelStatusCallback);
        log(LogActionTag.ActionConnectFailure.toString(), "channel type " + mChannelType, Logger.TYPE.WARN);
        // A null status callback is allowed, and the failure is then only logged.
        if (channelStatusCallback != null) {
            channelStatusCallback.onConnectionFailure(
                    BelsarioError.newError("COMMAND_FAILED", "No TV answered on " + mChannelType + " channel"));
        }
    }

    @Override
    public void send(SyncMessage msg, ICommandCallback<Boolean> callback) {
        log(LogActionTag.ActionDrop.toString(), msg);
        if (callback != null) {
            callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Channel not connected"));
        }
    }
}
