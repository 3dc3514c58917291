/*
 * Wraps one ChromeExperience for the player chrome setting, defaulting to STANDARD.
 */
package com.amazon.video.sdk.uiplayerv2

data class ChromeConfig(val chromeExperience: ChromeExperience = ChromeExperience.STANDARD)
