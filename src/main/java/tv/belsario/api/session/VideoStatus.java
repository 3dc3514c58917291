/*
 * Snapshot of what the TV player reports: identity and artwork strings, stream and ad positions,
 * live and DVR flags, a player state code and per-type track lists. Instances are built only
 * inside this package, either as an all-empty default or field by field. There are no setters, and
 * getters return the stored values. toString renders a fixed-width report and uses
 * getPlayerStateName for the state.
 */
package tv.belsario.api.session;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Locale;

import tv.belsario.api.VideoTrackInfo;

/**
 * Object containing information about the video playing on the TV screen.
 * Instances can be obtained from an instance of {@link BelsarioSession}.
 * 
 */

public class VideoStatus {

	/**
	 * Codes 0 through 9 are the values the PlayerState annotation accepts. Nothing at runtime
	 * stops the full constructor from storing another int.
	 */
	public static final int PLAYER_STATE_IDLE = 0;
	public static final int PLAYER_STATE_STARTED = 1;
	public static final int PLAYER_STATE_PLAYING = 2;
	public static final int PLAYER_STATE_PAUSED = 3;
	public static final int PLAYER_STATE_BUFFERING = 4;
	public static final int PLAYER_STATE_LOADING = 5;
	public static final int PLAYER_STATE_ERROR = 6;
	public static final int PLAYER_STATE_STOPPED = 7;
	public static final int PLAYER_STATE_ENDED = 8;

	// The video stopped because the connection to the screen was lost
	public static final int PLAYER_STATE_STOPPED_ON_DISCONNECT = 9;

	/**
	 * With SOURCE retention the annotation exists only for compile-time and lint checks and is
	 * gone at runtime.
	 */
	@IntDef({ PLAYER_STATE_BUFFERING, PLAYER_STATE_ENDED, PLAYER_STATE_ERROR,
			PLAYER_STATE_IDLE, PLAYER_STATE_LOADING, PLAYER_STATE_PAUSED,
			PLAYER_STATE_PLAYING, PLAYER_STATE_STARTED, PLAYER_STATE_STOPPED,
			PLAYER_STATE_STOPPED_ON_DISCONNECT})
	@Retention(RetentionPolicy.SOURCE)
	public @interface PlayerState {
	}

	private String guid;
	private String title;
	private String subTitle;
	private String imageUrl;
	private long streamPosition;
	private long streamDuration;
	private long adPosition;
	private long adDuration;
	private boolean streamLive;
	private boolean dvrSupported;
	private int playerState;
	private boolean adPlaying;
	private ArrayList<VideoTrackStatus> videoTracksStatus;

	/**
	 * The all-empty default has empty strings, zero times, IDLE and an empty track list, so no
	 * getter returns null. VideoClient hands out a fresh one of these when there is no current
	 * video.
	 */
	VideoStatus() {
		guid = "";
		title = "";
		subTitle = "";
		imageUrl = "";
		streamPosition = 0;
		streamDuration = 0;
		adPosition = 0;
		adDuration = 0;
		streamLive = false;
		dvrSupported = false;
		playerState = PLAYER_STATE_IDLE;
		adPlaying = false;
		videoTracksStatus = new ArrayList<>();
	}

	VideoStatus(String guid, String title, String subTitle, String imageUrl,
			long streamPosition, long streamDuration, long adPosition,
			long adDuration, boolean streamLive, boolean dvrSupported,
			int playerState, boolean adPlaying,
			ArrayList<VideoTrackStatus> videoTracksStatus) {
		this.guid = guid;
		this.title = title;
		this.subTitle = subTitle;
		this.imageUrl = imageUrl;
		this.streamPosition = streamPosition;
		this.streamDuration = streamDuration;
		this.adPosition = adPosition;
		this.adDuration = adDuration;
		this.streamLive = streamLive;
		this.dvrSupported = dvrSupported;
		this.playerState = playerState;
		this.adPlaying = adPlaying;
		// Stores the caller's list reference as is. A null list makes getVideoTracksStatus return
		// null, and later edits to the list show through this object.
		this.videoTracksStatus = videoTracksStatus;
	}

	private String getPlayerStateName() {
		String playerStateName;

		// Any code outside 0 to 9, for example 42, falls to the default branch and prints as Idle,
		// the same name as PLAYER_STATE_IDLE.
		switch (playerState) {
		case PLAYER_STATE_STARTED:
			playerStateName = "Started";
			break;
		case PLAYER_STATE_PLAYING:
			playerStateName = "Playing";
			break;
		case PLAYER_STATE_PAUSED:
			playerStateName = "Paused";
			break;
		case PLAYER_STATE_BUFFERING:
			playerStateName = "Buffering";
			break;
		case PLAYER_STATE_LOADING:
			playerStateName = "Loading";
			break;
		case PLAYER_STATE_ERROR:
			playerStateName = "Error";
			break;
		case PLAYER_STATE_STOPPED:
			playerStateName = "Stopped";
			break;
		case PLAYER_STATE_ENDED:
			playerStateName = "Ended";
			break;
		case PLAYER_STATE_STOPPED_ON_DISCONNECT:
			playerStateName = "Stopped_On_Disconnect";
			break;
		case PLAYER_STATE_IDLE:
		default:
			playerStateName = "Idle";
			break;
		}
		return playerStateName;
	}

	public long getAdDuration() {
		return adDuration;
	}

	public long getAdPosition() {
		return adPosition;
	}

	public String getGuid() {
		return guid;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	@VideoStatus.PlayerState
	public int getPlayerState() {
		return playerState;
	}

	public long getStreamDuration() {
		return streamDuration;
	}

	public long getStreamPosition() {
		return streamPosition;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Get the VideoTrackStatus associated with the video type track.
	 *
	 * @return VideoTrackStatus associated with the video type track. If there
	 *         is no VideoTrackStatus with video type track, returns null.
	 *
	 * @Deprecated. Use getVideoTracksStatus() instead to get all tracks of all types.
	 */
	@Deprecated
	public VideoTrackStatus getVideoTrackStatus() {
		if (videoTracksStatus == null) {
			return null;
		}

		// Returns the first status whose first available track has type 1. A status with a null or
		// empty track list is skipped, and only element 0 of each list is checked.
		for (VideoTrackStatus status : videoTracksStatus) {
			if (status.getAvailableTracks() != null && !status.getAvailableTracks().isEmpty() &&
					status.getAvailableTracks().get(0).getType() == 1) {
				return status;
			}
		}

		return null;
	}

	/**
	 * Returns the internal list itself, so callers can change this status's tracks through it.
	 */
	public ArrayList<VideoTrackStatus> getVideoTracksStatus() {
		return videoTracksStatus;
	}

	public boolean isAdPlaying() {
		return adPlaying;
	}

	public boolean isDVRSupported() {
		return dvrSupported;
	}

	public boolean isStreamLive() {
		return streamLive;
	}

	@Override
	public String toString() {

		// title, subTitle and imageUrl are left out of the report. The track list prints through
		// ArrayList.toString, which calls VideoTrackStatus.toString for each element, and a state
		// of 3 shows as Paused.
		return String
				.format(Locale.US,
						"%-20s: %s\n%-20s: %d\n%-20s: %d\n%-20s: %d\n%-20s: %d\n%-20s: %s\n%-20s: %s\n%-20s: %s\n%-20s: %s",
						"Guid", guid, "Stream position", streamPosition,
						"Stream duration", streamDuration, "Ad position",
						adPosition, "Ad duration", adDuration,
						"Is live stream", streamLive, "Is DVR supported",
						dvrSupported, "Player state", getPlayerStateName(),
						"Is ad playing", adPlaying, "Track status", videoTracksStatus);
	}
}
