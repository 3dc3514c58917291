/*
 * Declares only the callback through which a sync channel reports the result of its connect and
 * any later loss; the channels' connect methods take it.
 */
package tv.belsario.sync;

import tv.belsario.utils.BelsarioError;

/**
 * Provider of sync channels. Connection progress of a channel is reported through
 * IChannelStatusCallback.
 */
public interface IChannelProvider {

    /**
     * Outcome of connecting a sync channel, and a later loss of the connection.
     */
    interface IChannelStatusCallback {
        void onConnectionSuccess();

        void onConnectionFailure(BelsarioError e);

        void onDisconnection(BelsarioError e);
    }
}
