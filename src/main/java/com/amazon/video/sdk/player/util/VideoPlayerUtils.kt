package com.amazon.video.sdk.player.util

/**
 * Utility functions for the VideoPlayer API.
 *
 * @method checkInitialized - checks if object is in an uninitialized state via implementing [UninitializedInstance]. If it is,
 * it throws an exception if isFatal is true (default) or returns false if isFatal is false
 */
open class VideoPlayerUtils {
    internal inline fun <T, reified U : UninitializedInstance> checkInitialized(
        thing: T, isFatal: Boolean = true,
    ): Boolean {
        // U is reified so this runtime type test works; true only when thing is not a U.
        if (thing is U) {
            if (isFatal) {
                throw UninitializedPropertyAccessException(thing.errorMessage)
            }
            return false
        }
        return true
    }
}
