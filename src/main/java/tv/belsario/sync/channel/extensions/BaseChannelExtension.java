/*
 * Wraps another BaseChannel to add a feature. connect and disconnect go straight to the wrapped
 * channel. send is gated by beforeSend before being delegated down. The constructor registers this
 * object as a receiver of the wrapped channel, so its messages arrive in onReceive. There they are
 * gated by beforeReceive and re-emitted to this extension's own receivers. Extensions can wrap
 * each other into a chain, and getBaseChannel walks it down to the innermost channel.
 */
package tv.belsario.sync.channel.extensions;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;

/**
 * A channel extension adds a specific feature to a SyncChannel.
 * The features are added by composition, hence the constructor.
 */
public abstract class BaseChannelExtension extends BaseChannel {

    protected static String BASE_TAG = BaseChannelExtension.class.getSimpleName();
    /**
     * Subclasses that declare their own static LOG_TAG hide this field within their own code.
     */
    protected String LOG_TAG = this.getClass().getSimpleName();

    //========================================================================================
    // MEMBERs
    //========================================================================================


    /**
     * Don't use directly.
     */
    public BaseChannel mExtendedChannel;

    //========================================================================================
    // API
    //========================================================================================

    /**
     * Extension - Construct an extended channel.
     */
    public BaseChannelExtension(BaseChannel channel) {
        // The ID passed up is only a starting value, since getChannelID below always reads the
        // wrapped channel. A null channel throws here.
        super(channel.getChannelID());
        this.mExtendedChannel = channel;
        // Registration comes before extent(), which may rely on it. extent runs inside this
        // constructor, before the subclass's own field initializers have run.
        this.mExtendedChannel.addReceiver(this);
        extent();
    }

    @Override
    public void connect(IChannelProvider.IChannelStatusCallback channelStatusCallback) {
        // Delegates without storing the callback, so mConnectionCallback at this layer stays null
        // unless a subclass sets it.
        this.mExtendedChannel.connect(channelStatusCallback);
    }

    @Override
    public void disconnect() {
        this.mExtendedChannel.disconnect();
    }

    @Override
    public void send(SyncMessage msg, ICommandCallback<Boolean> callback) {
        // When beforeSend refuses, the message is logged as dropped and the callback is not
        // called.
        if (beforeSend(msg)) {
            this.mExtendedChannel.send(msg, callback);
        } else {
            log("DROP", msg);
        }
    }

    @Override
    public void onReceive(SyncMessage msg) {
        if (beforeReceive(msg)) {
            // Logs and emits to this extension's receivers, passing the message one layer up the
            // chain.
            super.onReceive(msg);
        } else {
            log("DROP", msg);
        }
    }

    public BaseChannel getBaseChannel() {
        // Recursive unwrapping: for Recovery(Session(base)), the call goes through Session and
        // returns base.
        BaseChannel channel = mExtendedChannel;
        if (channel instanceof BaseChannelExtension) {
            channel = ((BaseChannelExtension) channel).getBaseChannel();
        }
        return channel;
    }

    @Override
    public String getChannelID() {
        // Every layer of a chain reports the innermost channel's ID.
        return mExtendedChannel.getChannelID();
    }

    //========================================================================================
    // INTERNAL
    //========================================================================================


    /**
     * @return true
     */
    protected boolean beforeReceive(SyncMessage msg) {
        // The default accepts every incoming message.
        return true;
    }

    /**
     * @return true
     */
    protected boolean beforeSend(SyncMessage msg) {
        // The default lets every outgoing message through.
        return true;
    }

    /**
     * This extend method is called in the constructor once the channel is registered
     * as a receiver of the extended channel.
     */
    protected abstract void extent();

}
