/*
 * Enumerates three start choices; serializable so StartupGraphRoute can encode them as a field.
 */
package com.norrivan.presentation.startup.components

import kotlinx.serialization.Serializable

@Serializable
enum class StartupEntryPoint {
    STARTUP,
    CHOOSE_PLAN,
    LOGIN
}
