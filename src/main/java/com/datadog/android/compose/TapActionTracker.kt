/*
 * Click handler that logs a RUM tap action, then runs the wrapped callback.
 */
package com.datadog.android.compose

import androidx.compose.runtime.State
import com.datadog.android.rum.RumActionType
import com.datadog.android.rum.RumMonitor

class TapActionTracker(
    private val targetName: String,
    private val attributes: Map<String, Any?> = mapOf(),
    private val onTap: State<() -> Unit>,
    private val rumMonitor: RumMonitor
) : () -> Unit {
    override fun invoke() {
        // Map plus lets the target title entry overwrite any same key already in attributes.
        rumMonitor.addAction(
            RumActionType.TAP,
            targetName,
            attributes + mapOf("action.target.title" to targetName)
        )
        // Reading State.value at call time runs the latest callback.
        onTap.value.invoke()
    }
}
