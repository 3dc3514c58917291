/*
 * Defines the three handoff session states as integer constants, an annotation for values holding
 * them, and readable labels; the class has a private constructor.
 */
package tv.belsario.api.session

import kotlin.annotation.AnnotationRetention

class HandoffSessionState private constructor() {

    /**
     * Source retention means the annotation is dropped at compile time and checks nothing at
     * runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class HandoffSessionStateDef

    companion object {
        /**
         * Not connected to a handoff device.
         */
        const val NOT_CONNECTED = 1

        /**
         * Connecting to a handoff device.
         */
        const val CONNECTING = 2

        /**
         * Connected to a handoff device.
         */
        const val CONNECTED = 3

        @JvmStatic
        fun toDisplayString(state: Int): String {
            when (state) {
                NOT_CONNECTED -> return "Not connected"
                CONNECTING -> return "Connecting"
                CONNECTED -> return "Connected"
                else -> {}
            }
            // Any other value, such as 0 or -1, ends here.
            return "Unsupported state"
        }
    }
}
