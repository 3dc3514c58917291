/*
 * Maps synced text-track status into the VideoTrackStatus type. The current track and each
 * available track are converted one by one into VideoTrackInfo objects that keep only the track id
 * and language code.
 */
package tv.belsario.repackaged;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.sync.message.SyncTextTrack;
import tv.belsario.sync.message.SyncTextTrackStatus;
import tv.belsario.utils.Logger;

/**
 * Provides utility for converting Text track status between SyncTextTrackStatus
 * and VideoTrackStatus
 */
public class TextTrackStatusHelper {

    private static final String TAG = "SyncTextTrackStatusHelper";


    /**
     * Converts a SyncTextTrack object to a VideoTrackInfo object
     */
    private static VideoTrackInfo toVideoTrackInfo(SyncTextTrack syncTextTrack) {
        // Only id and language are copied; the second builder argument is always 1.
        VideoTrackInfo trackInfo = new VideoTrackInfo.Builder(
                syncTextTrack.getTrackId(),
                1)
                .setLanguage(syncTextTrack.getLanguageCode())
                .build();

        return trackInfo;
    }

    /**
     * Converts a SyncTextTrackStatus object to a VideoTrackStatus object
     */
    public static VideoTrackStatus toVideoTrackStatus(SyncTextTrackStatus syncTextTrackStatus) {
        VideoTrackStatus videoTrackStatus = new VideoTrackStatus();
        // A null input yields an empty VideoTrackStatus after a warning, so callers never receive
        // null.
        if (syncTextTrackStatus == null) {
            Logger.w(TAG, "Warning: Trying to create VideoTrackStatus with a null SyncTextTrackStatus!");
            return videoTrackStatus;
        }

        // Set current text track
        if (syncTextTrackStatus.getCurrentTextTrack() != null) {
            videoTrackStatus.setCurrentTrack(toVideoTrackInfo(syncTextTrackStatus.getCurrentTextTrack()));
        }

        // Set available tracks
        List<VideoTrackInfo> availableVideoTracks = new ArrayList<>();
        for (SyncTextTrack syncTextTrack : syncTextTrackStatus.getAvailableTracks()) {
            availableVideoTracks.add(toVideoTrackInfo(syncTextTrack));
        }

        // Available tracks are always set, in source order, as an empty list when none are
        // present.
        videoTrackStatus.setAvailableTracks(availableVideoTracks);

        return videoTrackStatus;
    }
}
