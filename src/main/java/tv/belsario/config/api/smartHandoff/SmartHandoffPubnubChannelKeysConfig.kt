/*
 * Reads the subscribe, publish and encryption key strings for a PubNub channel from a JSON object,
 * and re-reads each one on every access.
 */
package tv.belsario.config.api.smartHandoff

import org.json.JSONObject
import tv.belsario.config.controller.JSONReadHelper
import tv.belsario.utils.Maybe

class SmartHandoffPubnubChannelKeysConfig(private val config: JSONObject = JSONObject()) {

  val subKey: Maybe<String>
    get() = JSONReadHelper.readString(config, KEY_SUB_KEY)

  val encryptionKey: Maybe<String>
    get() = JSONReadHelper.readString(config, KEY_ENCRYPTION_KEY)

  val pubKey: Maybe<String>
    get() = JSONReadHelper.readString(config, KEY_PUB_KEY)

  companion object {
    // These keys are snake_case, unlike the camelCase keys in the other smart-handoff config
    // classes, so the JSON must use exactly this spelling.
    private const val KEY_SUB_KEY = "sub_key"
    private const val KEY_ENCRYPTION_KEY = "encryption_key"
    private const val KEY_PUB_KEY = "pub_key"
  }
}
