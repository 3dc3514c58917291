/*
 * Translates initialization failures from the playback core into SDK error codes by matching
 * constant names, with UNKNOWN_ERROR as the fallback for anything that does not match.
 */
package com.amazon.video.sdk

import com.amazon.avod.core.InitializationErrorCode
import com.amazon.avod.playback.core.PlayerInitializationErrorCode
import com.amazon.avod.util.Preconditions2

internal enum class PlayerSdkInitializationErrorCode : FailureErrorCode {
    NULL_PACKAGE_NAME,
    SERVER_CONFIG_FETCH_ERROR,
    NO_SUPPORTED_RENDERER_SCHEMES,
    DOWNLOAD_PERSISTENCE_NOT_READABLE,
    UNKNOWN_ERROR;

    /**
     * Reports the constant's own name as its code string, so UNKNOWN_ERROR yields "UNKNOWN_ERROR".
     */
    override fun errorCode(): String = this.name

    companion object {
        /**
         * UNKNOWN_ERROR has no entry in this map, so it is reached only through the fallbacks
         * below.
         */
        private val playerInitializationErrorToSdkErrorMap: HashMap<PlayerInitializationErrorCode, PlayerSdkInitializationErrorCode> =
            Preconditions2.checkFullKeyMapping(PlayerInitializationErrorCode::class.java,
                hashMapOf(
                    PlayerInitializationErrorCode.NULL_PACKAGE_NAME to NULL_PACKAGE_NAME,
                    PlayerInitializationErrorCode.SERVER_CONFIG_FETCH_ERROR to SERVER_CONFIG_FETCH_ERROR,
                    PlayerInitializationErrorCode.NO_SUPPORTED_RENDERER_SCHEMES to NO_SUPPORTED_RENDERER_SCHEMES,
                    PlayerInitializationErrorCode.DOWNLOAD_PERSISTENCE_NOT_READABLE to DOWNLOAD_PERSISTENCE_NOT_READABLE,
                )) as HashMap<PlayerInitializationErrorCode, PlayerSdkInitializationErrorCode>

        internal fun fromInitializationErrorCode(errorCode: InitializationErrorCode) : PlayerSdkInitializationErrorCode {
            return try {
                // An error named SERVER_CONFIG_FETCH_ERROR resolves to the core constant with that
                // name and then to the SDK constant, and a core constant missing from the map
                // falls back to UNKNOWN_ERROR.
                playerInitializationErrorToSdkErrorMap[PlayerInitializationErrorCode.valueOf(errorCode.name)]
                    ?: UNKNOWN_ERROR
            } catch (_: IllegalArgumentException) {
                // valueOf throws IllegalArgumentException when the core enum has no constant with
                // the given name.
                UNKNOWN_ERROR
            }
        }
    }
}
