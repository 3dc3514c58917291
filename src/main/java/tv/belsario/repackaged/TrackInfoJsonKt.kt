/*
 * Builds a JSON object for the current audio and text tracks. The last track of type 2 and the
 * last of type 1 in the list each become an object holding screenTrackId and, when non-null,
 * languageCode and displayName. These objects go under currentAudioTrack and currentTextTrack.
 */
package tv.belsario.repackaged

import org.json.JSONObject
import tv.belsario.api.VideoTrackInfo

class TrackInfoJson {
  companion object {
    @JvmStatic
    fun toJson(tracksInfo: List<VideoTrackInfo>): JSONObject {
      val root = JSONObject()
      // Keep the last audio track and the last text track of the list
      var currentAudio: VideoTrackInfo? = null
      var currentText: VideoTrackInfo? = null
      for (t in tracksInfo) {
        when (t.type) {
          // text track
          1 -> currentText = t
          // audio track
          2 -> currentAudio = t
          else -> {
            // other track types are ignored
          }
        }
      }

      // A key is left out entirely when no track of that type exists, so an empty list gives an
      // empty object.
      currentAudio?.let { audio ->
        val audioObj = JSONObject()
        audioObj.put("screenTrackId", audio.id)
        audio.language?.let { audioObj.put("languageCode", it) }
        audio.name?.let { audioObj.put("displayName", it) }
        root.put("currentAudioTrack", audioObj)
      }

      currentText?.let { text ->
        val textObj = JSONObject()
        textObj.put("screenTrackId", text.id)
        text.language?.let { textObj.put("languageCode", it) }
        text.name?.let { textObj.put("displayName", it) }
        root.put("currentTextTrack", textObj)
      }
      return root
    }
  }
}
