package com.amazon.video.sdk

import java.util.concurrent.Callable

/**
 * State of [PlayerLoader]. First time it creates a [PlayerSdk] with the given config. Subsequent
 * calls will return same [PlayerSdk].
 *
 * There are two states: preInitialize and initialized. By default it starts with preInitialize, and
 * when a [PlayerSdk] is created it will transition into initialized state. Further calls
 * will return the same [PlayerSdk] that was loaded.
 */
internal class PlayerLoaderState : Function2<PlayerSdkConfig, Boolean, Callable<PlayerSdk>> {

    /**
     * The currently active function for getting a [PlayerSdk]
     */
    var stateFunction: Function2<PlayerSdkConfig, Boolean, Callable<PlayerSdk>> = preInitialize()

    override fun invoke(config: PlayerSdkConfig, invokedByUIPlayerSdk: Boolean): Callable<PlayerSdk> {
        return stateFunction.invoke(config, invokedByUIPlayerSdk)
    }

    /**
     * State function that is called by the external clients to get PlayerSdk for the first time.
     * It returns a callable that when invoked, it returns an initialized SDK.
     * It also transitions the [stateFunction] into initialized state so
     * future calls to this can be delegated to the initialized state.
     */
    private fun preInitialize(): Function2<PlayerSdkConfig, Boolean, Callable<PlayerSdk>> {
        return { config, invokedByUIPlayerSdk ->

            val newPlayerSdk = PlayerSdkImpl(config)
            // The state switches before initialize runs, so a second call never builds another
            // PlayerSdkImpl, even while initialization is pending or if it fails.
            stateFunction = initialized(newPlayerSdk)

            // invokedByUIPlayerSdk takes effect only on this first call; later calls ignore it.
            Callable { newPlayerSdk.initialize(invokedByUIPlayerSdk) }
        }
    }

    /**
     * The state function that is called by [stateFunction] for after initialization.
     * It checks for config equality before returning the playerSdk back.
     */
    private fun initialized(playerSdk: PlayerSdk): PlayerLoaderStateFunction {
        return { config, _ ->
            Callable {
                // Compared with equals when the task runs; a mismatch fails that future with
                // RuntimeException rather than throwing from getSdk.
                if (config != playerSdk.sdkConfig) throw RuntimeException("Updating PlayerSdkConfig is not allowed.")
                playerSdk
            }
        }
    }
}
