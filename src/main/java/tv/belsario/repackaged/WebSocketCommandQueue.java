package tv.belsario.repackaged;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.Async.AsyncWebSocket;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Queue of commands executed over an asynchronous web socket connection.
 */
public class WebSocketCommandQueue {

    /**
     * Log tag for this class
     */
    public static final String TAG = "hf";

    /**
     * State associated with the web socket
     */
    public enum SocketState {
        /**
         * Connected and ready for next command, if any
         */
        CONNECTED,

        /**
         * A command is currently being sent over the socket
         */
        PROCESSING_COMMAND,

        /**
         * No background web socket exists yet, none is being initialized
         */
        NOT_CONNECTED;

    }


    /**
     * Event to trigger state transitions in the socket
     */
    public enum SocketEvent {
        /**
         * A command has been added to the command queue
         */
        COMMAND_ADDED,

        /**
         * A connection to the socket has been initiated by the command processor, async
         */
        WS_CONNECTED,

        /**
         * The socket has disconnected
         */
        WS_DISCONNECTED,

        /**
         * Processing of the current command has been completed
         */
        COMMAND_PROCESSING_COMPLETED,

        /**
         * No state transition is requested
         */
        NONE;

    }


    /**
     * Reference to handle to web socket proxy
     */
    private AsyncWebSocket mAsyncWebSocket;

    /**
     * Assigned failure reported, if any assigned
     */
    private MetricsCallback mFailureReporter;

    /**
     * Host data associated with the socket
     */
    private URI mPrimaryHostUri;
    /**
     * Alternate host tried once when the current host fails to connect or drops. It is set to null
     * after any successful connection, which ends retries.
     */
    private URI mFallbackHostUri;

    /**
     * Current host data being used
     */
    private URI mCurrentHostUri;

    /**
     * Trust manager to use for secure host connections
     */
    private TrustManager[] mTrustManagers;

    /**
     * Command queue, in FIFO order
     */
    private final List<WsCommand> mCommandQueue = new CopyOnWriteArrayList<>();

    /**
     * Current command sent over socket
     */
    private WsCommand mCurrentCommand;

    /**
     * Socket state state
     */
    private SocketState mState = SocketState.NOT_CONNECTED;

    /**
     * Notes whether socket connection is currently open.
     */
    private boolean mSocketOpen = false;

    /**
     * Connections always start on the primary host. A null fallback disables retry, and a null
     * primary makes connect() log and return.
     */
    public WebSocketCommandQueue(URI primaryHostUri, URI fallbackHostUri) {
        mPrimaryHostUri = primaryHostUri;
        mFallbackHostUri = fallbackHostUri;
        mCurrentHostUri = mPrimaryHostUri;
    }


    /**
     * Handles Json received message
     *
     * @param msg
     */
    private void handleMessage(String msg) {
        processResponse(msg);
    }


    /**
     * Invoke failure metrics callback if defined and the socket is not connected.
     *
     * @param reason
     */
    private void reportConnectionFailure(final String reason) {
        // Only counted while NOT_CONNECTED, so a drop after a connection succeeded is not reported
        // as a failure. The listener calls this before WS_DISCONNECTED changes the state.
        if ((mFailureReporter != null) && (mState == SocketState.NOT_CONNECTED)) {
            MetricsProperties metric = new MetricsProperties();
            String wsFailureValue;
            if (isSecureScheme())
                wsFailureValue = "WSS_CONNECTION_FAILURE";
            else
                wsFailureValue = "WS_CONNECTION_FAILURE";
            metric.put(MetricsProperties.Key.FAILURE_VALUE, wsFailureValue);
            metric.put(MetricsProperties.Key.FAILURE_REASON, reason);
            mFailureReporter.onMetrics(metric);
        }
    }

    /**
     * Return the active command in progress
     *
     * @return
     */
    private synchronized WsCommand getCurrentCommand() {
        return mCurrentCommand;
    }


    /**
     * Returns true if the currently set host request URI is secure / encrypted (value is "wss");
     * false otherwise.
     *
     * @return
     */
    private boolean isSecureScheme() {
        // A null URI or one without a scheme counts as not secure. The match is case-insensitive.
        String hostScheme = null;
        if (mCurrentHostUri != null) {
            hostScheme = mCurrentHostUri.getScheme();
        }
        return ((hostScheme != null) && (hostScheme.equalsIgnoreCase("wss")));
    }


    /**
     * Dump the queued commands
     */
    private void logCommandQueue() {
        StringBuilder sb = new StringBuilder();
        // CopyOnWriteArrayList iterates a snapshot, so commands added or removed meanwhile do not
        // break the loop.
        for(WsCommand command : mCommandQueue) {
            if (command != null) {
                sb.append(command.getClass().getSimpleName()).append("  ");
            }
        }
        Logger.v(TAG, "CommandQueue = [" + sb.toString() + "]");
    }


    /**
     * Clears the active command
     */
    private synchronized void clearCurrentCommand() {
        mCurrentCommand = null;
    }


    /**
     * Connect to the web socket server.  Once connected a callback event is
     * issued to continue processing of the command and actually send the
     * command through the web socket to the TV.
     */
    private void connect() {
        // we already have a websocket connection. no need to do anything
        if (mSocketOpen) {
            return;
        }
        if (mCurrentHostUri == null) {
            Logger.w(TAG, "currentUri is null, cannot connect to WebSocket");
            return;
        }
        Logger.v(TAG, "Connecting to WebSocket address = " + mCurrentHostUri + " mAsyncWebSocket = " + mAsyncWebSocket);

        // Avoid re-creating web socket (after disconnect)
        if(mAsyncWebSocket != null) {
            // A non-null socket means a connection is open or still pending. Commands added while
            // connecting come through here and stay queued until WS_CONNECTED sends them.
            // Disconnect and fallback retry null the field so a new socket can be built.
            Logger.w(TAG, "Ignoring duplicate call to open websocket!");
            return;
        }

        AsyncWebSocket.Listener callback = new AsyncWebSocket.Listener() {
            @Override
            public void onConnect() {
                Logger.v(TAG, "Websocket connection success to " + mCurrentHostUri);
                mSocketOpen = true;
                processEvent(SocketEvent.WS_CONNECTED);
            }


            @Override
            public void onDisconnect(final int code, final String reason) {
                Logger.v(TAG, "Websocket disconnection " + mCurrentHostUri + " code=" + code + " reason=" + reason);

                String disconnectionReason;

                if (reason != null) {
                   disconnectionReason = reason;
                } else {
                   disconnectionReason = "unknown disconnection";
                }

                reportConnectionFailure(disconnectionReason);

                // On a failure with a fallback still available, the current command is neither
                // failed nor cleared and the state is unchanged. The fallback connection picks up
                // from here.
                if (retryWithFallback())
                    return;

                // The command must be failed before WS_DISCONNECTED clears it, or its failure
                // callback would never run.
                mSocketOpen = false;
                failCurrentCommand(BelsarioError.newError("GENERIC_ERROR", "Websocket disconnected"));
                processEvent(SocketEvent.WS_DISCONNECTED);
            }


            @Override
            public void onError(final BelsarioError vzbError) {
                Logger.v(TAG, "Websocket connection error = " + vzbError.toString());

                String disconnectionReason = vzbError.getMessage();
                reportConnectionFailure(disconnectionReason);

                if (retryWithFallback())
                    return;

                mSocketOpen = false;
                failCurrentCommand(vzbError);
                processEvent(SocketEvent.WS_DISCONNECTED);
            }


            @Override
            public void onMessage(String msg) {
                Logger.v(TAG, "Websocket got message " + msg);
                handleMessage(msg);
            }


            @Override
            public void onMessage(byte[] data) {
                // Do nothing
            }
        };

        mAsyncWebSocket = new AsyncWebSocket(mCurrentHostUri, callback, null);
        // Trust managers are applied only to "wss" hosts.
        if (isSecureScheme()) {
            mAsyncWebSocket.setTrustManagers(mTrustManagers);
        }
        mAsyncWebSocket.connect();
    }


    /**
     * Clear the command queue of any previous commands.
     */
    public void clearQueue() {
        mCommandQueue.clear();
    }


    /**
     * Add a command to the end of the queue and process it immediately.
     *
     * @param anItem
     */
    public void addCommand(final WsCommand anItem) {
        // Adding in NOT_CONNECTED starts a connection. In CONNECTED the command is sent at once,
        // and in PROCESSING_COMMAND it waits for COMMAND_PROCESSING_COMPLETED.
        synchronized(this) {
            Logger.v(TAG, "Add command - " + anItem);
            mCommandQueue.add(anItem);
            processEvent(SocketEvent.COMMAND_ADDED);
        }
    }


    /**
     * Manage state of the web socket and its state transitions.
     *
     * @param event
     */
    public synchronized void processEvent(final SocketEvent event) {

        Logger.v(TAG, "Process event = " + event + ", current state = " + mState);
        logCommandQueue();

        switch (event) {

            /**
             * Add command, send it immediately if connected
             */
            case COMMAND_ADDED:
                if (mState == SocketState.NOT_CONNECTED) {
                    connect();
                } else if (mState == SocketState.CONNECTED) {
                    sendNextCommand();
                } else {
                    // Do nothing
                }
                break;


            /**
             * Connected, ready for next command
             */
            case WS_CONNECTED:
                mState = SocketState.CONNECTED;
                // Reference comparison: the two are the same object only after retryWithFallback()
                // switched to the fallback. A fallback that connects becomes the primary for later
                // reconnects.
                if(mCurrentHostUri == mFallbackHostUri) {
                    // This tells us the fallback uri is good. We will make this the default for next time.
                    mPrimaryHostUri = mFallbackHostUri;
                }
                // After any successful connection no fallback is left, so later failures go
                // straight to WS_DISCONNECTED.
                mFallbackHostUri = null;
                clearCurrentCommand();
                sendNextCommand();
                break;


            /**
             * The socket has disconnected, none sent currently but commands
             * may be queued up still.
             */
            case WS_DISCONNECTED:
                mState = SocketState.NOT_CONNECTED;

                // Queued commands are kept. The next COMMAND_ADDED reconnects to the primary with
                // a fresh socket, since connect() builds one only when the field is null.
                clearCurrentCommand();
                // switch to primary url after a disconnection. We always start pinging from primaryUrl
                mCurrentHostUri = mPrimaryHostUri;

                mAsyncWebSocket = null;
                break;


            /**
             * Connected, send the next command
             */
            case COMMAND_PROCESSING_COMPLETED:
                // Finishing one command sends the next queued one. With an empty queue the state
                // stays CONNECTED.
                mState = SocketState.CONNECTED;
                clearCurrentCommand();
                sendNextCommand();
                break;


            /**
             * Do nothing
             */
            default:
                break;
        }
    }


    /**
     * Set socket state.
     *
     * @param newState
     */
    public void setState(SocketState newState) {
        // Sets the state directly, without running any transition.
        mState = newState;
    }


    /**
     * Set failure reporting callback.  Do nothing if unset.
     *
     * @param failureReportingCB
     */
    public void setFailureReporter(final MetricsCallback failureReportingCB) {
        mFailureReporter = failureReportingCB;
    }


    /**
     * Set web socket.
     *
     * @param ws
     */
    public void setWebSocket(final AsyncWebSocket ws) {
        mAsyncWebSocket = ws;
    }


    /**
     * Notify currently active command of failure.  This gives the command
     * a chance to invoke its failure callback
     *
     * @param error
     */
    public synchronized void failCurrentCommand(final BelsarioError error) {
        if (mCurrentCommand != null) {
            Logger.v(TAG, "Calling command failure");
            mCurrentCommand.fail(error);
        }
    }


    /**
     * Assign secure trust manager(s).
     */
    public void setTrustManagers(final TrustManager[] trustManagers){
        mTrustManagers = trustManagers;
    }


    /**
     * Return web socket handle.
     *
     * @return
     */
    public AsyncWebSocket getWebSocket() {
        return mAsyncWebSocket;
    }


    /**
     * Process received message from the TV.  Only process the message if the
     * command actually handles the JSON received from the remote.
     *
     * @param responseData
     */
    public void processResponse(final String responseData) {

        Logger.v(TAG, "ProcessResponse [" + mState + "]: " + responseData);

        // The only time we should get a message is during command processing
        if (mState == SocketState.PROCESSING_COMMAND) {
            // Messages that arrive outside PROCESSING_COMMAND are logged and dropped.
            try {
                JSONObject jsonResponse = new JSONObject(responseData);
                WsCommand.ParseResult result = getCurrentCommand().parseResponse(jsonResponse);
                // Any other result, such as IGNORE, keeps the command current and waits for a
                // further message.
                if ((result == WsCommand.ParseResult.SUCCESS) || (result == WsCommand.ParseResult.FAILURE)) {
                    processEvent(SocketEvent.COMMAND_PROCESSING_COMPLETED);
                }
            } catch (JSONException ex) {
                Logger.e(TAG, "ProcessResponse: Got JSONException = ", ex);
                failCurrentCommand(BelsarioError.newError("GENERIC_ERROR", ex.getLocalizedMessage()));
                processEvent(SocketEvent.COMMAND_PROCESSING_COMPLETED);
            }
        } else {
            Logger.v(TAG, "Got a response when no command is processing - " + responseData);
        }
    }


    /**
     * Assign current command.
     *
     * @param command
     */
    public synchronized void setCurrentCommand(final WsCommand command) {
        mCurrentCommand = command;
    }


    /**
     * Return command queue.  There is no synchronized block because those
     * operations are performed by the respective methods above.
     *
     * @return
     */
    public List<WsCommand>getCommandQueue() {
        // Returns the live list, not a copy. Changes made through it affect what gets sent.
        return mCommandQueue;
    }


    /**
     * Return host connection URI
     *
     * @return
     */
    public URI getCurrentUri() {
        return mCurrentHostUri;
    }

    public URI getFallbackUri() {
        return mFallbackHostUri;
    }


    public URI getPrimaryUri() { return mPrimaryHostUri; }


    /**
     * Return current socket state
     *
     * @return
     */
    public SocketState getState() {
        return mState;
    }


    /**
     * Return true if connected to the host, false otherwise
     *
     * @return
     */
    public boolean isConnected() {
        // True while a command is in flight as well as when idle and connected.
        return mState != SocketState.NOT_CONNECTED;
    }


    /**
     * Send the next command to the TV.  Any errors are handled
     * through the called command setting up a callback.
     */
    public synchronized void sendNextCommand() {

        if (mCommandQueue.size() > 0) {
            // FIFO: the head of the queue becomes the current command. The state stays
            // PROCESSING_COMMAND until its response completes it.
            setCurrentCommand(mCommandQueue.remove(0));
            mState = SocketState.PROCESSING_COMMAND;


            // The current command builds the actual JSON packet it will send
            String msg = getCurrentCommand().buildRequest().toString();
            Logger.v(TAG, "Sending JSON request = " + msg);
            if (mAsyncWebSocket != null) {
                mAsyncWebSocket.send(msg);
            }
        }
    }

    /**
     * Returns true if there exists an alternative url to retry with.
     * @return
     */
    public boolean retryWithFallback() {
        // At most one fallback attempt per connection attempt. Example: the primary fails, so the
        // fallback is tried. If that also fails, the current host equals the fallback and this
        // returns false. WS_DISCONNECTED then resets to the primary while the fallback stays set
        // for the next attempt.
        if( mFallbackHostUri == null || mFallbackHostUri == mCurrentHostUri) {
            return false;
        }
        Logger.v(TAG, "Retrying with fallback uri = " + mFallbackHostUri);
        mCurrentHostUri = mFallbackHostUri;
        // Clearing the socket lets connect() get past its duplicate-call guard.
        mAsyncWebSocket = null;
        connect();
        return true;
    }

}
