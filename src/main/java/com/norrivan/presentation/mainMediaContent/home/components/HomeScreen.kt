/*
 * Renders the home screen: it gets HomeViewModel from Koin, collects its UI and play state with
 * lifecycle awareness, and reports lifecycle events, a launch-intent deeplink and user input to it
 * as HomeAction values. One-shot HomeEffect values coming back from the view model become calls to
 * the caller's navigation lambdas or activity launches. The top app bar is not drawn here. A
 * TopAppBarState built from the logos is passed up through setTopAppBarState instead. The body
 * shows either the home content or a no-internet screen, depending on network status, with play
 * notices and the hard-press menu on top.
 */
package com.norrivan.presentation.mainMediaContent.home.components

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.presentation.components.HandlePlayEffects
import com.norrivan.presentation.components.PlayNoticeContent
import com.norrivan.presentation.hardPress.components.HardPressScreen
import com.norrivan.presentation.home.components.PopcornFloatingButton
import com.norrivan.presentation.main.Action
import com.norrivan.presentation.main.MgmLogos
import com.norrivan.presentation.main.topAppBar.components.MainTopAppBarActions
import com.norrivan.presentation.main.topAppBar.components.MainTopAppBarTitle
import com.norrivan.presentation.mainMediaContent.home.HomeContract.HomeAction
import com.norrivan.presentation.mainMediaContent.home.HomeContract.HomeAction.CloseHardPressMenu
import com.norrivan.presentation.mainMediaContent.home.HomeContract.HomeAction.HardPressMenuOptionClicked
import com.norrivan.presentation.mainMediaContent.home.HomeContract.HomeAction.MsoClicked
import com.norrivan.presentation.mainMediaContent.home.HomeContract.HomeAction.PlayExtras
import com.norrivan.presentation.mainMediaContent.home.HomeContract.HomeAction.SettingsClicked
import com.norrivan.presentation.mainMediaContent.home.HomeContract.HomeEffect
import com.norrivan.presentation.mainMediaContent.home.HomeViewModel
import com.norrivan.presentation.noInternet.NoInternetScreen
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.splash.SplashContract.DeeplinkScreen
import com.norrivan.presentation.splash.SplashContract.ScreenWithPayLoad
import com.norrivan.presentation.startup.StartupActivity
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import org.koin.androidx.compose.koinViewModel
import tv.belsario.api.BelsarioContext
import com.norrivan.presentation.R

@Composable
fun HomeScreen(
    setTopAppBarState: (TopAppBarState) -> Unit,
    navigateToMovieDetails: (String, String?, Action, Boolean) -> Unit,
    navigateToSeriesDetails: (String, String?, Int?, Int?, Action) -> Unit,
    navigateToCollectionDetails: (String) -> Unit,
    navigateToSearch: () -> Unit,
    navigateToPopcorn: () -> Unit,
    navigateToSettings: () -> Unit,
    navigateToMyList: () -> Unit,
    isPhone: Boolean,
    mgmLogos: MgmLogos,
    modifier: Modifier = Modifier
) {
    // The activity is needed to read the launch intent, to start other activities and for the
    // delayed smartHelp call.
    val activity = LocalActivity.current as ComponentActivity
    val viewModel: HomeViewModel = koinViewModel()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val playState by viewModel.playState.collectAsStateWithLifecycle()

    OnLifecycleEvent { _, event ->
        when (event) {
            // The deeplink extra is only inspected on the create event, so a deeplink in the
            // launch intent produces its action at that point.
            Lifecycle.Event.ON_CREATE -> checkForDeeplink(activity) { viewModel.setAction(it) }
            Lifecycle.Event.ON_RESUME -> viewModel.setAction(HomeAction.OnResume)
            Lifecycle.Event.ON_PAUSE -> viewModel.setAction(HomeAction.OnPause)
            Lifecycle.Event.ON_DESTROY -> viewModel.setAction(HomeAction.OnDestroy)
            else -> Unit
        }
    }

    // Keyed on Unit, so this is scheduled once per entry into composition. The smartHelp call is
    // posted to the main looper and runs on the main thread 1000 ms later.
    LaunchedEffect(Unit) {
        Handler(Looper.getMainLooper()).postDelayed(
            { BelsarioContext.getInstance().smartHelp(activity) },
            1000
        )
    }

    // Keyed on mgmLogos, so a fresh app bar state with newly captured logos and URL is pushed
    // whenever the logos value changes.
    LaunchedEffect(mgmLogos) {
        setTopAppBarState(
            createTopAppBarState(
                mgmLogos = mgmLogos,
                setAction = viewModel::setAction,
                navigateToSearch = navigateToSearch
            )
        )
    }

    HandleEffects(
        effects = viewModel.effect,
        handleEffect = { effect ->
            when (effect) {
                is HomeEffect.NavigateToMovieDetails -> {
                    // playOnInit chooses PLAY so the details screen is opened in play mode;
                    // otherwise it is a plain navigation.
                    val action = if (effect.playOnInit) Action.PLAY else Action.NAVIGATE
                    navigateToMovieDetails(effect.id, effect.playlistId, action, false)
                }

                is HomeEffect.NavigateToSeriesDetails -> {
                    val action = if (effect.playOnInit) Action.PLAY else Action.NAVIGATE
                    navigateToSeriesDetails(effect.id, effect.playlistId, null, null, action)
                }

                is HomeEffect.NavigateToCollectionDetails -> {
                    navigateToCollectionDetails(effect.id)
                }

                is HomeEffect.NavigateToStartup -> {
                    // The boolean extra is stored under the key open_choose_plan_screen on the
                    // StartupActivity intent.
                    val intent = Intent(activity, StartupActivity::class.java).apply {
                        putExtra("open_choose_plan_screen", true)
                    }
                    activity.startActivity(intent)
                }

                is HomeEffect.NavigateToBrowser -> {
                    try {
                        // ACTION_VIEW with the parsed URL lets the system pick whichever installed
                        // app handles it.
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(effect.url)))
                    } catch (e: ActivityNotFoundException) {
                        // No app available to open the URL; nothing to navigate to.
                    }
                }

                is HomeEffect.NavigateToPopcorn -> {
                    navigateToPopcorn()
                }

                is HomeEffect.NavigateToSettings -> {
                    navigateToSettings()
                }
            }
        }
    )

    // Play effects are consumed separately from HomeEffect, and the results go back through
    // setPlayAction rather than setAction.
    HandlePlayEffects(
        effects = viewModel.playEffect,
        setPlayAction = viewModel::setPlayAction
    )

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Any status other than AVAILABLE falls through to the no-internet screen.
        if (uiState.networkStatus == NetworkStatus.AVAILABLE) {
            HomeScreenContent(
                state = uiState,
                setAction = viewModel::setAction,
            )

            // The AI button appears only when the state allows it and the device is a phone.
            // Whether it is expanded also comes from the state.
            if (uiState.shouldShowAiButton && isPhone) {
                PopcornFloatingButton(
                    onClick = { viewModel.setAction(HomeAction.AiButtonClick) },
                    shouldExpand = uiState.shouldExpandAiButton
                )
            }
        } else {
            // The top padding keeps this screen below the top app bar. shouldRedirectToDownloads
            // is passed as hasDownloads, alongside the My List navigation.
            NoInternetScreen(
                hasDownloads = uiState.shouldRedirectToDownloads,
                navigateToMyList = navigateToMyList,
                modifier = Modifier.padding(top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar))
            )
        }

        // Placed last inside the Box, so it draws over whichever branch is shown.
        PlayNoticeContent(
            playState = playState,
            setPlayAction = viewModel::setPlayAction
        )
    }

    // Placed outside the Box. Option clicks and dismissal are not handled here; they are sent to
    // the view model as actions.
    if (uiState.showHardPressMenu) {
        HardPressScreen(
            hardPressMenuData = uiState.hardPressMenuData,
            onHardPressMenuActionClicked = { viewModel.setAction(HardPressMenuOptionClicked(it)) },
            onDismiss = { viewModel.setAction(CloseHardPressMenu) }
        )
    }
}

/**
 * Looks for a ScreenWithPayLoad stored under "screenWithPayLoad" in the launch intent. Only an
 * EXTRA screen sends PlayExtras. That action carries the payload when it is a String and null
 * otherwise. A missing extra, or any other screen, sends nothing.
 */
private fun checkForDeeplink(
    activity: ComponentActivity,
    setAction: (HomeAction) -> Unit,
) {
    val intent = activity.intent
    val screenWithPayLoad =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(
                "screenWithPayLoad",
                ScreenWithPayLoad::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("screenWithPayLoad") as? ScreenWithPayLoad<*>
        }

    if (screenWithPayLoad?.screen == DeeplinkScreen.EXTRA) {
        setAction(PlayExtras(screenWithPayLoad.payload as? String))
    }
}

private fun createTopAppBarState(
    mgmLogos: MgmLogos,
    setAction: (HomeAction) -> Unit,
    navigateToSearch: () -> Unit,
): TopAppBarState {
    // The title and actions lambdas capture the mgmLogos passed in here. For example, an MSO logo
    // click sends MsoClicked with the msoUrl from this snapshot. Search navigates directly, while
    // settings goes through the view model as SettingsClicked.
    return TopAppBarState(
        title = {
            MainTopAppBarTitle(
                logo = mgmLogos.logo,
                msoLogo = mgmLogos.msoLogo,
                showMsoLogo = mgmLogos.showMsoLogo,
                onMsoLogoClicked = {
                    setAction(MsoClicked(mgmLogos.msoUrl))
                }
            )
        },
        actions = {
            MainTopAppBarActions(
                onSearchClick = navigateToSearch,
                onSettingsClick = {
                    setAction(SettingsClicked)
                }
            )
        }
    )
}
