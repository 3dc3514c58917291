/*
 * Base for sync channels. It holds a channel ID and the status callback that connect stores, and
 * writes a fixed-width log line for each connect, disconnect, send and receive. Each message
 * passed to onReceive is logged and then passed on through emit to this channel's own receivers.
 * In this class send only logs. Subclasses override connect, disconnect and send to do the real
 * transport work.
 */
package tv.belsario.sync.channel.base;

import android.text.TextUtils;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.logging.LogActionTag;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;

/**
 * The Channel abstraction.
 */
public abstract class BaseChannel extends SyncMessageEmitter implements SyncMessageEmitter.SyncMessageReceiver {

    /**
     * Private and fixed, so log() writes every subclass under this same tag. The class name goes
     * into the message header instead.
     */
    private final String LOG_TAG = "BaseChannel";

    //========================================================================================
    // CALLBACK
    //========================================================================================


    protected IChannelProvider.IChannelStatusCallback mConnectionCallback;

    //========================================================================================
    // MEMBERS
    //========================================================================================


    protected String mChannelID;

    //========================================================================================
    // API
    //========================================================================================


    public BaseChannel(String channelID) {
        this.mChannelID = channelID;
    }

    public String getChannelID() {
        return mChannelID;
    }

    /**
     * Subclasses that override connect without calling super must store mConnectionCallback
     * themselves, as ConnectionRecoveryExtension does.
     */
    public void connect(IChannelProvider.IChannelStatusCallback channelStatusCallback) {
        log(LogActionTag.ActionConnect.toString(), "", Logger.TYPE.INFO);
        this.mConnectionCallback = channelStatusCallback;
    }

    public void disconnect() {
        log(LogActionTag.ActionDisconnect.toString(), "", Logger.TYPE.INFO);
    }

    /**
     * Only logs here. The callback is not invoked at this level.
     */
    public void send(SyncMessage msg, ICommandCallback<Boolean> callback) {
        log(LogActionTag.ActionSend.toString(), msg);
    }

    @Override
    public void onReceive(SyncMessage msg) {
        log(LogActionTag.ActionReceive.toString(), msg);
        // Runs after logging, so each received message is logged once per layer it passes through.
        emit(msg);
    }

    /**
     * Class simple name and channel ID are each cut to 32 characters and padded to 32 columns. The
     * bracketed action is padded to 11: "[DROP]" becomes six characters plus five spaces.
     * getChannelID is virtual, so an extension logs its wrapped channel's ID.
     */
    protected void log(String action, String desc, Logger.TYPE type) {
        String header = String.format("%-32s %-32s",
                StringUtils.subString(getClass().getSimpleName(), 32),
                StringUtils.subString(getChannelID(), 32));

        if (!TextUtils.isEmpty(desc)) {
            header += " " + desc;
        }
        Logger.log(LOG_TAG, String.format("%-11s %s", "[" + action + "]", header), type, null);
    }

    protected void log(String action, SyncMessage msg) {
        String desc = String.format("%-32s %-32s",
                StringUtils.subString(getClass().getSimpleName(), 32),
                StringUtils.subString(getChannelID(), 32));

        // A null message is still logged, as the text "null message", rather than throwing.
        String msgDetails = msg != null ? msg.toString() : "null message";
        String msgSummary = String.format("%-11s %s %s",
                "[" + action + "]",
                desc,
                msgDetails);

        // The message is logged as a warning only when the action text equals ActionDrop's string.
        // Every other action is logged as verbose.
        if (LogActionTag.ActionDrop.toString().equals(action)) {
            Logger.w(LOG_TAG, msgSummary);
        } else {
            Logger.v(LOG_TAG, msgSummary);
        }

    }
}
