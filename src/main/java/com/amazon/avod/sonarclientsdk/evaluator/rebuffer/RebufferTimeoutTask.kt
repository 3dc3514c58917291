/*
 * Timer task that, when it fires, forwards to the handler's timeout callback.
 */
package com.amazon.avod.sonarclientsdk.evaluator.rebuffer

import java.util.TimerTask

internal class RebufferTimeoutTask(val handler: RebufferTimeoutHandler) : TimerTask() {
    override fun run() {
        handler.handleRebufferTimeout()
    }
}
