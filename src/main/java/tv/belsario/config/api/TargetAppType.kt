/*
 * Target app kinds, each with the exact string that config uses for it.
 */
package tv.belsario.config.api

enum class TargetAppType(val value: String) {
    UNKNOWN("unknown"),
    RECEIVER_WITH_APPLETS("receiver_with_applets");

    companion object {
        /**
         * Only exact, case-sensitive matches are mapped. For example, "Receiver_With_Applets"
         * returns UNKNOWN.
         */
        fun getValue(targetAppType: String): TargetAppType {
            if (targetAppType == UNKNOWN.value) {
                return UNKNOWN
            }
            if (targetAppType == RECEIVER_WITH_APPLETS.value) {
                return RECEIVER_WITH_APPLETS
            }
            return UNKNOWN
        }
    }
}
