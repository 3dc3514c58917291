/*
 * Defines the splash screen's contract: an immutable state, the actions the screen can send, the
 * one-shot effects it can emit, and serializable models that describe a deep-link destination.
 * Actions and effects are sealed, so a `when` over either can be exhaustive without an else
 * branch. Navigation effects carry a ScreenWithPayLoad, which pairs a DeeplinkScreen with an
 * optional payload such as one of the tuple classes.
 */
package com.norrivan.presentation.splash

import com.norrivan.presentation.main.Action
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect
import java.io.Serializable

interface SplashContract {

    //region State
    data class SplashState(
        val showVideo: Boolean = true,
        val shouldStartGoogleSignIn: Boolean = false,
        val showNotice: String = "",
        val showAgeRestrictionOverlay: Boolean = false
    ) : UiState
    //endregion

    //region Action
    sealed class SplashAction : ViewAction {
        data class StartStartupVideoFlow(val appVersion: String) : SplashAction()
        data class DeeplinkReceived(val data: String, val playedFromWidget: Boolean) :
            SplashAction()

        data object SplashVideoEnded : SplashAction()

        data class FrictionlessRestore(val idToken: String) : SplashAction()
        data class PurchaseVerified(val hasUserAuthenticated: Boolean = false) : SplashAction()

        data class LogException(val exception: Exception) : SplashAction()
    }
    //endregion

    //region Effect
    sealed class SplashEffect : ViewSideEffect {
        /**
         * With the default argument, the effect targets NO_SCREEN with a null payload.
         * ScreenWithPayLoad is Serializable, but its payload type is unbounded, so Java
         * serialization succeeds only if the payload object is itself serializable.
         */
        data class NavigateToMainActivity(
            val screenWithPayLoad: ScreenWithPayLoad<Any> = ScreenWithPayLoad()
        ) : SplashEffect()

        data class ShowToastMessage(val message: String) : SplashEffect()
    }
    //endregion

    //region Models
    data class ScreenWithPayLoad<T>(
        val screen: DeeplinkScreen = DeeplinkScreen.NO_SCREEN,
        val payload: T? = null
    ) : Serializable
    data class StartupTuple(
        val startSubscribeFlow: Boolean
    ) : Serializable

    data class MovieDetailsTuple(
        val id: String,
        val action: Action
    ) : Serializable

    /**
     * Season and episode default to 0, so a tuple can be built from the id and action alone.
     */
    data class SeriesDetailsTuple(
        val id: String,
        val action: Action,
        val seasonNumber: Int = 0,
        val episodeNumber: Int = 0
    ) : Serializable

    /**
     * Adding or reordering constants changes each value's ordinal.
     */
    enum class DeeplinkScreen {
        STARTUP,
        MOVIE_DETAILS,
        COLLECTION_DETAILS,
        SERIES_DETAILS,
        EXTRA,
        SERIES,
        MOVIES,
        MY_LIST,
        DOWNLOADS,
        QUEUE,
        HISTORY,
        SETTINGS,
        CONNECT,
        HELP,
        HOME,
        LIVE_TV,
        NO_SCREEN,
        SEARCH,
        CONTENT_CARDS
    }

    //endregion

    companion object {
        /**
         * Because these strings are const, each one is inlined wherever it is read.
         */
        const val SPLASH_VIDEO_ENDED = "splashVideoEnded"
        const val USER_DATA_INITIALIZATION = "userDataInitialization"
        const val DEEPLINK_SAVED = "deeplinkSaved"
        const val SETTINGS_LOADED = "settingsLoaded"
        const val PURCHASE_VERIFICATION = "purchaseVerification"
        const val KOCHAVA_VERIFICATION = "kochavaVerification"
    }
}
