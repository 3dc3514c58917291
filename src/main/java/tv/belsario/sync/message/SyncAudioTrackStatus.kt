/*
 * Reads a JSON status into the currently selected audio track and the list of available tracks.
 * areTracksAvailable and toString report on that state. A null or unrelated JSON object leaves the
 * current track null and the list empty.
 */
package tv.belsario.sync.message

import org.json.JSONObject

class SyncAudioTrackStatus {

    var currentAudioTrack: SyncAudioTrack? = null
    /**
     * Can hold default-valued tracks: a non-object array entry gives a null from optJSONObject,
     * and SyncAudioTrack then keeps trackId -1 and null strings.
     */
    val availableTracks: ArrayList<SyncAudioTrack?> = ArrayList()

    constructor(json: JSONObject?) {
        deserialize(json)
    }

    /**
     * Leaves currentAudioTrack null and availableTracks empty, so areTracksAvailable returns
     * false.
     */
    constructor()

    private fun deserialize(json: JSONObject?) {
        if (json != null) {
            if (json.has("currentAudioTrack")) {
                if (json.optJSONObject("currentAudioTrack") != null) {
                    val currentTrackObject = json.optJSONObject("currentAudioTrack")
                    // An empty object such as {} is skipped, so currentAudioTrack stays null
                    // rather than holding a track with trackId -1.
                    if (currentTrackObject != null && currentTrackObject.length() > 0) {
                        currentAudioTrack = SyncAudioTrack(currentTrackObject)
                    }
                }
                // This is nested inside the "currentAudioTrack" key check, so without that key the
                // "availableAudioTracks" array is not read and the list stays empty.
                if (json.optJSONArray("availableAudioTracks") != null) {
                    val tracksList = json.optJSONArray("availableAudioTracks")
                    if (tracksList != null) {
                        for (j in 0 until tracksList.length()) {
                            // Each entry is appended in array order, and nothing here removes
                            // duplicates.
                            availableTracks.add(SyncAudioTrack(tracksList.optJSONObject(j)))
                        }
                    }
                }
            }
        }
    }

    fun areTracksAvailable(): Boolean {
        return availableTracks.isNotEmpty()
    }

    override fun toString(): String {
        return "availableTracks = " + availableTracks.size + " currentTrack = " + currentAudioTrack
    }
}
