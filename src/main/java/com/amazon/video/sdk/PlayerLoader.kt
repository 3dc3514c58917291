package com.amazon.video.sdk

import com.amazon.avod.experiments.PlaybackWeblabs
import com.amazon.avod.threading.ScheduledExecutorBuilder
import com.amazon.avod.util.PlayerDLog
import com.google.common.util.concurrent.MoreExecutors

/**
 * An asynchronous loader for the PlayerSdk.
 *
 * Instances of the PlayerSdk can be obtained via the [getSdk] method. The PlayerSdk is
 * initialized on a background thread, and the SAME instance of the PlayerSdk is returned
 * for all subsequent requests.
 */
object PlayerLoader {
    /**
     * With a single thread, the first initialize task runs before any later task. A later future
     * therefore completes only after initialization has finished.
     */
    private val executor = MoreExecutors.listeningDecorator(ScheduledExecutorBuilder.newBuilderFor(PlayerLoader).withFixedThreadPoolSize(1).build())
    private val state = PlayerLoaderState()

    /**
     * Loads the SDK using the given configuration.
     *
     * Subsequent calls to getSdk will always return the same instance of the SDK which was created by the first
     * call to getSdk; they fail if the given configuration is not equal to the first one.
     *
     * Ensure that all listeners and handlers return the same instances.
     *
     * @param config SDK configuration
     * @param invokedByUIPlayerSdk Set to true when called by the UI Player SDK
     * @return A cancelable future representing the SDK once loading is complete.
     */
    fun getSdk(config: PlayerSdkConfig, invokedByUIPlayerSdk: Boolean = false): ObservableFuture<PlayerSdk> {
        PlayerDLog.logf("PlayerLoader.getSDK(%s)", PlayerDLog.sanitize_avod_message(config))
        // A future which runs the PlayerSdk initialize on a background thread.
        val playerSdkFuture = executor.submit(state.invoke(config, invokedByUIPlayerSdk))
        return ListenableFutureWrappingObservableFuture(playerSdkFuture)
    }

    val playbackExperiments: Set<String>
        get() {
            // Read fresh on every access; nothing is cached here.
            return PlaybackWeblabs.getPlaybackExperiments()
        }
}
