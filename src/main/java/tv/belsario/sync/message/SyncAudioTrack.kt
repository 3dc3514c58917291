/*
 * Holds one audio track's id, language code and display name. It is built either straight from
 * values or from a JSON object. When built from JSON, each field is overwritten only if its key is
 * present, so absent keys keep the defaults: trackId -1 and null strings.
 */
package tv.belsario.sync.message

import org.json.JSONObject

class SyncAudioTrack {

    /**
     * Stays -1 when the JSON object is null or has no "screenTrackId" key.
     */
    var trackId: Long = -1
        private set
    var languageCode: String? = null
        private set
    var displayName: String? = null
        private set

    constructor(jsonObject: JSONObject?) {
        deserialize(jsonObject)
    }

    constructor(id: Long, languageCode: String?, displayName: String?) {
        this.trackId = id
        this.languageCode = languageCode
        this.displayName = displayName
    }

    private fun deserialize(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            if (jsonObject.has("screenTrackId")) {
                // The JSON key read here is "screenTrackId", not "trackId".
                trackId = jsonObject.optLong("screenTrackId")
            }
            if (jsonObject.has("languageCode")) {
                languageCode = jsonObject.optString("languageCode")
            }
            if (jsonObject.has("displayName")) {
                displayName = jsonObject.optString("displayName")
            }
        }
    }

    override fun toString(): String {
        return ("TrackId = " + trackId + " LanguageCode = " + languageCode
                + " displayName = " + displayName)
    }
}
