/*
 * Runs a fixed-rate timer that asks the Google Cast facade for a status update while the receiver
 * reports playback. Each incoming message is first passed on through the superclass; then the
 * receiver's videoStatus from the wrapped ConnectionStateController decides the timer: "PLAYING"
 * starts it, anything else stops it. The positionPollTask field is the only shared state, and its
 * null check keeps at most one timer alive.
 */
package tv.belsario.repackaged;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Extension that polls GC for status updates every second while the video is playing
 */

public class GCPositionPollerExtension extends SyncClientExtension {

    private static final String LOG_TAG = "GCPositionPollerExtension";
    /**
     * Null whenever no timer is scheduled; startPolling and stopPolling use it to decide whether
     * to act.
     */
    private Future positionPollTask;

    public GCPositionPollerExtension(SyncChannel channel) {
        super(channel);
    }

    /**
     * Returns null unless the wrapped channel is a ConnectionStateController.
     */
    private SyncMessageState getState() {
        if (this.delegate instanceof ConnectionStateController) {
            ConnectionStateController ctlr = (ConnectionStateController) this.delegate;
            return ctlr.getReceiver();
        }
        Logger.e(LOG_TAG, "Called getState with incorrect child extension!");
        return null;
    }

    private void requestStatus() {
        GoogleCastFacade.getInstance().requestStatus();
    }

    private void startPolling() {
        if (positionPollTask == null) {
            Logger.d(LOG_TAG, "STARTING TIMER");
            // An initial delay of 0 sends the first status request at once, then one every 1000 ms
            // until cancelled.
            positionPollTask = AsyncManager.scheduleTaskAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    requestStatus();
                }
            }, 0L, 1000L, TimeUnit.MILLISECONDS);
        }
    }

    private void stopPolling() {
        Logger.d(LOG_TAG, "STOPPING TIMER");
        if (positionPollTask != null) {
            // Passing false lets a status request already running finish instead of interrupting
            // it.
            positionPollTask.cancel(false);
            positionPollTask = null;
        }
    }

    @Override
    public void onReceive(SyncMessage message) {
        // Done before videoStatus is read, so the rest of the stack handles the message first.
        super.onReceive(message); //Propagate message up stack

        // Messages arriving through any other kind of channel leave the timer as it is.
        if (this.delegate instanceof ConnectionStateController) {
            //Handle the polling
            String videoStatus = ((ConnectionStateController) this.delegate).getReceiver().videoStatus;
            if ("PLAYING".equals(videoStatus)) {
                startPolling();
            } else {
                stopPolling();
            }
        }
    }
}
