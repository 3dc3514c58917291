package tv.belsario.api.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.repackaged.CurrentVideoModel;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;

/**
 * Sends playback commands through the CurrentVideoModel. Every command becomes a no-op once
 * detach() has cleared the model.
 */
public class VideoClient {

	private CopyOnWriteArraySet<VideoStatusListener> videoStatusListeners = new CopyOnWriteArraySet<>();
	private VideoStatus videoStatus = new VideoStatus();
	private CurrentVideoModel videoModel;

	@SuppressWarnings("unused")
	private VideoClient() {
		throw new RuntimeException("Must initialize VolumeClient with an instance of CurrentVideoModel");
	}

	VideoClient(CurrentVideoModel videoModel) {
		this.videoModel = videoModel;
	}

	/**
	 * Stores the new status before notifying, so getVideoStatus() returns it while listeners are
	 * running.
	 */
	private void notifyVideoStatusUpdated(VideoStatus videoStatus) {

		this.videoStatus = videoStatus;

		for (VideoStatusListener listener : videoStatusListeners) {
			if (listener != null) {
				listener.onVideoStatusUpdated(videoStatus);
			}
		}
	}

	/**
	 * Clears listeners first, then the model, so later commands and getVideoStatus() act as if no
	 * video is present.
	 */
	void detach() {
		videoStatusListeners.clear();

		videoModel = null;
	}

	private SyncMessageEmitter.SyncMessageReceiver syncMessageReceiver = new SyncMessageEmitter.SyncMessageReceiver() {

		@Override
		public void onReceive(final SyncMessage message) {

			// Parsing and notifying run on the UI thread. Listener callbacks and the videoStatus
			// update therefore happen there, whatever thread delivered the message.
			AsyncManager.runOnUI(new Runnable() {
				@Override
				public void run() {
					// The parser receives the previous status as a base. A null result means no
					// update, and listeners are not called.
					VideoStatus newStatus = VideoStatusParser.parse(message, videoStatus);
					if (newStatus != null) {
						notifyVideoStatusUpdated(newStatus);
					}
				}
			});

		}
	};

	/**
	 * Interface to define methods that will be invoked for different player
	 * events
	 */
	public interface VideoStatusListener {
		/**
		 * Called when the state of the video playing on the TV changes.
		 *
		 * @param videoStatus
		 */
		void onVideoStatusUpdated(VideoStatus videoStatus);
	}

	/**
	 *
	 * Add listener for video status updates
	 *
	 * @param videoStatusListener
	 */
	public void addVideoStatusListener(VideoStatusListener videoStatusListener) {

		// The sync receiver is attached only when the first listener arrives. This check has to
		// run before the add, or the set is never seen as empty.
		if (videoStatusListeners.isEmpty()) {
			if (videoModel != null) {
				videoModel.addReceiver(syncMessageReceiver);
			}
		}

		videoStatusListeners.add(videoStatusListener);
	}

	/**
	 *
	 * Retrieves the latest status of the video that is playing on the TV
	 *
	 */
	public VideoStatus getVideoStatus() {
		// Without a model or a current video, the cached status is replaced by a default one
		// (idle, empty strings, zeros), so stale values are never returned.
		if (videoModel == null || videoModel.getCurrentVideo() == null) {
			videoStatus = new VideoStatus();
		}
		return videoStatus;
	}

	/**
	 * Pause video playing on the TV
	 */
	public void pause() {
		if (videoModel != null) {
			videoModel.pause();
		}
	}

	/**
	 * Play the video on the TV
	 */
	public void play() {
		if (videoModel != null) {
			videoModel.play();
		}

	}

	/**
	 *
	 * Remove the video status listener
	 *
	 * @param videoStatusListener
	 */
	public void removeVideoStatusListener(VideoStatusListener videoStatusListener) {

		videoStatusListeners.remove(videoStatusListener);

		// After removing your VideoStatusListener,
		// If there are no more videoStatus listeners,
		// clear your SyncMessage receiver so you dont receive status update
		// messages
		if (videoStatusListeners.isEmpty()) {
			if (videoModel != null) {
				videoModel.removeReceiver(syncMessageReceiver);
			}
		}

	}

	/**
	 * Seek the TV to a specific position
	 *
	 * @param position Time we want to seek to in the stream
	 */
	public void seek(long position) {
		if (videoModel != null) {
			videoModel.seekTo(position);
		}
	}

	/**
	 *
	 * Set Active TrackInfo for Video track specified by {@link VideoTrackInfo}
	 *
	 * @param trackIds
	 */
	public void setActiveTracks(List<VideoTrackInfo> trackIds) {
		if (videoModel != null) {
			// Same as the two-argument form with reason 1.
			videoModel.setActiveTracks(trackIds, 1);
		}
	}

	/**
	 *
	 * Set Active TrackInfo for Video track specified by {@link VideoTrackInfo}
	 *
	 * @param trackIds
	 * @param reason for changing the tracks
	 */
	public void setActiveTracks(List<VideoTrackInfo> trackIds, int reason) {
		if (videoModel != null) {
			videoModel.setActiveTracks(trackIds, reason);
		}
	}

	/**
	 * Stop the video playing on the TV
	 */
	public void stop() {
		if (videoModel != null) {
			videoModel.stopVideo("stop_by_user");
		}
	}
}
