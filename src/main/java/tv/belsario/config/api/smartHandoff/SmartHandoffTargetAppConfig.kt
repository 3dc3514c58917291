/*
 * Describes one app that smart handoff can target, read from a JSON object. Plain values such as
 * the id, name, icon and logo URLs, the two flags and the keep-alive seconds are re-read through
 * JSONReadHelper on each access. The nested sync info and the device list are built once on first
 * access by lazy and then reused. The device list comes from readTargetedDevices, which turns each
 * JSON object in the targetedDevices array into a ScreenDeviceConfig.
 */
package tv.belsario.config.api.smartHandoff

import org.json.JSONArray
import org.json.JSONObject
import tv.belsario.config.api.ScreenDeviceConfig
import tv.belsario.config.controller.JSONReadHelper
import tv.belsario.utils.Maybe

class SmartHandoffTargetAppConfig(private val config: JSONObject = JSONObject()) {

  val syncInfo: SmartHandoffSyncInfoConfig by lazy {
    SmartHandoffSyncInfoConfig(
      readConfigValue(config, KEY_SYNC_INFO)
    )
  }

  /**
   * The result is never null: an absent key or a read failure gives an empty or partial list.
   */
  val targetedDevices: List<ScreenDeviceConfig> by lazy {
    readTargetedDevices()
  }

  val appId: Maybe<String>
    get() = JSONReadHelper.readString(config, KEY_APP_ID)

  val appName: Maybe<String>
    get() = JSONReadHelper.readString(config, KEY_APP_NAME)

  val appIconUrl: Maybe<String>
    get() = JSONReadHelper.readString(config, KEY_APP_ICON_URL)

  val appLogoUrl: Maybe<String>
    get() = JSONReadHelper.readString(config, KEY_APP_LOGO_URL)

  val enableCasting: Maybe<Boolean>
    get() = JSONReadHelper.readBoolean(config, KEY_ENABLE_CASTING)

  val enableAuth: Maybe<Boolean>
    get() = JSONReadHelper.readBoolean(config, KEY_ENABLE_AUTH)

  val sessionKeepAliveDurationSeconds: Maybe<Int>
    get() = JSONReadHelper.readInteger(config, KEY_SESSION_KEEP_ALIVE_DURATION_SECONDS)

  // Missing or invalid entries fall back to an empty object
  private fun readConfigValue(config: JSONObject, key: String): JSONObject =
    JSONReadHelper.readJSONObject(config, key).getValueOrDefault(JSONObject())

  private fun readTargetedDevices(): List<ScreenDeviceConfig> {
    val targetedDevices = mutableListOf<ScreenDeviceConfig>()
    // When the key is absent, the method skips the helper entirely and returns the empty list at
    // once.
    if (config.has(KEY_TARGETED_DEVICES)) {
      // Any exception from reading or deserializing is swallowed, and whatever devices were added
      // before the failure are still returned.
      try {
        // When the helper yields no array, the empty JSONArray default makes the loop run zero
        // times.
        JSONReadHelper.readJSONArray(config, KEY_TARGETED_DEVICES)
          .getValueOrDefault(JSONArray())
          .run {
            for (i in 0 until length()) {
              // optJSONObject returns null for entries that are not objects, so those are skipped;
              // for example, an array holding an object, the number 7 and another object yields
              // two devices.
              val deviceJsonString = optJSONObject(i)?.toString()
              if (deviceJsonString != null) {
                // Each entry is re-serialized to a string because deserialize takes a string. If
                // the third entry throws, the first two stay in the list and the rest are dropped.
                val device = ScreenDeviceConfig.deserialize(deviceJsonString)
                targetedDevices += device
              }
            }
          }
      } catch (_: Exception) {
      }
    }
    return targetedDevices
  }

  companion object {
    private const val KEY_SYNC_INFO = "syncInfo"
    private const val KEY_APP_ID = "appId"
    private const val KEY_APP_NAME = "appName"
    private const val KEY_APP_ICON_URL = "appIconUrl"
    private const val KEY_APP_LOGO_URL = "appLogoUrl"
    private const val KEY_TARGETED_DEVICES = "targetedDevices"
    private const val KEY_ENABLE_CASTING = "enableCasting"
    private const val KEY_ENABLE_AUTH = "enableAuth"
    private const val KEY_SESSION_KEEP_ALIVE_DURATION_SECONDS =
      "sessionKeepAliveDurationSeconds"
  }
}
