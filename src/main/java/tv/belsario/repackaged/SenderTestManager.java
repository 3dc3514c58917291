/*
 * Acts as the sender test client on a SessionManager's sync channel. start attaches a message
 * receiver to the channel and then connects. stop detaches the receiver and then disconnects.
 * Hello messages get a "rsp" hello back. Video info requests go to a VideoInfoFetcher, and its
 * result or error is sent back to the client, tagged with the request's param.
 */
package tv.belsario.repackaged;

import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SenderTestGetVideoInfoMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SenderTestManager {
    private static final String TAG = "SenderTestManager";
    /*
     * Listens to messages from the sender test client and answers its video info
     * requests with the fetched video info.
     */

    private VideoInfoFetcher videoInfoRequest;

    /**
     * Dispatches by message type. Null messages and any other type are only logged.
     */
    private SyncMessageEmitter.SyncMessageReceiver messageReceiver = new SyncMessageEmitter.SyncMessageReceiver() {
        @Override
        public void onReceive(SyncMessage message) {
            Logger.v(TAG, "onReceive : sender test client received message = " + (message != null ? message.toString() : "null"));
            if (message instanceof SenderTestGetVideoInfoMessage) {
                handleVideoInfoRequest((SenderTestGetVideoInfoMessage) message);
            } else if (message instanceof HelloMessage) {
                // The channel is read again for every reply. If it is null, the reply is dropped.
                SyncChannel connection = connectionManager.syncChannel;
                if (connection != null) {
                    connection.sendHello("rsp");
                }
            }

        }
    };

    private void handleVideoInfoRequest(SenderTestGetVideoInfoMessage message){
        final String param =  message.getParam();

        // Each request replaces this reference, so only the latest fetch stays referenced.
        videoInfoRequest = new VideoInfoFetcher(param);
        videoInfoRequest.run(new ICommandCallback<VideoInfo>() {
            @Override
            public void onSuccess(VideoInfo pVideoInfo) {
                SyncChannel connection = connectionManager.syncChannel;
                // A success reply carries the VideoInfo with a null error, and a failure reply
                // carries a null VideoInfo with the error. In both cases param is echoed back so
                // the client can match the reply to its request.
                if (connection != null) {
                    ((SenderTestSyncClient)connection).sendVideoInfoResponse(param, pVideoInfo, null);
                }
            }

            @Override
            public void onFailure(BelsarioError pError) {
                SyncChannel connection = connectionManager.syncChannel;
                if (connection != null) {
                    ((SenderTestSyncClient)connection).sendVideoInfoResponse(param, null, pError);
                }
            }
        });
    }


    /**
     * Created together with the manager, so start and stop both work on this one session.
     */
    private final SessionManager connectionManager = new SessionManager();

    public void start(){
        Logger.i(TAG, "Sender Test Manager started");
        // The receiver is attached only if syncChannel already exists at this point, which is
        // before connect is called. If it is null here, incoming messages are not dispatched.
        final SyncMessageEmitter connection = connectionManager.syncChannel;
        if (connection != null) {
            connection.addReceiver(messageReceiver);
        }
        // The listener only logs. Raw messages passed to onMessage are ignored, because requests
        // are handled through the receiver.
        connectionManager.connect(null, false, new ConnectionChannel.ConnectionListener() {
            @Override
            public void onMessage(int type, String message, int destinationKind) {
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                Logger.i(TAG, "Connecting to sender test client failed. Error: " + error.getError());
            }

            @Override
            public void onConnectionSuccess() {
                Logger.i(TAG, "Connected to sender test client on channel: " +
                        connectionManager.getSession().getChannelId());
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                Logger.i(TAG, "Disconnected from sender test client. Error: " + error.getError());
            }
        });
    }

    public void stop(){
        Logger.i(TAG, "Sender Test Manager stopped");
        // The receiver is removed before disconnect, so no request is handled while the session is
        // closing.
        final SyncMessageEmitter connection = connectionManager.syncChannel;
        if (connection != null) {
            connection.removeReceiver(messageReceiver);
        }
        connectionManager.disconnect();
    }

}
