/*
 * Debounces starting the session's requested video on the connected device. start rejects a
 * request that is empty, a duplicate, or made while another is in progress and not forced.
 * Otherwise it posts a StartTask to the UI thread after a short delay. StartTask plays the
 * requested video from the requested position, promotes it to the current video and reports to the
 * pending callback. inProgress, deadlineMillis, pendingCallback and pendingTask together describe
 * the single transaction that may be pending, and a forced start cancels it while keeping its
 * remaining delay.
 */
package tv.belsario.repackaged;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Class to start video on the receiver
 */
public class StartVideoTransaction {

    private static final String TAG = "StartVideoTransaction";
    /**
     * Default wait before the StartTask runs.
     */
    private static final long TRANSACTION_DELAY_MILLIS = 100L;
    /**
     * Longer wait used when session.stopImplicit() is true.
     */
    private static final long TRANSACTION_INFLIGHT_DELAY_MILLIS = 2000L;

    private final Object lock = new Object();
    private final CurrentVideoModel session;
    /**
     * Used only to number transactions in log lines. It grows by one for each scheduled
     * transaction.
     */
    private final AtomicInteger transactionCount;
    private volatile boolean inProgress;
    /**
     * Absolute wall-clock time at which the pending task is due. It is reset to 0 when a task
     * completes.
     */
    private volatile long deadlineMillis;
    private ICommandCallback<Boolean> pendingCallback;
    private StartTask pendingTask;

    StartVideoTransaction(CurrentVideoModel pSession) {
        session = pSession;
        transactionCount = new AtomicInteger(0);
        inProgress = false;
    }

    private void cancelPending() {

        // Does nothing when no transaction is pending.
        if (!inProgress) return;

        if (pendingTask != null) {
            AsyncManager.cancelUIRunnable(pendingTask);
            pendingTask = null;
        }

        inProgress = false;

        // The replaced caller gets COMMAND_CANCELLED. start then overwrites pendingCallback with
        // the new callback.
        final ICommandCallback<Boolean> commandCallback = pendingCallback;
        if (commandCallback != null) {
            commandCallback.onFailure(BelsarioError.newError("COMMAND_CANCELLED",
                    "Old start video transaction cancelled"));
        }

        logState(String.format(Locale.US, "Transaction [%d]: Cancelled", transactionCount.get()));
    }

    private static void logState(String pMessage) {
        // Because this method is static, it reads CurrentVideoModel.getInstance() rather than the
        // session passed to the constructor.
        VideoInfo requestedVideo = CurrentVideoModel.getInstance().getRequestedVideo();
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        Logger.d(TAG, String.format("%s\n\tRequestedVideo = %s\n\tCurrentVideo = %s", pMessage,
                requestedVideo != null ? requestedVideo.describe() : "N/A",
                currentVideo != null ? currentVideo.describe() : "N/A"));
    }

    private long remainingDelayMillis() {
        // Example: deadline 5000 and now 4930 gives 70. Once the deadline has passed the result is
        // 0, never negative.
        return Math.max(0, deadlineMillis - new Date().getTime());
    }

    /**
     * Start this transaction of switching the video
     *
     * @param callback Callback for the transaction
     * @param forced if set, this transaction request will cancel an existing in-progress transaction and start its own
     */
    public void start(ICommandCallback<Boolean> callback, boolean forced) {

        VideoInfo requestedVideo = session.getRequestedVideo();
        // Rejections are checked in order: no requested video, then the same ID as the current
        // video, then a transaction in progress when the start is not forced. Each one fails the
        // callback with COMMAND_CANCELLED.
        if (requestedVideo == null) {
            logState("Transaction [*]: Ignoring new transaction, requestedVideo is empty");
            if (callback != null)
                callback.onFailure(BelsarioError.newError("COMMAND_CANCELLED",
                        "Requested video is empty"));
        } else {
            VideoInfo currentVideo = session.getCurrentVideo();
            // The ID match ignores case, so "ABC" requested while "abc" is current counts as a
            // duplicate.
            if (currentVideo != null && currentVideo.getVideoId().equalsIgnoreCase(requestedVideo.getVideoId())) {
                logState("Transaction [*]: Ignoring duplicate transaction");
                if (callback != null)
                    callback.onFailure(BelsarioError.newError("COMMAND_CANCELLED",
                            "Duplicate start video transaction"));
            } else {
                long delay = TRANSACTION_DELAY_MILLIS;
                if (inProgress) {
                    if (!forced) {
                        logState(String.format(Locale.US, "Transaction [*]: Ignoring new transaction, transaction already in progress (%d)", transactionCount.get()));
                        if (callback != null)
                            callback.onFailure(BelsarioError.newError("COMMAND_CANCELLED",
                                    "New start video transaction cancelled"));
                        return;
                    }
                    logState(String.format(Locale.US, "Transaction [*]: Cancelling previous transaction (%d)", transactionCount.get()));
                    // consider the remaining delay for the forced transaction
                    delay = Math.max(remainingDelayMillis(), TRANSACTION_DELAY_MILLIS);
                    cancelPending();
                }

                transactionCount.getAndIncrement();
                pendingCallback = callback;

                // Allow more time when the current video is stopped implicitly
                if (session.stopImplicit()) {
                    // This replaces even a carried-over delay; for example, 1500 left becomes
                    // 2000.
                    delay = TRANSACTION_INFLIGHT_DELAY_MILLIS;
                }

                logState(String.format(Locale.US, "Transaction [%d]: Executing", transactionCount.get()));

                pendingTask = new StartTask();
                // The deadline is recorded so a later forced start can carry over the remaining
                // time.
                deadlineMillis = new Date().getTime() + delay;
                AsyncManager.runOnUIDelayed(pendingTask, delay);

                // inProgress is set after the post. The task runs later on the UI thread and
                // clears it.
                inProgress = true;
            }
        }
    }

    private class StartTask implements Runnable {
        @Override
        public void run() {
            ScreenDevice lDevice = InstanceHolder.getInstance().getConnectedDevice();
            DeviceController lCastController = ((lDevice != null) ? lDevice.deviceController : null);

            VideoInfo currRequestedVideo = session.getRequestedVideo();
            // The requested video and position are read when the task runs, so a change made
            // during the delay is the one that plays.
            long startPosition = session.getRequestedPosition();
            String state;
            if (lCastController != null && currRequestedVideo != null) {
                lCastController.playVideo(currRequestedVideo, startPosition);
                // After this, starting the same video again hits the duplicate branch in start.
                session.switchRequestedToCurrentVideo();

                final ICommandCallback<Boolean> lCallback = pendingCallback;
                if (lCallback != null) {
                    lCallback.onSuccess(Boolean.TRUE);
                    pendingCallback = null;
                }

                // Both branches clear inProgress and deadlineMillis, so the next start is not
                // treated as in progress.
                inProgress = false;
                deadlineMillis = 0;
                state = String.format(Locale.US, "Transaction [%d]: Finished", transactionCount.get());
            } else {
                final  ICommandCallback<Boolean> lCallback = pendingCallback;
                if (lCallback != null) {
                    lCallback.onFailure(BelsarioError.newError("Unable to start video. Device or Video is null"));
                    pendingCallback = null;
                }

                // The failure path clears the same state as success, so a new start can be
                // scheduled straight away.
                inProgress = false;
                deadlineMillis = 0;
                state = String.format(Locale.US, "Transaction [%d]: Abandoned because requested video is empty", transactionCount.get());
            }

            logState(state);
        }
    }
}
