/*
 * Reads three auto-dismiss timeouts in seconds from a JSON object, one each for the installed,
 * launched and deep-linked statuses. Each getter parses its key through JSONReadHelper on every
 * access and returns a Maybe, so callers choose their own fallback, for example through
 * getValueOrDefault.
 */
package tv.belsario.config.api.smartHandoff

import org.json.JSONObject
import tv.belsario.config.controller.JSONReadHelper
import tv.belsario.utils.Maybe

class SmartHandoffFlowConfig(private val config: JSONObject = JSONObject()) {

  /**
   * The unit is seconds, as the key says, so a caller scheduling a delay in milliseconds must
   * convert it; for example, 5 becomes 5000.
   */
  val installedStatusAutoDismissTimeoutSeconds: Maybe<Int>
    get() = JSONReadHelper.readInteger(
      config,
      KEY_INSTALLED_STATUS_AUTO_DISMISS_TIMEOUT_SECONDS
    )

  val launchedStatusAutoDismissTimeoutSeconds: Maybe<Int>
    get() = JSONReadHelper.readInteger(
      config,
      KEY_LAUNCHED_STATUS_AUTO_DISMISS_TIMEOUT_SECONDS
    )

  val deepLinkedStatusAutoDismissTimeoutSeconds: Maybe<Int>
    get() = JSONReadHelper.readInteger(
      config,
      KEY_DEEP_LINKED_STATUS_AUTO_DISMISS_TIMEOUT_SECONDS
    )

  companion object {
    private const val KEY_INSTALLED_STATUS_AUTO_DISMISS_TIMEOUT_SECONDS =
      "installedStatusAutoDismissTimeoutSeconds"
    private const val KEY_LAUNCHED_STATUS_AUTO_DISMISS_TIMEOUT_SECONDS =
      "launchedStatusAutoDismissTimeoutSeconds"
    private const val KEY_DEEP_LINKED_STATUS_AUTO_DISMISS_TIMEOUT_SECONDS =
      "deepLinkedStatusAutoDismissTimeoutSeconds"
  }
}
