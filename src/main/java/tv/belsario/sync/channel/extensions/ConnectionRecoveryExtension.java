/*
 * Adds automatic reconnection to a wrapped channel. connect resets state, stores the caller's
 * callback and calls doConnect, which connects the inner channel with a callback of its own. While
 * fewer than MAX_RETRIES retries have run, a failure or disconnection schedules a delayed task
 * through AsyncManager. That task counts the retry and connects again. Once the limit is reached,
 * the next failure or drop is sent up and the state is reset. disconnect sets a flag that makes
 * all later inner callbacks do nothing.
 */
package tv.belsario.sync.channel.extensions;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.logging.LogActionTag;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Extension for recovering from broken Websockets
 */
public class ConnectionRecoveryExtension extends BaseChannelExtension {

    private final static String LOG_TAG = "ConnectionRecoveryExtension";

    /**
     * Number of reconnect attempts before the failure is reported up.
     */
    private final static int MAX_RETRIES = 3;

    /**
     * Delays, in milliseconds, before a reconnect attempt.
     */
    private final static long GAP_BW_RETRIES = 1 * 1000;
    /**
     * doRetry uses this delay when the counter is 0. Both delays are currently one second.
     */
    private final static long FIRST_RETRY_DEBOUNCE = 1 * 1000;

    /**
     * Set by disconnect and cleared by connect.
     */
    private boolean isDisconnectCalled = false;
    /**
     * Cleared only by connect. After the first success has been sent up, a success that ends a
     * later recovery is not sent up again.
     */
    private boolean isSuccessReported = false;
    /**
     * Incremented by the scheduled task just before each reconnect, and reset to 0 by
     * exitRecovery.
     */
    private int noOfRetriesAttempted = 0;
    /**
     * The pending retry. cancel(false) does not interrupt a retry that is already running.
     */
    private Future<?> recoveryTask;


    public ConnectionRecoveryExtension(BaseChannel channel) {
        super(channel);
    }

    //========================================================================================
    // API
    //========================================================================================


    @Override
    public void connect(IChannelProvider.IChannelStatusCallback channelStatusCallback) {
        // Stored here because this class never calls the inherited connect, so nothing else would
        // set the callback.
        this.mConnectionCallback = channelStatusCallback;
        this.isDisconnectCalled = false;
        this.isSuccessReported = false;
        // Cancels any retry left from an earlier session and zeroes the counter before the first
        // attempt.
        exitRecovery();
        doConnect();
    }

    private void doConnect() {
        // Each call hands the inner channel a new callback. All of these callbacks read and write
        // this object's fields, so they share one set of flags and one counter.
        mExtendedChannel.connect(new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                Logger.d(LOG_TAG, "[" + LogActionTag.ActionConnectSuccess + "] isDisconnectCalled = " + isDisconnectCalled + " noOfRetriesAttempted " + noOfRetriesAttempted);
                if (!isDisconnectCalled) {
                    // A success on the first attempt is reported up. A success after retries
                    // ends recovery, and is reported up only if no success was sent before.
                    if (noOfRetriesAttempted == 0) {
                        isSuccessReported = true;
                        sendConnectionSuccessUp();
                    } else {
                        if (!isSuccessReported) {
                            isSuccessReported = true;
                            sendConnectionSuccessUp();
                        }
                        exitRecovery();
                    }
                }
            }

            @Override
            public void onConnectionFailure(BelsarioError e) {
                Logger.d(LOG_TAG, "[" + LogActionTag.ActionConnectFailure + "] isDisconnectCalled = " + isDisconnectCalled + " noOfRetriesAttempted " + noOfRetriesAttempted);
                if (!isDisconnectCalled) {
                    // Trace: attempt fails at 0, retry 1 fails, retry 2 fails, retry 3 fails, 3 >=
                    // 3 sends the failure up. That is four attempts in all.
                    if (noOfRetriesAttempted >= MAX_RETRIES) {
                        sendConnectionFailureUp(e);
                        exitRecovery();
                    } else {
                        doRetry();
                    }
                }
            }

            @Override
            public void onDisconnection(BelsarioError e) {
                Logger.d(LOG_TAG, "[" + LogActionTag.ActionOnDisconnection + "] isDisconnectCalled = " + isDisconnectCalled + " noOfRetriesAttempted " + noOfRetriesAttempted);
                if (!isDisconnectCalled) {
                    // Same limit as for connect failures, so a dropped connection also gets three
                    // retries before it is reported.
                    if (noOfRetriesAttempted >= MAX_RETRIES) {
                        sendDisconnectionUp(e);
                        exitRecovery();
                    } else {
                        doRetry();
                    }
                }
            }
        });
    }

    private void sendConnectionSuccessUp() {
        log(LogActionTag.ActionConnectSuccess.toString(), "", Logger.TYPE.INFO);
        if (mConnectionCallback != null) {
            mConnectionCallback.onConnectionSuccess();
        }
    }

    private void sendConnectionFailureUp(BelsarioError e) {
        log(LogActionTag.ActionConnectFailure.toString(), "", Logger.TYPE.INFO);
        if (mConnectionCallback != null) {
            mConnectionCallback.onConnectionFailure(e);
        }
    }

    private void sendDisconnectionUp(BelsarioError e) {
        // The incoming error's message is used only in the log line. Upward, a new
        // WEB_SOCKET_ERROR is always passed instead of e.
        String errorMessage = "";
        if (e != null) {
            errorMessage = e.getMessage();
        }
        log(LogActionTag.ActionOnDisconnection.toString(), errorMessage, Logger.TYPE.INFO);
        if (mConnectionCallback != null) {
            BelsarioError error = BelsarioError.newError("WEB_SOCKET_ERROR", "onDisconnect from WebSocket");
            mConnectionCallback.onDisconnection(error);
        }
    }

    private void doRetry() {

        // Cancels any earlier pending retry, so at most one delayed reconnect is queued.
        if (recoveryTask != null) {
            recoveryTask.cancel(false);
        }

        // The counter is still 0 before the first retry, so the first retry uses
        // FIRST_RETRY_DEBOUNCE.
        long gap = (noOfRetriesAttempted == 0 ? FIRST_RETRY_DEBOUNCE : GAP_BW_RETRIES);

        recoveryTask = AsyncManager.scheduleTask(new Runnable() {
            @Override
            public void run() {
                // Incremented before connecting, so callbacks for this attempt already see it
                // counted.
                noOfRetriesAttempted = noOfRetriesAttempted + 1;
                Logger.d(LOG_TAG, "Retrying connect, retry number = " + noOfRetriesAttempted);
                doConnect();
            }
        }, gap, TimeUnit.MILLISECONDS);
    }

    @Override
    public void disconnect() {
        // The flag is set first, so inner callbacks arriving during or after teardown are ignored.
        isDisconnectCalled = true;
        exitRecovery();
        // Goes through BaseChannelExtension, which disconnects the wrapped channel.
        super.disconnect();
    }

    //========================================================================================
    // BASE CHANNEL EXTENSION
    //========================================================================================


    @Override
    protected void extent() {

    }

    /**
     * Leaves isDisconnectCalled and isSuccessReported unchanged. Only the counter and the pending
     * task are reset.
     */
    private void exitRecovery() {
        Logger.d(LOG_TAG, "Exit recovery");
        noOfRetriesAttempted = 0;
        if (recoveryTask != null) {
            recoveryTask.cancel(false);
            recoveryTask = null;
        }
    }

}
