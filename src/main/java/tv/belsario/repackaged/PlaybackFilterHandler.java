package tv.belsario.repackaged;

import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.repackaged.SyncFilterManager.FilterType;
import tv.belsario.sync.message.SyncMessage;

/**
 * An extension that can be used for filtering playback messages
 * received from client devices
 */
public class PlaybackFilterHandler extends SyncClientExtension {

    /**
     * Created in setup, which the base constructor calls; the handlers below rely on setup having
     * run.
     */
    private SyncFilterManager filter;

    /**
     * Constructor
     *
     * @param parent Parent for the extension
     */
    public PlaybackFilterHandler(SyncChannel parent) {
        super(parent);
    }

    @Override
    public void reset() {
        // The filter is reset before the parent is released.
        filter.reset();
        super.reset();
    }
    
    @Override
	public void setTracks(VideoInfo videoInfo, List<VideoTrackInfo> tracks, int trackType) {
		// 1: closed caption tracks, 2: audio tracks
		if (trackType == 1) {
			// A null or empty caption list turns on CC_OFF_FILTER, any other list CC_ON_FILTER.
			if (tracks != null && !tracks.isEmpty()) {
				filter.enableFilter(FilterType.CC_ON_FILTER, videoInfo);
			} else {
				filter.enableFilter(FilterType.CC_OFF_FILTER, videoInfo);
			}
		} else if (trackType == 2) {
			// Only act on a non-empty audio track list
			if (!tracks.isEmpty()) {
				// The tracks are set on the media info before the filter is enabled with it.
				videoInfo.getMediaInfo().setCurrentTracks(tracks);
				filter.enableFilter(FilterType.AUDIO_TRACK_FILTER, videoInfo);
			}
		}
		
		// The parent is notified for every track type, filtered or not.
		super.setTracks(videoInfo, tracks, trackType);
	}
    
    @Override
    protected boolean shouldSetVideo(VideoInfo videoInfo, String videoMsgInfo) {
        filter.enableFilter(FilterType.STOP_FILTER, videoInfo);
        return true;
    }

    @Override
    protected boolean shouldReceive(SyncMessage buddyMessage) {
        // A message is forwarded only when the filter does not match it.
        return !filter.filterMessage(buddyMessage);
    }

    @Override
    protected boolean shouldRemoveVideo(VideoInfo videoInfo) {
        filter.enableFilter(FilterType.PAUSE_FILTER, videoInfo);
        return true;
    }

    @Override
    protected boolean shouldRemoveVideo(VideoInfo videoInfo, long positionMs) {
        filter.enableFilter(FilterType.SEEK_FILTER, videoInfo, positionMs);
        return true;
    }

    @Override
    protected boolean shouldSetVideo(VideoInfo videoInfo) {
        filter.enableFilter(FilterType.PLAY_FILTER, videoInfo);
        return true;
    }

    @Override
    protected boolean shouldSetVideo(VideoInfo videoInfo, long positionMs) {
        // An allowed seek clears the filter for this video.
        filter.disableFilter(videoInfo);
        return true;
    }
    
    @Override
    protected void setup() {
    	// Parent setup runs first, then this handler's own filter manager is created.
    	super.setup();
    	
        filter = new SyncFilterManager();
    }

}
