/*
 * Holds the sync section of a target app and exposes its PubNub channel keys as a nested config
 * object.
 */
package tv.belsario.config.api.smartHandoff

import org.json.JSONObject
import tv.belsario.config.controller.JSONReadHelper

class SmartHandoffSyncInfoConfig(private val config: JSONObject = JSONObject()) {

  /**
   * The wrapper is built once on first access and then cached by lazy, so every later read returns
   * the same instance.
   */
  val pubnubChannelKeys: SmartHandoffPubnubChannelKeysConfig by lazy {
    SmartHandoffPubnubChannelKeysConfig(
      readConfigValue(config, KEY_PUBNUB_CHANNEL_KEYS)
    )
  }

  // Missing or invalid entries fall back to an empty object
  private fun readConfigValue(config: JSONObject, key: String): JSONObject =
    JSONReadHelper.readJSONObject(config, key).getValueOrDefault(JSONObject())

  companion object {
    private const val KEY_PUBNUB_CHANNEL_KEYS = "pubnubChannelKeys"
  }
}
