/*
 * Hosts the Popcorn AI screen: the composable collects UI state from the view model, renders it,
 * and sends user actions and resume events back as actions. One-shot effects from the view model
 * go through handleEffects to the navigation callbacks, a Braze custom event or a short toast, all
 * using the host activity as context. The top app bar is set once, with a close icon that calls
 * navigateBack.
 */
package com.norrivan.presentation.ai.components

import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.braze.Braze
import com.norrivan.presentation.R
import com.norrivan.presentation.ai.PopcornAiViewModel
import com.norrivan.presentation.ai.PopcornContract.PopcornAction
import com.norrivan.presentation.ai.PopcornContract.PopcornEffect
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import org.koin.androidx.compose.koinViewModel

@Composable
fun PopcornScreen(
    setTopAppBarState: (TopAppBarState) -> Unit,
    navigateBack: () -> Unit,
    navigateToMovieDetails: (String) -> Unit,
    navigateToSeriesDetails: (String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: PopcornAiViewModel = koinViewModel()
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so state
    // updates pause while the screen is in the background.
    val state = viewModel.uiState.collectAsStateWithLifecycle().value
    // The activity is read here because handleEffects is not composable and cannot read
    // composition locals, yet Braze and Toast need a context.
    val activity = (LocalActivity.current as ComponentActivity)
    // Keyed on Unit, so the bar is set once when the screen enters composition; a later
    // navigateBack passed on recomposition is not picked up by the close icon.
    LaunchedEffect(Unit) {
        setTopAppBarState(
            createPopcornAiTopAppBar(navigateBack)
        )
    }
    // Only ON_RESUME is forwarded, so the view model hears of every return to the foreground,
    // including the first resume.
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> viewModel.setAction(PopcornAction.OnResume)
            else -> Unit
        }
    }
    PopcornScreenContent(
        state = state,
        setAction = viewModel::setAction,
        modifier = modifier
    )

    // Effects are handled as events as they arrive, so a navigation or toast fires once rather
    // than being replayed from state.
    HandleEffects(viewModel.effect) { effect ->
        handleEffects(
            effect = effect,
            navigateBack = navigateBack,
            navigateToMovieDetails = navigateToMovieDetails,
            navigateToSeriesDetails = navigateToSeriesDetails,
            activity = activity
        )
    }
}

private fun handleEffects(
    effect: PopcornEffect,
    navigateBack: () -> Unit,
    navigateToMovieDetails: (String) -> Unit,
    navigateToSeriesDetails: (String) -> Unit,
    activity: ComponentActivity
) {
    when (effect) {
        is PopcornEffect.NavigateBack -> navigateBack()
        is PopcornEffect.TriggerBrazeSurvey -> {
            //trigger braze survey
            Braze.getInstance(activity)
                .logCustomEvent(activity.getString(R.string.braze_event_display_AI_survey))
        }

        is PopcornEffect.NavigateToMovieDetails -> {
            navigateToMovieDetails(effect.movieId)
        }

        is PopcornEffect.NavigateToSeriesDetails -> {
            navigateToSeriesDetails(effect.seriesId)
        }

        is PopcornEffect.DisplayToast -> {
            Toast.makeText(activity, effect.toastMessage, Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * The navigation icon is hidden, so the close action on the right is the bar's way back.
 */
private fun createPopcornAiTopAppBar(onBack: () -> Unit): TopAppBarState = TopAppBarState(
    title = { Text(text = stringResource(R.string.popcorn_toolbar_title), color = Color.White) },
    actions = {
        Icon(
            painterResource(R.drawable.ic_close),
            "Close",
            Modifier
                .padding(end = 16.dp)
                .size(24.dp)
                .clip(CircleShape)
                .clickable(onClick = onBack),
            tint = Color.White
        )
    },
    shouldDisplayNavigationIcon = false,
)
