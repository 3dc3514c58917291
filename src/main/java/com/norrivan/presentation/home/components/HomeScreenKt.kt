/*
 * Runs the home screen. It gets a HomeViewModel from Koin, scoped to the host activity, and
 * collects its UI and play state in a lifecycle-aware way. It forwards lifecycle events to the
 * view model as actions. Navigation effects from the view model become activity launches, while
 * play effects and the play notice overlay are handed to shared components. On create,
 * checkForDeeplink reads a serialized payload from the launching intent and sends PlayExtras only
 * for the extras screen.
 */
package com.norrivan.presentation.home.components

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.collection.CollectionActivity
import com.norrivan.presentation.components.HandlePlayEffects
import com.norrivan.presentation.components.PlayNoticeContent
import com.norrivan.presentation.details.movie.MovieDetailsActivity
import com.norrivan.presentation.details.series.SeriesDetailsActivity
import com.norrivan.presentation.home.HomeContract
import com.norrivan.presentation.home.HomeViewModel
import com.norrivan.presentation.main.Action
import com.norrivan.presentation.splash.SplashContract
import com.norrivan.presentation.startup.StartupActivity
import com.norrivan.presentationcommon.builders.PlayContract
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import com.norrivan.presentationcommon.getActivity
import org.koin.androidx.viewmodel.ext.android.viewModelForClass
import tv.belsario.api.BelsarioContext

@Composable
fun HomeScreen(
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The unchecked cast throws if the resolved activity is null or not a ComponentActivity.
    val activity = getActivity(context) as ComponentActivity
    // Because the view model is scoped to the activity rather than the composable, every screen in
    // the same activity shares one instance.
    val viewModel: HomeViewModel by activity.viewModelForClass(
        HomeViewModel::class
    )
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val playUiState by viewModel.playState.collectAsStateWithLifecycle()

    OnLifecycleEvent { _, event ->
        when (event) {
            // The deep link is read only on the create event; resume, pause and destroy pass
            // through unchanged as actions.
            Lifecycle.Event.ON_CREATE -> checkForDeeplink(activity, viewModel::setAction)
            Lifecycle.Event.ON_RESUME -> viewModel.setAction(HomeContract.HomeAction.OnResume)
            Lifecycle.Event.ON_PAUSE -> viewModel.setAction(HomeContract.HomeAction.OnPause)
            Lifecycle.Event.ON_DESTROY -> viewModel.setAction(HomeContract.HomeAction.OnDestroy)
            else -> Unit
        }
    }

    // Show the Belsario cast help shortly after the screen appears
    LaunchedEffect(Unit) {
        // The callback is posted to the main looper rather than run in the effect's coroutine, so
        // it fires after 1000 ms even if the screen has left composition.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                BelsarioContext.getInstance().smartHelp(activity)
            },
            1000
        )
    }

    HandleEffects(viewModel.effect) { effect ->
        when (effect) {
            is HomeContract.HomeEffect.NavigateToMovieDetails -> {
                val intent = Intent(context, MovieDetailsActivity::class.java)
                intent.putExtra("id", effect.id)
                intent.putExtra("playlist_id", effect.playlistId)
                // The "action" extra is set only when playOnInit is true; otherwise the intent
                // carries no "action" extra at all.
                if (effect.playOnInit) intent.putExtra("action", Action.PLAY)
                context.startActivity(intent)
            }

            is HomeContract.HomeEffect.NavigateToSeriesDetails -> {
                val intent = Intent(context, SeriesDetailsActivity::class.java)
                intent.putExtra("id", effect.id)
                intent.putExtra("playlist_id", effect.playlistId)
                if (effect.playOnInit) intent.putExtra("action", Action.PLAY)
                context.startActivity(intent)
            }

            is HomeContract.HomeEffect.NavigateToCollectionActivity -> {
                val intent = Intent(context, CollectionActivity::class.java)
                intent.putExtra("id", effect.id)
                context.startActivity(intent)
            }

            is HomeContract.HomeEffect.NavigateToStartup -> {
                val intent = Intent(context, StartupActivity::class.java)
                intent.putExtra("open_choose_plan_screen", true)
                context.startActivity(intent)
            }

            is HomeContract.HomeEffect.NavigateToBrowser -> {
                // The parsed URL opens in whichever installed app handles the standard view
                // action.
                context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(effect.url)))
            }
        }
    }

    HandlePlayEffects(viewModel.playEffect, viewModel::setPlayAction)

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        HomeScreenContent(state = uiState, setAction = viewModel::setAction)
        // The notice is drawn after the content inside the same Box, so it layers above it.
        PlayNoticeContent(
            playState = playUiState,
            setPlayAction = viewModel::setPlayAction
        )
    }

    // The menu is composed only while the state flag is true, so closing it through the action
    // removes it from composition.
    if (uiState.showContentSlideUpMenu) {
        HomeSlideUpMenu(
            slideUpMenuData = uiState.slideUpMenuData,
            onMenuOptionSelected = { viewModel.setAction(HomeContract.HomeAction.OnSlideUpMenuOptionClicked(it)) },
            onClose = { viewModel.setAction(HomeContract.HomeAction.CloseSlideUpMenu) })
    }
}

private fun checkForDeeplink(activity: Activity?, setAction: (HomeContract.HomeAction) -> Unit) {
    activity?.let {
        // From Android 13 the typed overload is used; earlier versions use the untyped call, and
        // the safe cast turns a value of the wrong type into null.
        val screenWithPayLoad = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            it.intent.getSerializableExtra(
                "screenWithPayLoad",
                SplashContract.ScreenWithPayLoad::class.java
            )
        } else {
            it.intent.getSerializableExtra("screenWithPayLoad") as? SplashContract.ScreenWithPayLoad
        }

        // A missing payload or any screen other than EXTRA sends nothing, and a payload that is
        // not a String reaches PlayExtras as null.
        if (screenWithPayLoad?.screen == SplashContract.DeepLinkScreen.EXTRA) {
            setAction(HomeContract.HomeAction.PlayExtras(screenWithPayLoad.payload as? String))
        }
    }
}
