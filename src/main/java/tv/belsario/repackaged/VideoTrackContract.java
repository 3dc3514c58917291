/*
 * Declares a releasable host typed as Card over a track view, and a view that exposes the video
 * tracks, the selected track and its index, and a selector.
 */
package tv.belsario.repackaged;

import java.util.List;

import tv.belsario.api.VideoTrackInfo;

public interface VideoTrackContract {

    interface VideoTrackHost extends Card<VideoTrackView> {

        void release();
    }

    interface VideoTrackView extends CardDismissListener {

        void setSelectedTrack(VideoTrackInfo track);

        List<VideoTrackInfo> getTracks();

        void showTrackSelector();

        VideoTrackInfo getSelectedTrack();

        public int getSelectedIndex();
    }
}
