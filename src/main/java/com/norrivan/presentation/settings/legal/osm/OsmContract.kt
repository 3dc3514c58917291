/*
 * Defines the state, the user action and the one-shot effect for a screen listing open-source
 * libraries, where a license click emits an effect carrying that library for navigation.
 */
package com.norrivan.presentation.settings.legal.osm

import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface OsmContract {
    data class OsmState(val libraries: List<Library> = emptyList()) : UiState
    data class Library(val name: String, val licensePreview: String, val license: String)
    sealed class OsmAction : ViewAction {
        data class LicenseClicked(val library: Library) : OsmAction()
    }

    sealed class OsmEffect : ViewSideEffect {
        data class NavigateToLicenseDetails(val library: Library) : OsmEffect()
    }
}
