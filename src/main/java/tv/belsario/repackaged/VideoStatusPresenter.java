/*
 * Maps incoming VideoStatusMessage statuses onto the playback card. The card must be both a
 * Fragment and a VideoPlaybackContract.PlaybackPresenter. Messages are ignored when the card is
 * null or its fragment is not resumed, and messages of other types are ignored too. Statuses fall
 * into buffering, position update, finish, failure, user pause and ad pause. An ad pause forwards
 * ad progress unless the ad status is INTERRUPTED or FAILED.
 */
package tv.belsario.repackaged;

import androidx.fragment.app.Fragment;

import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

public class VideoStatusPresenter extends PlayerCardPresenter {
    /**
     * Holds the most recent status message that passed the card checks.
     */
    private VideoStatusMessage videoStatusMessage;

    public VideoStatusPresenter(HierarchicalState lifecycle) {
        super(lifecycle);
    }

    @Override
    public void onDeviceTimeUpdate(VideoInfo videoInfo, long timeMillis) {
        super.onDeviceTimeUpdate(videoInfo, timeMillis);

        // Each device time update starts a new NavigationWorkflow with a null argument.
        NavigationWorkflow navigationWorkflow = new NavigationWorkflow();
        navigationWorkflow.start(null);
    }

    @Override
    public void onReceive(SyncMessage msg) {

        // Updates are dropped unless the card is a resumed Fragment. The cast requires the card to
        // be a Fragment.
        if (card == null || !((Fragment)card).isResumed()) {
            Logger.v(logTag, "IGNORING sync status update, card is null");
            return;
        }

        if (msg instanceof VideoStatusMessage) {
            this.videoStatusMessage = (VideoStatusMessage) msg;

            Logger.v(logTag, "onSyncStatusUpdate: " + msg.toString());

            String videoStatus = this.videoStatusMessage.getVideoStatus();

            // Statuses not listed below are accepted but change nothing.
            switch(videoStatus) {
                case "LOADING":
                case "BUFFERING":
                // UNKNOWN is handled the same way as loading and buffering.
                case "UNKNOWN":
                    ((VideoPlaybackContract.PlaybackPresenter) card).onBuffering();
                    break;
                case "PLAYING":
                    ((VideoPlaybackContract.PlaybackPresenter) card).onSeekTo(videoStatusMessage.getVideoDuration(), videoStatusMessage.getVideoPosition());
                    break;
                case "FINISHED":
                    Logger.d(logTag, String.format("%s VIA VIDEO STATUS UPDATE", videoStatusMessage));
                    onFinish();
                    break;
                case "FAILED":
                case "INTERRUPTED":
                    Logger.d(logTag, String.format("%s VIA VIDEO STATUS UPDATE", videoStatusMessage));
                    onFailure();
                    break;
                case "PAUSED_BY_USER":
                    ((VideoPlaybackContract.PlaybackPresenter) card).onClosed();
                    break;
                case "PAUSED_BY_AD": {
                    String adStatus = videoStatusMessage.getAdStatus();
                    // Example: ad status "PLAYING" forwards the ad duration and position, while
                    // "FAILED" ends playback through onFailure.
                    if (!adStatus.equals("INTERRUPTED") && !adStatus.equals("FAILED")) {
                        ((VideoPlaybackContract.PlaybackPresenter) card).onSeek(videoStatusMessage.getAdDuration(), videoStatusMessage.getAdPosition());
                    } else {
                        Logger.d(logTag, "INTERRUPTED VIA PAUSED_BY_AD");
                        onFailure();
                    }
                    break;
                }
            }

        }
    }
}
