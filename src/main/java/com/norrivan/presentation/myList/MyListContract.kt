package com.norrivan.presentation.myList

import com.norrivan.presentation.splash.SplashContract
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface MyListContract {

    data class MyListState(
        val showDownloads: Boolean = true,
        val selectedTabIndex: Int = 0,
    ) : UiState

    sealed class MyListAction : ViewAction {
        data object OnResumed : MyListAction()
        data class TabChanged(val position: Int) : MyListAction()
        data object SettingsClicked : MyListAction()
        /**
         * The deep link screen may be null, so handlers of this action must cope with no target.
         */
        data class OnCreated(val deeplinkScreen: SplashContract.DeeplinkScreen?) : MyListAction()
        data class MsoClicked(val msoUrl: String) : MyListAction()
    }

    sealed class MyListEffect : ViewSideEffect {
        data object NavigateToSettings : MyListEffect()
        data object NavigateToLanding : MyListEffect()
        data class NavigateToBrowser(val url: String) : MyListEffect()
        data class ChangeTab(val position: Int) : MyListEffect()
    }

    /**
     * Positions run 0 and 1 in declaration order, so a selectedTabIndex of 0, the state's default,
     * matches MY_LIST.
     */
    enum class MyListTabs(val position: Int, val title: String) {
        MY_LIST(0, "MY LIST"),
        DOWNLOADS(1, "DOWNLOADS")
    }
}
