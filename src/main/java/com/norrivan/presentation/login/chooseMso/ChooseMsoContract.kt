/*
 * Declares the messages for a screen that picks an MSO: actions come in from the view, effects go
 * out as one-off navigation or close commands, and the state holds the search text, the MSO list
 * and a loading flag.
 */
package com.norrivan.presentation.login.chooseMso

import com.norrivan.domain.model.LoginMso
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface ChooseMsoContract {

    sealed class ChooseMsoAction : ViewAction {
        data object OnResume : ChooseMsoAction()
        data class MsoItemSelected(val msoName: String) : ChooseMsoAction()
        data class SearchQueryChange(val searchQuery: String) : ChooseMsoAction()
        data object ClearTextClicked : ChooseMsoAction()
        data object SeeAllAvailableOffersSelected : ChooseMsoAction()
        data class BackButtonClicked(val isChoosePlanParent: Boolean) : ChooseMsoAction()
    }

    sealed class ChooseMsoEffect : ViewSideEffect {
        data class NavigateToMso(val msoName: String, val url: String) : ChooseMsoEffect()
        data object CloseActivity : ChooseMsoEffect()
        data object NavigateToAllAvailableOffers : ChooseMsoEffect()
    }

    /**
     * The defaults give an empty query, an empty list and isLoading set to true, so a freshly
     * built state reports loading before any list is set.
     */
    data class ChooseMsoState(
        val queryText: String = "",
        val msoList: List<LoginMso> = emptyList(),
        val isLoading: Boolean = true,
    ) : UiState
}
