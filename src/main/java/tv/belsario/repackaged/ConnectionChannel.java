/*
 * Contract for a connection that is opened with string parameters and reports success, failure,
 * incoming messages and disconnection through a listener. setEnabled switches it on or off.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import tv.belsario.utils.BelsarioError;

public interface ConnectionChannel {

    void connect(HashMap<String, String> params, ConnectionListener connectionListener);

    void disconnect();

    void setEnabled(boolean enabled);

    interface ConnectionListener {

        void onConnectionSuccess();

        void onConnectionFailure(BelsarioError error);

        void onMessage(int bytes, String message, int msgType);

        void onDisconnection(BelsarioError error);


    }
}
