/*
 * Reads one integer, the minimum gap in days, from a JSON object each time it is asked for, and
 * returns it as a Maybe.
 */
package tv.belsario.config.api.smartHandoff

import org.json.JSONObject
import tv.belsario.config.controller.JSONReadHelper
import tv.belsario.utils.Maybe

class SmartHandoffFrequencyConfig(private val config: JSONObject = JSONObject()) {

  val minimumGapInDays: Maybe<Int>
    get() = JSONReadHelper.readInteger(config, KEY_MINIMUM_GAP_IN_DAYS)

  companion object {
    private const val KEY_MINIMUM_GAP_IN_DAYS = "minimumGapInDays"
  }
}
