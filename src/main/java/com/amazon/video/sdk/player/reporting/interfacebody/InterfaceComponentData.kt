package com.amazon.video.sdk.player.reporting.interfacebody

import com.amazon.video.sdk.player.reporting.interfacebody.InterfaceBody.Component

/**
 * DataClass for any data we want to report associated with a particular component.
 */
open class InterfaceComponentData(open val type: Component) {
    companion object {
        /**
         * Bare data for a component with no extra fields; equality is by identity, not type.
         */
        fun create(type: Component): InterfaceComponentData {
            return InterfaceComponentData(type)
        }
    }
}
