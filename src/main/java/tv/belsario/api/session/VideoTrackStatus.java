package tv.belsario.api.session;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.belsario.api.VideoTrackInfo;

/**
 * Object containing information about the track status of the content playing
 * on the TV screen. Instances can be obtained from an instance of
 * {@link BelsarioSession}. Used in tandem with {@link VideoTrackInfo}
 * 
 */

public class VideoTrackStatus {

	private List<VideoTrackInfo> availableTracks;
	private VideoTrackInfo currentTrack;

	/**
	 * Programs are allowed to create instances of this class.
	 */
	public VideoTrackStatus() {
		// Starts with an empty list so that toString() and callers can use size() on a new
		// instance.
		availableTracks = new ArrayList<>();
	}

	/**
	 * Objects belonging to {@link VideoTrackInfo} class associated with
	 * {@link VideoTrackStatus}.
	 *
	 * @return List of VideoTrackInfo objects
	 */
	public List<VideoTrackInfo> getAvailableTracks() {
		return availableTracks;
	}

	public VideoTrackInfo getCurrentTrack() {
		return currentTrack;
	}

	public void setAvailableTracks(List<VideoTrackInfo> availableTracks) {
		this.availableTracks = availableTracks;
	}

	public void setCurrentTrack(VideoTrackInfo currentTrack) {
		this.currentTrack = currentTrack;
	}

	@Override
	public String toString() {
		// With no current track this prints Id=-1 and Lang=none, for example "Available=0 Id=-1
		// Lang=none".
		return String.format(Locale.US, "Available=%d Id=%d Lang=%s", availableTracks.size(),
				(currentTrack != null) ? currentTrack.getId() : -1,
				(currentTrack != null) ? currentTrack.getLanguage() : "none");
	}
}
