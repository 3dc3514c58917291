/*
 * Callback invoked when a rebuffer lasts past its configured timeout.
 */
package com.amazon.avod.sonarclientsdk.evaluator.rebuffer

interface RebufferTimeoutHandler {
    fun handleRebufferTimeout()
}
