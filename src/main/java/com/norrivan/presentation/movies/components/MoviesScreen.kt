/*
 * Shows the movies screen by wiring an activity-scoped MoviesViewModel to MoviesScreenContent:
 * state is collected from uiState and passed down, and actions go back through setAction. One-off
 * effects arrive on a separate stream, where a details request launches MovieDetailsActivity, and
 * each resume sends OnResume.
 */
package com.norrivan.presentation.movies.components

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.details.movie.MovieDetailsActivity
import com.norrivan.presentation.movies.MoviesContract
import com.norrivan.presentation.movies.MoviesViewModel
import com.norrivan.presentationcommon.DetailsType
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import com.norrivan.presentationcommon.getActivity
import org.koin.androidx.viewmodel.ext.android.viewModelForClass

@Composable
fun MoviesScreen(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val activity = context.getActivity() as ComponentActivity
    // The view model is tied to the activity, not the composable, so it survives recomposition and
    // is shared with anything else in that activity that asks for the same class.
    val viewModel: MoviesViewModel = activity.viewModelForClass(MoviesViewModel::class).value

    fun handleEffect(effect: MoviesContract.MoviesEffect) {
        when (effect) {
            is MoviesContract.MoviesEffect.NavigateToDetails -> {
                val intent = Intent(activity, MovieDetailsActivity::class.java)
                intent.putExtra("id", effect.movieId)
                intent.putExtra("type", DetailsType.MOVIE)
                activity.startActivity(intent)
            }
        }
    }

    HandleEffects(effects = viewModel.effect, handleEffect = { handleEffect(it) })

    OnLifecycleEvent { _, event ->
        when (event) {
            // This runs on first display and again each time the screen returns to the foreground,
            // for example after coming back from the details activity.
            Lifecycle.Event.ON_RESUME -> viewModel.setAction(MoviesContract.MoviesAction.OnResume)
            else -> Unit
        }
    }

    // Collection pauses while the lifecycle is below STARTED, so no state is gathered in the
    // background.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    MoviesScreenContent(
        state = uiState.value,
        setAction = viewModel::setAction,
        modifier = modifier
    )
}
