// Stand-in for the Sye live-player core (a native low-latency player library that is not available
// here). Plain: no native code is loaded; values are defaults and calls do nothing.
package com.amazon.sye.player

import com.amazon.sye.PlayerConfig

/**
 * Settings of a player: the typed PlayerConfig plus named settings. "newPlayer" in the map selects
 * the newer player implementation.
 */
class SyePlayerConfig(val config: PlayerConfig, val settings: Map<String, Any>) {
    val newPlayer: Boolean
        get() = settings["newPlayer"] as? Boolean ?: false
}
