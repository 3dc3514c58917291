/*
 * Wraps an integer status code and turns it into a readable name through toString, with GENERIC as
 * the default code.
 */
package tv.belsario.api

class BelsarioStatus @JvmOverloads constructor(@StatusCode var statusCode: Int = GENERIC) {

    @Retention
    annotation class StatusCode

    /**
     * Codes 0 to 5 map to fixed names, and GENERIC (6) or any other value, such as -1 or 99, falls
     * through to Generic.
     */
    private fun statusName(): String {
        when (statusCode) {
            0 -> return "SDKNotInitialized"
            1 -> return "ConfigForcesToPlayOnPhone"
            2 -> return "VideoExcludedFromSmartPlay"
            3 -> return "FailedToResolveMetadata"
            4 -> return "UserSelectedPlayOnPhone"
            5 -> return "FailedToResolveStreamInfo"
        }
        return "Generic"
    }

    override fun toString(): String {
        return statusName()
    }

    companion object {

        const val SDK_NOT_INITIALIZED = 0

        const val CONFIG_FORCES_TO_PLAY_ON_PHONE = 1

        const val VIDEO_EXCLUDED_FROM_SMART_PLAY = 2

        const val FAILED_TO_RESOLVE_METADATA = 3

        const val USER_SELECTED_PLAY_ON_PHONE = 4

        const val FAILED_TO_RESOLVE_STREAM_INFO = 5

        const val GENERIC = 6
    }
}
