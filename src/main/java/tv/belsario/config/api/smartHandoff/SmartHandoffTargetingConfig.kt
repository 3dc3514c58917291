/*
 * Reads the scheduling and capping fields for targeting from a JSON object: a start and end time
 * as Long, plus a minimum gap in days and a frequency cap as Int, each re-read on every access.
 */
package tv.belsario.config.api.smartHandoff

import org.json.JSONObject
import tv.belsario.config.controller.JSONReadHelper
import tv.belsario.utils.Maybe

class SmartHandoffTargetingConfig(private val config: JSONObject = JSONObject()) {

  /**
   * Read as Long rather than Int, so values above 2147483647 are kept intact; the code does not
   * fix their unit.
   */
  val startTime: Maybe<Long>
    get() = JSONReadHelper.readLong(config, KEY_START_TIME)

  val endTime: Maybe<Long>
    get() = JSONReadHelper.readLong(config, KEY_END_TIME)

  val minimumGapInDays: Maybe<Int>
    get() = JSONReadHelper.readInteger(config, KEY_MINIMUM_GAP_IN_DAYS)

  val frequencyCap: Maybe<Int>
    get() = JSONReadHelper.readInteger(config, KEY_FREQUENCY_CAP)

  companion object {
    private const val KEY_START_TIME = "startTime"
    private const val KEY_END_TIME = "endTime"
    private const val KEY_MINIMUM_GAP_IN_DAYS = "minimumGapInDays"
    private const val KEY_FREQUENCY_CAP = "frequencyCap"
  }
}
