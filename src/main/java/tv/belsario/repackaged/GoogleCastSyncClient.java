/*
 * Sends playback commands to a Google Cast receiver on top of the default sync client's channel
 * handling. connect runs the base connection first and then registers this object for remote media
 * player status updates; disconnect undoes both in the same order. Status callbacks are therefore
 * only expected between connect and disconnect. Each send command forwards to the shared
 * GoogleCastFacade singleton, and the VideoInfo argument is used only when starting a video. Exit
 * requests are only logged.
 */
package tv.belsario.repackaged;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.RemoteMediaPlayer;

import java.util.Arrays;
import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Logger;

public class GoogleCastSyncClient extends DefaultSyncClient
		implements RemoteMediaPlayer.OnStatusUpdatedListener {

	/**
	 * Tag passed to every Logger call in this class.
	 */
	private static final String LOG_TAG = "GCSyncHybridClient";

	// ///////////////////////////////////////////////////////////////////
	// Lifecycle Methods
	// ///////////////////////////////////////////////////////////////////

	@Override
	public void disconnect() {
		// The base class disconnects first; only then is this listener unregistered.
		super.disconnect();
		GoogleCastFacade.getInstance().unRegisterRemoteMediaPlayerStatusListener(this);
	}

	/**
	 * Exit requests never reach the receiver; the reason is only written to the debug log.
	 */
	@Override
	public void sendExit(String exitReason) {
		Logger.d(LOG_TAG, "EXIT called with reason ignored, reason:" + exitReason);
	}

	// ///////////////////////////////////////////////////////////////////
	// Channel Implementation Overrides
	// ///////////////////////////////////////////////////////////////////

	@Override
	public void connect(SyncChannelConfig config, String userData, boolean shouldWaitForAppConnect,
						IChannelProvider.IChannelStatusCallback cb) {
		Logger.v(LOG_TAG, "In connect for GCSyncClient");
		// The listener is added only after the base connect call returns, which mirrors disconnect
		// removing it after the base disconnect.
		super.connect(config, userData, shouldWaitForAppConnect, cb);
		GoogleCastFacade.getInstance().registerRemoteMediaPlayerStatusListener(this);
	}

	// ///////////////////////////////////////////////////////////////////
	// Commands
	// ///////////////////////////////////////////////////////////////////

	// ---------------------------------------------------------------------
	// Send Commands
	// ---------------------------------------------------------------------

	@Override
	public void sendPause(VideoInfo videoInfo) {
		// Pause, like play, seek and stop, reads nothing from VideoInfo; the command reaches the
		// facade without naming a video.
		Logger.v(LOG_TAG, String.format("Sent pause message"));
		GoogleCastFacade.getInstance().pause();
	}

	@Override
	public void sendSeek(VideoInfo videoInfo, long position) {
		Logger.v(LOG_TAG, String.format("Sent seek message: position = " + position));
		// The position is handed to the facade unconverted, in whatever unit the caller supplied.
		GoogleCastFacade.getInstance().seek(position);
	}

	@Override
	public void sendStop(VideoInfo videoInfo, String stopReason) {
		Logger.v(LOG_TAG, String.format("Sent stop message"));
		GoogleCastFacade.getInstance().stop();
	}

	@Override
	public void sendActiveVideoTracks(VideoInfo videoInfo, List<VideoTrackInfo> activeTracks, int offset) {
		// A null list sends nothing and only logs a warning; an empty list still reaches the
		// facade as an empty id array.
		if (activeTracks == null) {
			Logger.w(LOG_TAG,
					"Warning: Trying to set active tracks with null list!");
		} else {
			// Only each track's id is kept, in list order, so tracks with ids 1 and 3 reach the
			// facade as [1, 3]. The offset argument is not used.
			long[] ids = new long[activeTracks.size()];
			for(int i = 0; i < activeTracks.size(); i++) {
				ids[i] = activeTracks.get(i).getId();
			}

			Logger.v(LOG_TAG, String.format("Send active tracks: %s", Arrays.toString(ids)));
			GoogleCastFacade.getInstance().setActiveTracks(ids);
		}
	}

	@Override
	public void sendPlay(VideoInfo videoInfo) {
		Logger.v(LOG_TAG, String.format("Sent play message"));
		GoogleCastFacade.getInstance().play();
	}

	@Override
	public void sendStartVideo(VideoInfo videoInfo, long position) {
		Logger.v(LOG_TAG, String.format("Sent START_VIDEO message"));

		// The VideoInfo is converted to a Cast MediaInfo first, then loaded at the requested start
		// position.
		MediaInfo mediaInfo = MediaInfoFactory.toMediaInfo(videoInfo);

		GoogleCastFacade.getInstance().load(mediaInfo, position);
	}

	@Override
	public void onStatusUpdated() {
		// Status updates are only logged; a null media status is printed as the text null.
		Logger.v(LOG_TAG, "onStatusUpdated = " + (GoogleCastFacade.getInstance().getMediaStatus() != null ? GoogleCastFacade.getInstance().getMediaStatus().toString() : "null"));
	}
}
