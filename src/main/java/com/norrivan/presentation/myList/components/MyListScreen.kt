/*
 * Shows the my-list screen and connects it to a view model scoped to the hosting activity. It
 * builds the tab list, sends a creation action once with any screen payload from the activity
 * intent, and sends a resume action on every resume. handleEffects turns one-shot effects into
 * navigation, pager scrolling or a browser launch. createTopAppBarState fills the top app bar
 * slots and sends their clicks back as actions. Play state and play effects are handled separately
 * and drawn over the content.
 */
package com.norrivan.presentation.myList.components

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.components.HandlePlayEffects
import com.norrivan.presentation.components.PlayNoticeContent
import com.norrivan.presentation.main.MgmLogos
import com.norrivan.presentation.main.topAppBar.components.MainTopAppBarActions
import com.norrivan.presentation.main.topAppBar.components.MainTopAppBarTitle
import com.norrivan.presentation.myList.MyListContract.MyListAction
import com.norrivan.presentation.myList.MyListContract.MyListEffect
import com.norrivan.presentation.myList.MyListContract.MyListTabs
import com.norrivan.presentation.myList.MyListViewModel
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.splash.SplashContract
import com.norrivan.presentationcommon.getActivity
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

@Composable
 fun MyListScreen(
    setTopAppBarState: (TopAppBarState) -> Unit,
    navigateToHome: () -> Unit,
    navigateToMovieDetails: (String) -> Unit,
    navigateToSeriesDetails: (String) -> Unit,
    navigateToSearch: () -> Unit,
    navigateToSettings: () -> Unit,
    mgmLogos: MgmLogos,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The cast throws if the context's activity is not a ComponentActivity. The view model is tied
    // to the activity, not to this composable, so its state lasts longer than one visit to the
    // screen.
    val activity = context.getActivity() as ComponentActivity
    val viewModel: MyListViewModel by activity.viewModel()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // The tabs are rebuilt on every recomposition. When showDownloads is false, only the my-list
    // title is left, so the pager has one page instead of two.
    val tabs = mutableListOf(MyListTabs.MY_LIST.title, MyListTabs.DOWNLOADS.title)
    if (!uiState.showDownloads) {
        tabs.removeIf {
            it == MyListTabs.DOWNLOADS.title
        }
    }
    val pagerState = rememberPagerState(pageCount = { tabs.size })
    val coroutineScope = rememberCoroutineScope()

    // Only ON_RESUME reaches the view model, so it hears each return to the foreground. Every
    // other lifecycle event is ignored.
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                viewModel.setAction(MyListAction.OnResumed)
            }

            else -> {}
        }
    }
    // Keyed on Unit, this runs once each time the screen enters composition. OnCreated gets null
    // when the intent or the extra is missing.
    LaunchedEffect(Unit) {
        viewModel.setAction(
            MyListAction.OnCreated(
                activity.intent?.let {
                    // The typed getSerializableExtra overload exists from API 33 on
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        it.getSerializableExtra(
                            "screenWithPayLoad",
                            SplashContract.ScreenWithPayLoad::class.java
                        )
                    } else {
                        // The safe cast gives null instead of throwing when the extra has another
                        // type.
                        it.getSerializableExtra("screenWithPayLoad") as? SplashContract.ScreenWithPayLoad<*>
                    }
                }?.screen
            )
        )
    }

    // This runs only once, so the slots keep the mgmLogos from the first composition. A later
    // mgmLogos value does not reach the bar.
    LaunchedEffect(Unit) {
        val topAppBarState =
            createTopAppBarState(
                mgmLogos,
                viewModel::setAction,
                navigateToSearch,
            )
        setTopAppBarState(topAppBarState)
    }

    HandleEffects(
        viewModel.effect
    ) {
        // The pager state and the composition scope are passed in so that ChangeTab effects can
        // move this screen's pager.
        handleEffects(it, pagerState, coroutineScope, activity, navigateToHome, navigateToSettings)
    }
    HandlePlayEffects(viewModel.playEffect, viewModel::setPlayAction)


    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        MyListScreenContent(
            myListTabs = tabs.toImmutableList(),
            pagerState = pagerState,
            coroutineScope = coroutineScope,
            navigateToHome = navigateToHome,
            navigateToMovieDetails = navigateToMovieDetails,
            navigateToSeriesDetails = navigateToSeriesDetails,
            setAction = viewModel::setAction,
        )
        // Collecting here inside the Box means PlayNoticeContent is drawn after the list content,
        // which puts it on top.
        val playState by viewModel.playState.collectAsStateWithLifecycle()
        PlayNoticeContent(playState = playState, setPlayAction = viewModel::setPlayAction)
    }
}

private fun handleEffects(
    effect: MyListEffect,
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    activity: ComponentActivity,
    navigateToHome: () -> Unit,
    navigateToSettings: () -> Unit,
) {
    when (effect) {
        is MyListEffect.NavigateToLanding -> {
            navigateToHome()
        }

        is MyListEffect.ChangeTab -> {
            // scrollToPage suspends, so it runs in the composition's scope, which is cancelled
            // when the screen leaves composition. It jumps straight to the page without animation.
            coroutineScope.launch {
                pagerState.scrollToPage(effect.position)
            }
        }

        is MyListEffect.NavigateToSettings -> {
            navigateToSettings()
        }

        is MyListEffect.NavigateToBrowser -> {
            // Uri.parse does not validate the url. The link opens only if some installed app
            // handles ACTION_VIEW for it.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(effect.url))
            try {
                activity.startActivity(browserIntent)
            } catch (e: ActivityNotFoundException) {
                // No installed app can open this link, so the tap does nothing.
            }

        }
    }
}

/**
 * The title slot shows the logos, and its callback sends MsoClicked carrying msoUrl. In the
 * actions slot, search navigates directly, while settings goes through the view model as
 * SettingsClicked.
 */
private fun createTopAppBarState(
    mgmLogos: MgmLogos,
    setAction: (MyListAction) -> Unit,
    navigateToSearch: () -> Unit,
) = TopAppBarState(
    {
        MainTopAppBarTitle(
            mgmLogos.logo,
            mgmLogos.msoLogo,
            mgmLogos.showMsoLogo,
            {
                setAction(MyListAction.MsoClicked(mgmLogos.msoUrl))
            }
        )
    },
    {
        MainTopAppBarActions(
            {
                navigateToSearch()
            },
            {
                setAction(MyListAction.SettingsClicked)
            })

    })
