/*
 * Exposes the four display strings of a device-selection step from a JSON object; each getter
 * calls JSONReadHelper on every access, so nothing is cached and each result reflects the object
 * as it stands at that moment.
 */
package tv.belsario.config.api.smartHandoff

import org.json.JSONObject
import tv.belsario.config.controller.JSONReadHelper
import tv.belsario.utils.Maybe

class SmartHandoffDeviceSelectionConfig(private val config: JSONObject = JSONObject()) {

  val title: Maybe<String>
    get() = JSONReadHelper.readString(config, KEY_TITLE)

  val subtitle: Maybe<String>
    get() = JSONReadHelper.readString(config, KEY_SUBTITLE)

  val noDevicesTitle: Maybe<String>
    get() = JSONReadHelper.readString(config, KEY_NO_DEVICES_TITLE)

  val noDevicesSubtitle: Maybe<String>
    get() = JSONReadHelper.readString(config, KEY_NO_DEVICES_SUBTITLE)

  companion object {
    private const val KEY_TITLE = "title"
    private const val KEY_SUBTITLE = "subtitle"
    private const val KEY_NO_DEVICES_TITLE = "noDevicesTitle"
    private const val KEY_NO_DEVICES_SUBTITLE = "noDevicesSubtitle"
  }
}
