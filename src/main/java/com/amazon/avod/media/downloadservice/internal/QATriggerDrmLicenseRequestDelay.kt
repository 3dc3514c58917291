package com.amazon.avod.media.downloadservice.internal

import android.content.Intent
import com.amazon.avod.qahooks.QATestFeature
import com.amazon.avod.util.PlayerDLog
import java.util.Locale

/**
 * Feature to trigger a delay on DRM license requests.
 *
 * @note Due to the implementation of this QA feature utilizing Thread#sleep, it should only be used
 * on background threads
 */
object QATriggerDrmLicenseRequestDelay : QATestFeature {
    /**
     * Delay in milliseconds to be applied to DRM license requests. This should only be used on a
     * background thread.
     */
    private const val DELAY_IN_MILLIS = 10_000 // 10 seconds
    private const val ACTION_KEY = "action"
    private const val ENABLE = "enable"
    private const val DISABLE = "disable"

    /**
     * Marked volatile so that a change made by handleIntent on one thread is seen by the
     * background thread that calls triggerRequestDelayIfEnabled, without locking.
     */
    @Volatile private var shouldTriggerDelay = false

    /**
     * This should only be used on a background thread due to the implementation utilizing
     * Thread#sleep. If it is enabled at the time of invocation, it sleeps for [DELAY_IN_MILLIS] to
     * approximate a request delay.
     */
    fun triggerRequestDelayIfEnabled() {
        if (shouldTriggerDelay) {
            try {
                PlayerDLog.logf("QATriggerPrsRequestDelay delaying PRS request by %s milliseconds",
                        DELAY_IN_MILLIS)
                // Blocks the calling thread for the full 10,000 ms. The Int constant is widened to
                // Long because Thread.sleep takes a Long.
                Thread.sleep(DELAY_IN_MILLIS.toLong())
            } catch (e: InterruptedException) {
                // An interrupt ends the delay early and is only logged. The caller then goes on as
                // if the delay had finished.
                PlayerDLog.warnf("QATriggerPrsRequestDelay was interrupted: %s", e)
            }
        }
    }

    /**
     * Use to enable/disable QA trigger
     */
    override fun handleIntent(intent: Intent) {
        val action = intent.getStringExtra(ACTION_KEY)
        PlayerDLog.logf("Received %s intent", action)

        // Matching ignores case, using Locale.ROOT, so "ENABLE" also works. A missing extra leaves
        // the flag unchanged and logs no error.
        action?.lowercase(Locale.ROOT)?.let {
            when (it) {
                ENABLE -> shouldTriggerDelay = true
                DISABLE -> shouldTriggerDelay = false
                else -> PlayerDLog.errorf("Unsupported intent action: %s", action)
            }
        }
    }
}
