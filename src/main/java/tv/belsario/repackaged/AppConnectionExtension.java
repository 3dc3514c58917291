/*
 * Wraps a DeviceClient and guards the listener handed to launchAndConnect, so the connection
 * outcome and the disconnection each reach it at most once. launchAndConnect resets the flags and
 * stores the listener, and has to come first: every handler returns early while the listener is
 * null. Success and failure share one flag, so whichever arrives first wins; the two disconnection
 * paths share another. markLaunched, markStarted and setPaused only record state that logStatus
 * prints.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Makes sure each connection success, failure or disconnection callback fires only once.
 */
public class AppConnectionExtension extends DeviceClientDelegate {

    private static final String TAG = "AppConnectionExtension";

    /**
     * Null until launchAndConnect runs; while null, each handler logs a duplicate warning and
     * drops its event.
     */
    protected ConnectionChannel.ConnectionListener callback;
    protected boolean connectOnLaunch;
    protected boolean paused;
    protected boolean connectionSucceeded;
    protected boolean disconnected;
    protected boolean launched;
    protected boolean started;


    public AppConnectionExtension(DeviceClient client) {
        super(client);
    }

    @Override
    public void launchAndConnect(HashMap<String, String> deeplink, boolean foreground, ConnectionChannel.ConnectionListener callback) {
        // Clears every flag except paused, so a new launch can report its outcome and its
        // disconnection once again.
        launched = false;
        started = false;
        this.connectOnLaunch = foreground;
        this.connectionSucceeded = false;
        this.disconnected = false;
        this.callback = callback;
    }

    /**
     * Reports a disconnection at most once per initialize(), and never before a listener is set.
     * The flag is set before disconnectFromSync(), so a second report made while the channel closes
     * is dropped.
     */
    public void handleDisconnection(BelsarioError belsarioError) {
        if (callback == null || disconnected) {
            Logger.w(TAG,"DUPLICATE DISCONNECTION callback ignored!");
            return;
        }

        disconnected = true;

        disconnectFromSync();

        callback.onDisconnection(belsarioError);
    }

    @Override
    public void disconnect(boolean releaseHold, String sessionId) {
        Logger.d(TAG,"Before stop video");
        super.disconnect(releaseHold, sessionId);
        Logger.d(TAG,"After stop video");

        // Runs after the delegate's disconnect, then logs the flags under the given session id.
        disconnectFromSync();

        logStatus(sessionId);
    }

    /**
     * The incoming error is not passed on; the listener gets the generic error built in
     * handleConnectionFailure. onLaunchError takes the same path.
     */
    public void onConnectFailure(BelsarioError error) {
        handleConnectionFailure();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void onLaunchError(BelsarioError error) {
        handleConnectionFailure();
    }

    public void onDisconnectError(BelsarioError error) {
        // Shares the disconnected flag with handleDisconnection, so only the first of the two
        // paths reaches the listener; this path logs status instead of calling disconnectFromSync.
        if (callback == null || disconnected) {
            Logger.w(TAG,"DUPLICATE DISCONNECTION callback ignored!");
            return;
        }

        disconnected = true;

        logStatus("SCREEN_APP_DISCONNECTED");

        callback.onDisconnection(error);
    }

    public void handleSuccess() {
        SyncChannel channel = getChannel();
        // Stays empty when there is no channel; the id only feeds the log lines.
        String sessionId = "";
        if (channel != null) {
            sessionId = channel.getSessionId();
        }
        Logger.d(TAG, "*** ON SUCCESS callback " + sessionId);

        if (callback == null || connectionSucceeded) {
            Logger.w(TAG, "DUPLICATE SUCCESS callback ignored! " + sessionId);
            return;
        }

        Logger.d(TAG, "*** EXECUTING SUCCESS callback " + sessionId);

        connectionSucceeded = true;

        callback.onConnectionSuccess();
    }

    public void markLaunched() {
        launched = true;
    }

    public void handleConnectionFailure() {
        if (callback == null || connectionSucceeded) {
            Logger.w(TAG,"DUPLICATE FAILURE callback ignored!");
            return;
        }

        // Set even on failure: the flag means an outcome was reported, so a later success or
        // failure is dropped.
        connectionSucceeded = true;

        callback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR","LaunchAndConnect connection failure!"));

        logStatus("SCREEN_APP_CONNECTION_FAILURE");
    }

    public void markStarted() {
        started = true;
    }

    /**
     * Logs how the connection to the screen app ended or stands, with the state flags.
     */
    protected void logStatus(String status) {
        Logger.i(TAG, String.format("Connection status %s (launched=%s started=%s succeeded=%s disconnected=%s paused=%s)",
                status, launched, started, connectionSucceeded, disconnected, paused));
    }
}
