/*
 * Defines a generic monitor that runs one Action with the internal context and config, and returns
 * a Result.
 */
package com.amazon.avod.sonarclientsdk.monitor.active

import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import java.io.IOException

interface ActiveMonitor<Action, Result> {
    /**
     * Implementations may throw IOException, which callers must catch or pass on.
     */
    @Throws(IOException::class)
    fun act(action: Action, sonarContext: SonarInternalContext, sonarConfig: SonarConfigInterface): Result
}
