package com.norrivan.presentation.toolbarLogo

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Fragment contract interface that every ViewModel of a ToolbarLogo Fragment should implement
 */
interface ToolbarLogoContract {
    interface ViewModel {
        val logoUrl: StateFlow<String>
        val msoLogoUrl: StateFlow<String>
        val hasMsoLogo: StateFlow<Boolean>

        /**
         * Emits the URL to open when the MSO logo is tapped; the fragment ignores an empty value.
         */
        val logoClicked: SharedFlow<String>

        fun populate()
        fun msoLogoClicked()
    }
}
