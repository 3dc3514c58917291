package tv.belsario.sync.message

import android.text.TextUtils

/**
 * VideoInfoMessage for audiotrack, closed caption and enable/disable track
 * while casting
 */
class VideoTrackMessage(
    val trackId: String?, val trackType: Int
) : VideoInfoMessage() {

    /**
     * A trackType other than 1 or 2 leaves mName unchanged here.
     */
    init {

        // set name (1 = closed captions track, 2 = audio track)
        if (trackType == 1) {
            // On a captions track, a null or empty id turns captions off instead of selecting one.
            mName = if (TextUtils.isEmpty(trackId)) "disableTrack" else "enableTrack"
        } else if (trackType == 2) {
            mName = "changeAudioTrack"
        }

        // set parameter which is track ID
        mParam = trackId ?: ""
    }
}
