/*
 * Shows a collection's details by tying a Koin view model, created with the collection id, to the
 * content composable and the host's top app bar. State flows from the view model into the content
 * and into a bar built from the state's title. User actions go back through setAction. One-off
 * effects from the view model are sent to the navigation callbacks, a trailer player activity or
 * an external browser.
 */
package com.norrivan.presentation.collection.components

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.presentation.collection.CollectionDetailsContract.CollectionDetailsEffect
import com.norrivan.presentation.collection.CollectionDetailsContract.CollectionDetailsState
import com.norrivan.presentation.collection.CollectionDetailsViewModel
import com.norrivan.presentation.player.TrailerPlayerActivityArgs
import com.norrivan.presentation.player.toPlayContent
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.getActivity
import com.norrivan.presentationcommon.theme.accent2
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun CollectionDetailsScreen(
    collectionId: String,
    navigateToMovieDetails: (movieId: String) -> Unit,
    navigateToSeriesDetails: (seriesId: String) -> Unit,
    navigateToCollectionDetails: (collectionId: String) -> Unit,
    setTopAppBarState: (state: TopAppBarState) -> Unit,
    modifier: Modifier = Modifier,
    setTopAppBarTitle: (title: String) -> Unit = {}
) {
    val context = LocalContext.current
    // The screen must be hosted in a ComponentActivity, because the `as` cast throws
    // ClassCastException for any other result.
    val activity = context.getActivity() as ComponentActivity

    // The collection id is passed as a Koin parameter, so the view model's factory receives the id
    // of the collection to load.
    val viewModel: CollectionDetailsViewModel = koinViewModel(
        parameters = { parametersOf(collectionId) }
    )
    // The flow is collected only while the lifecycle is at least STARTED, so off-screen updates do
    // not recompose.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on the whole state, so the bar is rebuilt and pushed to the host on each change, for
    // example when the title arrives after loading.
    LaunchedEffect(state) {
        setTopAppBarState(state.createDetailsTopAppBarState())
    }

    CollectionDetailsScreenContent(
        setAction = viewModel::setAction,
        state = state,
        setTopAppBarTitle = setTopAppBarTitle,
        modifier = modifier,
    )

    // Each effect the view model emits is routed to handleEffect along with the context, activity
    // and navigation callbacks captured above.
    HandleEffects(viewModel.effect) { effect ->
        handleEffect(
            effect = effect,
            context = context,
            activity = activity,
            navigateToCollectionDetails = navigateToCollectionDetails,
            navigateToMovieDetails = navigateToMovieDetails,
            navigateToSeriesDetails = navigateToSeriesDetails,
        )
    }
}

private fun handleEffect(
    effect: CollectionDetailsEffect,
    context: Context,
    activity: ComponentActivity,
    navigateToCollectionDetails: (collectionId: String) -> Unit,
    navigateToMovieDetails: (movieId: String) -> Unit,
    navigateToSeriesDetails: (seriesId: String) -> Unit
) {
    when (effect) {
        is CollectionDetailsEffect.NavigateToCollectionItemDetails -> {
            val collectionItem = effect.collectionItem

            // Collection, movie and series items each map to their own navigation callback, and
            // any other type is ignored.
            when (collectionItem.type) {
                CollectionItemType.COLLECTION -> {
                    navigateToCollectionDetails(collectionItem.id)
                }

                CollectionItemType.MOVIE -> {
                    navigateToMovieDetails(collectionItem.id)
                }

                CollectionItemType.SERIES -> {
                    navigateToSeriesDetails(collectionItem.id)
                }

                CollectionItemType.VIDEO -> {
                    // Video items open the trailer player activity with the item converted to
                    // playable content.
                    TrailerPlayerActivityArgs(collectionItem.toPlayContent()).launch(context)
                }

                else -> {
                    // Do nothing
                }
            }
        }

        is CollectionDetailsEffect.NavigateToBrowser -> {
            // An ACTION_VIEW intent lets any installed app that handles the URL open it. If none
            // can, the exception is swallowed and the screen stays as it is.
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(effect.url)))
            } catch (e: ActivityNotFoundException) {
                // No app available to open the URL; nothing to navigate to.
            }
        }
    }
}

/**
 * Builds the bar from a title slot, a navigation slot and a flag set to true.
 */
private fun CollectionDetailsState.createDetailsTopAppBarState(): TopAppBarState {
    return TopAppBarState(
        {
            // The title is kept to one line and cut with an ellipsis when it is too long.
            Text(
                text = title,
                color = accent2,
                style = MaterialTheme.typography.bodyMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        },
        {
            // The back button casts the composition's context to Activity and finishes it, which
            // closes the whole activity.
            val context = LocalContext.current
            IconButton(
                onClick = {
                    (context as Activity).finish()
                },
            ) {
                // With a null content description, screen readers announce no label for this icon.
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = null,
                )
            }
        },
        true,
    )
}
