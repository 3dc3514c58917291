/*
 * Holds a QA-only HDCP level override driven by intents. handleIntent reads the string extras
 * "action" and "value", and playback code reads the two exposed properties.
 */
package com.amazon.avod.content.qahook

import android.content.Intent
import com.amazon.avod.qahooks.QATestFeature
import com.amazon.avod.util.PlayerDLog

/**
 * Used to force the HDCP level for QA testing
 */
object QAHdcpOverride : QATestFeature {
    private const val HDCP_DEFAULT_VALUE = 1
    private const val ENABLED = "true"
    private const val ACTION = "action"
    private const val VALUE = "value"
    /**
     * JvmName lets Java callers call shouldOverrideHdcpLevel() rather than
     * getShouldOverrideHdcpLevel().
     */
    @get:JvmName("shouldOverrideHdcpLevel")
    var shouldOverrideHdcpLevel = false
        private set
    var hdcpLevelOverrideValue = HDCP_DEFAULT_VALUE
        private set

    override fun handleIntent(intent: Intent) {
        val action = intent.getStringExtra(ACTION)
        val value = intent.getStringExtra(VALUE)
        // Without an action extra the current override state is left untouched
        if (action != null) {
            // The match ignores case, so "TRUE" enables the override. Any other action string
            // disables it and restores level 1. With no value extra, the previous level is kept. A
            // non-numeric value makes toInt throw after the flag is already set.
            if (action.lowercase() == ENABLED) {
                shouldOverrideHdcpLevel = true
                if (value != null) {
                    hdcpLevelOverrideValue = value.toInt()
                }
                PlayerDLog.logf("QAHdcpOverride: Overriding HDCP Level to " + hdcpLevelOverrideValue)
            } else {
                shouldOverrideHdcpLevel = false
                hdcpLevelOverrideValue = HDCP_DEFAULT_VALUE
                PlayerDLog.logf("QAHdcpOverride: Disabling HDCP Override")
            }
        }
    }
}
