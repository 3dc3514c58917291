/*
 * Maps sync-layer audio track data into the public VideoTrackStatus and VideoTrackInfo types.
 * toVideoTrackStatus is the only public entry point; it converts the current track and each
 * available track through toVideoTrackInfo, which copies the sync track's id, language code and
 * display name into a built VideoTrackInfo.
 */
package tv.belsario.repackaged

import java.util.ArrayList

import tv.belsario.api.VideoTrackInfo
import tv.belsario.api.session.VideoTrackStatus
import tv.belsario.sync.message.SyncAudioTrack
import tv.belsario.sync.message.SyncAudioTrackStatus
import tv.belsario.utils.Logger

/**
 * Helper class for converting Sync audio track data to Public API data
 */
class SyncAudioTrackStatusHelper {
    companion object {
        private const val logTag = "SyncAudioTrackStatusHelper"

        /**
         * Converts the Sync Audio Track data to a public [VideoTrackInfo].
         */
        private fun toVideoTrackInfo(track: SyncAudioTrack?): VideoTrackInfo? {
            return track?.let {
                // The second builder argument is always 2 for these audio tracks.
                VideoTrackInfo.Builder(it.trackId, 2)
                    .setLanguage(it.languageCode)
                    .setName(it.displayName)
                    .build()
            } ?: null.also {
                Logger.w(
                    logTag,
                    "Warning: Trying to convert a null SyncAudioTrack to VideoTrackInfo!"
                )
            }
        }

        /**
         * Converts the Sync Audio Track Status to a public [VideoTrackStatus].
         */
        @JvmStatic
        fun toVideoTrackStatus(status: SyncAudioTrackStatus?): VideoTrackStatus {
            val videoTrackStatus = VideoTrackStatus()
            // A null status still yields an empty VideoTrackStatus, so callers never receive null.
            if (status == null) {
                Logger.w(
                    logTag,
                    "Warning: Trying to create VideoTrackStatus with a null SyncAudioTrackStatus!"
                )
                return videoTrackStatus
            }
            // Current Audio Track
            status.currentAudioTrack?.let {
                videoTrackStatus.setCurrentTrack(toVideoTrackInfo(it))
            }
            // Available Audio Tracks
            val syncAudioTracks = status.availableTracks
            val audioTracks = ArrayList<VideoTrackInfo>()
            for (syncAudioTrack in syncAudioTracks) {
                // Null entries are skipped, so the list can be shorter than the source; three
                // tracks with one null give two entries.
                val audioTrack: VideoTrackInfo = toVideoTrackInfo(syncAudioTrack) ?: continue
                audioTracks.add(audioTrack)
            }
            // toList() hands over a new list instead of the ArrayList built above.
            videoTrackStatus.setAvailableTracks(audioTracks.toList())
            return videoTrackStatus
        }
    }
}
