/*
 * Defines the startup screen's contract: an immutable state with defaults, the actions the view
 * sends in, and one-shot effects that ask for navigation, closing the activity or a toast. The
 * nested ViewModel interface extends BaseStartupContract.ViewModel with a login-availability flow,
 * subscribe and restore entry points, and a toast stream.
 */
package com.norrivan.presentation.startup

import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface StartupContract {

    /**
     * Every string field defaults to empty and every flag to false except isSessionLoading, which
     * starts true, so a fresh state reads as loading until it is cleared.
     */
    data class StartupState(
        val startupVideoUrl: String = "",
        val logoUrl: String = "",
        val marketingCopy: String = "",
        val landscapeImage: String = "",
        val portraitImage: String = "",
        val subscribeButtonText: String = "",
        val shouldShowTrailer: Boolean = false,
        val isSoundEnabled: Boolean = false,
        val isAgeRestricted: Boolean = false,
        val isSessionLoading: Boolean = true,
    ) : UiState

    sealed class StartupAction : ViewAction {
        data object OnResume : StartupAction()
        data object ToggleSound : StartupAction()
        data object SetBackgroundImage : StartupAction()
        data object LoginButtonClicked : StartupAction()
        data object RestorePurchase : StartupAction()
        data object BrowseClicked : StartupAction()
    }

    sealed class StartupEffect : ViewSideEffect {
        data object NavigateToRegister : StartupEffect()
        data object NavigateToChoosePlan : StartupEffect()
        data object NavigateToLogin : StartupEffect()
        data object CloseStartupActivity : StartupEffect()
        /**
         * This is the only effect that carries data, and as a data class two toasts with the same
         * text compare equal.
         */
        data class ShowToastMessage(val message: String) : StartupEffect()
    }

    /**
     * The startup screen's view model as the Fragment generation's layouts bind it (fragment_startup,
     * startup_background).
     */
    interface ViewModel : BaseStartupContract.ViewModel {
        val canLogin: kotlinx.coroutines.flow.StateFlow<Boolean>

        fun onSubscribeButtonPressed()

        fun onRestoreButtonPressed()

        /** StartupFragment's own calls: the restore on a subscribe-flow start, the order event, its toasts. */
        val showToast: kotlinx.coroutines.flow.Flow<String>

        fun restorePurchase()

        fun sendOrderServiceEvent()
    }
}
