/*
 * Reads three status strings from a JSON object, one per stage named by its key, and each getter
 * re-reads the object through JSONReadHelper on every call.
 */
package tv.belsario.config.api.smartHandoff

import org.json.JSONObject
import tv.belsario.config.controller.JSONReadHelper
import tv.belsario.utils.Maybe

/**
 * With the default empty object, every getter sees a missing key.
 */
class SmartHandoffDeviceStatusConfig(private val config: JSONObject = JSONObject()) {

  val launchingText: Maybe<String>
    get() = JSONReadHelper.readString(config, KEY_LAUNCHING_TEXT)

  val launchedText: Maybe<String>
    get() = JSONReadHelper.readString(config, KEY_LAUNCHED_TEXT)

  val nowPlayingText: Maybe<String>
    get() = JSONReadHelper.readString(config, KEY_NOW_PLAYING_TEXT)

  companion object {
    private const val KEY_LAUNCHING_TEXT = "launchingText"
    private const val KEY_LAUNCHED_TEXT = "launchedText"
    private const val KEY_NOW_PLAYING_TEXT = "nowPlayingText"
  }
}
