package tv.belsario.api

class SmartPromptOptions {
    /**
     * Values are distinct bits so subflows combine with or; e.g. 4 or 16 = 20 enables two
     * subflows.
     */
    companion object SmartPromptSubflow {
        /**
         * CAST_INTRODUCTION subflow.
         */
        const val CAST_INTRODUCTION = 4
        /**
         * SMART_INSTALL subflow.
         */
        const val SMART_INSTALL = 8
        /**
         * SMART_HANDOFF subflow.
         */
        const val SMART_HANDOFF = 16
    }

    /**
     * Bit mask of the enabled subflows; all subflows by default.
     */
    @JvmField
    var enabledSubflows = CAST_INTRODUCTION or SMART_INSTALL or SMART_HANDOFF

    /**
     * Smart Handoff contextual information.
     */
    @JvmField
    var smartHandoffContext: SmartHandoffContext? = null

    override fun toString(): String {
        // Prints nil when no handoff context is set.
        return  "enabledSubflows: $enabledSubflows, smartHandoffContext: ${smartHandoffContext?.toString() ?: "nil"}"
    }
}
