package com.amazon.avod.content.dash.quality.downloading.downloadsynchronizer

import com.amazon.avod.content.smoothstream.SmoothStreamingURI
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.util.PlayerDLog

/**
 * A downloadSynchronizer which ensures that audio and video are downloaded at a similar rate.
 * If audio falls too far behind video, the video will halt until the audio has caught up.
 * If video falls too far behind audio, the audio will halt until the video has caught up.
 */
class BidirectionalAudioVideoSynchronizer(maxAudioVideoDeltaSeconds: Long) : DownloadSynchronizer {
    /**
     * Guards both latest times. Every read and write of them happens inside synchronized(lock).
     */
    private val lock = Object()
    private var latestVideoPresentationTimeInNanos = INVALID_TIME
    private var latestAudioPresentationTimeInNanos = INVALID_TIME
    /**
     * Converted once to nanoseconds. For example, 10 seconds becomes 10,000,000,000.
     */
    private val maxAudioVideoDeltaNanos = TimeSpan.fromSeconds(maxAudioVideoDeltaSeconds).totalNanoSeconds

    /**
     * After a seek both tracks start over, so neither is held back until the other downloads a
     * fragment at the new position.
     */
    override fun onSeeked(toTimeInNanos: Long) {
        synchronized(lock) {
            latestAudioPresentationTimeInNanos = INVALID_TIME
            latestVideoPresentationTimeInNanos = INVALID_TIME
        }
    }

    override fun onFragmentDownloaded(uri: SmoothStreamingURI?) {
        synchronized(lock) {
            if (uri != null) {
                val presentationTimeInNanos = uri.presentationTimeInNanos

                // Times only move forward, so a late, older fragment never pulls a track's marker
                // back. Video init fragments are ignored because they carry no playback position.
                if (uri.isVideo and !uri.isInitFragment and
                        (presentationTimeInNanos > latestVideoPresentationTimeInNanos)) {
                    latestVideoPresentationTimeInNanos = presentationTimeInNanos
                } else if (uri.isAudio and (presentationTimeInNanos > latestAudioPresentationTimeInNanos)) {
                    latestAudioPresentationTimeInNanos = presentationTimeInNanos
                }

                val deltaInNanos = latestVideoPresentationTimeInNanos - latestAudioPresentationTimeInNanos
                PlayerDLog.devf("onFragmentDownloaded AV delta " + deltaInNanos / 1E9)

            }
        }
    }

    override fun shouldDownload(uri: SmoothStreamingURI?): Boolean {
        synchronized(lock) {
            // Always allow audio + video init fragments and any unrecognized uri's to be downloaded
            if (uri == null || (!uri.isVideo && !uri.isAudio) || uri.isInitFragment) {
                return true
            }
            val presentationTimeInNanos = uri.presentationTimeInNanos
            if (uri.isVideo) {
                // Each track is compared against the other's progress: video against audio, audio
                // against video.
                return shouldDownloadInner(latestAudioPresentationTimeInNanos, presentationTimeInNanos)
            } else if (uri.isAudio) {
                return shouldDownloadInner(latestVideoPresentationTimeInNanos, presentationTimeInNanos)
            }
        }
        // If we reached this point, something probably went wrong so just try to download.
        return true
    }

    private fun shouldDownloadInner(minPresentationTimeInNanos: Long, givenPresentationTimeInNanos: Long): Boolean {
        val audioVideoDeltaDebugString = if (minPresentationTimeInNanos == INVALID_TIME) {
            0.0
        } else {
            (givenPresentationTimeInNanos - minPresentationTimeInNanos).toDouble() / 1E9
        }
        // Allowed when the other track has no time yet, or this fragment leads it by strictly less
        // than the limit. With a 10 s limit and the other track at 20 s, a 29 s fragment downloads
        // and a 30 s one waits. A fragment behind the other track always downloads.
        val shouldDownload = minPresentationTimeInNanos == INVALID_TIME || givenPresentationTimeInNanos - minPresentationTimeInNanos < maxAudioVideoDeltaNanos

        PlayerDLog.devf("AV delta " + audioVideoDeltaDebugString + " shouldDownload " + shouldDownload)
        return shouldDownload
    }

    companion object {
        /**
         * Marks "nothing downloaded since construction or the last seek". Any later presentation
         * time replaces it.
         */
        const val INVALID_TIME: Long = -1
    }
}
