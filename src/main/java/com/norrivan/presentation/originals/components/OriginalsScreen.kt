/*
 * Runs the Originals screen by taking the activity-scoped OriginalsViewModel, sending it an
 * OnResume action on each lifecycle resume, and turning its NavigateToDetails effects into
 * activity launches. Series open SeriesDetailsActivity, while movies and episodes both open
 * MovieDetailsActivity and differ only by the "type" extra. The view model's UI state is collected
 * with lifecycle awareness and passed with its setAction callback to OriginalsScreenContent.
 */
package com.norrivan.presentation.originals.components

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.presentation.details.movie.MovieDetailsActivity
import com.norrivan.presentation.details.series.SeriesDetailsActivity
import com.norrivan.presentation.originals.OriginalsContract
import com.norrivan.presentation.originals.OriginalsViewModel
import com.norrivan.presentationcommon.DetailsType
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.getActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.koin.androidx.viewmodel.ext.android.viewModelForClass
import org.koin.java.KoinJavaComponent

@Composable
internal fun OriginalsScreen(modifier: Modifier = Modifier) {
    // The cast throws if the context's activity is not a ComponentActivity, and the view model
    // comes from that activity's store, so it is shared with anything else there that resolves
    // OriginalsViewModel.
    val activity = LocalContext.current.getActivity() as ComponentActivity
    val viewModel = activity.viewModelForClass(OriginalsViewModel::class).value

    OnLifecycleEvent { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            // Because this fires on every resume, coming back from a details activity sends
            // OnResume again.
            viewModel.setAction(OriginalsContract.OriginalsAction.OnResume)
        }
    }

    com.norrivan.presentationcommon.components.HandleEffects { effect ->
        val logger: DatadogLogger by KoinJavaComponent.inject(DatadogLogger::class.java)
        when (effect) {
            is OriginalsContract.OriginalsEffect.NavigateToDetails -> {
                when (effect.type) {
                    CollectionItemType.SERIES -> {
                        activity.startActivity(
                            Intent(
                                activity,
                                SeriesDetailsActivity::class.java
                            ).apply {
                                // Series details get only the id, with no type extra, unlike the
                                // movie and episode branches.
                                putExtra("id", effect.id)
                            }
                        )
                    }

                    CollectionItemType.MOVIE -> {
                        activity.startActivity(
                            Intent(
                                activity,
                                MovieDetailsActivity::class.java
                            ).apply {
                                putExtra("id", effect.id)
                                putExtra("type", DetailsType.MOVIE)
                            }
                        )
                    }

                    CollectionItemType.EPISODE -> {
                        activity.startActivity(
                            Intent(
                                activity,
                                MovieDetailsActivity::class.java
                            ).apply {
                                putExtra("id", effect.id)
                                // Episodes reuse the movie details activity, and this type extra
                                // is the only difference from the movie branch.
                                putExtra("type", DetailsType.EPISODE)
                            }
                        )
                    }

                    else -> {
                        // Any other item type opens nothing. The type and id go into the
                        // exception, which is recorded in Crashlytics and logged as a warning.
                        val exception = UnsupportedOperationException(
                            "Don't know how to handle this type of collection item ${effect.type} with the id ${effect.id}"
                        )

                        FirebaseCrashlytics.getInstance().recordException(exception)
                        logger.logWarn(throwable = exception)
                    }
                }
            }
        }
    }

    // With the default minimum state of STARTED, collection pauses while the screen is stopped and
    // resumes with the latest state.
    val currentState by viewModel.uiState.collectAsStateWithLifecycle()
    OriginalsScreenContent(
        state = currentState,
        setAction = viewModel::setAction,
        modifier = modifier
    )
}
