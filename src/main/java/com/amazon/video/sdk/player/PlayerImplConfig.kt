/*
 * Holds playback settings as server-type configuration values, each with a built-in default used
 * unless server config overrides it. The values stay private and are reached only through plain
 * getters, which read each value's current state when called.
 */
package com.amazon.video.sdk.player

import amazon.android.config.ConfigType
import amazon.android.config.ConfigurationValue
import com.amazon.avod.media.framework.config.MediaConfigBase

object PlayerImplConfig : MediaConfigBase() {
  private val shouldCallPrsForTimeline: ConfigurationValue<Boolean> =
    newBooleanConfigValue("playback_shouldCallPrsForTimeline", false, ConfigType.SERVER)

  /**
   * Interval in milliseconds, defaulting to 250.
   */
  private val recapSlateLoopRunnerIntervalInMs: ConfigurationValue<Long> =
    newLongConfigValue("playback_recapSlateLoopRunnerIntervalInMs", 250, ConfigType.SERVER)

  /**
   * Defaults to true, unlike shouldCallPrsForTimeline, so the exclusion applies unless server
   * config turns it off.
   */
  private val shouldExcludeOffsetForFeatureContent: ConfigurationValue<Boolean> =
    newBooleanConfigValue("playback_shouldExcludeOffsetForFeatureContent", true, ConfigType.SERVER)

  private val isQuickClipsEnabled: ConfigurationValue<Boolean> =
    newBooleanConfigValue("quickClipsPlayer_isQuickClipsEnabled", true, ConfigType.SERVER)

  fun shouldCallPrsForTimeline(): Boolean {
    return shouldCallPrsForTimeline.value
  }

  fun getRecapSlateLoopRunnerIntervalInMs(): Long {
    return recapSlateLoopRunnerIntervalInMs.value
  }

  fun shouldExcludeOffsetForFeatureContent(): Boolean {
    return shouldExcludeOffsetForFeatureContent.value
  }

  fun isQuickClipsEnabled(): Boolean {
    return isQuickClipsEnabled.value
  }
}
