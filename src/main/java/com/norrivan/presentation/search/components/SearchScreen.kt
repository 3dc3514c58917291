/*
 * Hosts the search screen. It gets a SearchViewModel from Koin and collects its UI and play state
 * with lifecycle awareness. It draws the results, a play notice and an optional hard-press menu
 * inside one Box. User input goes back to the view model as SearchActions through setAction, and
 * one-off SearchEffects are routed to the caller's navigation lambdas. Lifecycle events seed the
 * initial search term on create and notify the view model on resume, and the top app bar is
 * rebuilt whenever the search text changes.
 */
package com.norrivan.presentation.search.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.presentation.components.HandlePlayEffects
import com.norrivan.presentation.components.PlayNoticeContent
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.hardPress.components.HardPressScreen
import com.norrivan.presentation.search.SearchContract
import com.norrivan.presentation.search.SearchViewModel
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentationcommon.builders.PlayContract
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SearchScreen(
    setTopAppBarState: (TopAppBarState) -> Unit,
    navigateToMovieDetails: (String) -> Unit,
    navigateToSeriesDetails: (String) -> Unit,
    navigateBack: () -> Unit,
    modifier: Modifier = Modifier,
    searchTerm: String = "",
) {
    TrackScreen(TrackView.SEARCH.value)
    val viewModel: SearchViewModel = koinViewModel<SearchViewModel>()
    // With default arguments, collection runs only while the lifecycle is at least STARTED, so
    // state is not gathered while the screen is in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val playState by viewModel.playState.collectAsStateWithLifecycle()

    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // The incoming searchTerm is sent only when the state holds no text yet, so text
                // the view model already has is not overwritten. When both are empty, an empty
                // NewSearchText is still sent.
                if (uiState.searchText.isEmpty()) {
                    viewModel.setAction(SearchContract.SearchAction.NewSearchText(searchTerm))
                }
            }

            Lifecycle.Event.ON_RESUME -> {
                viewModel.setAction(SearchContract.SearchAction.OnResume)
            }

            else -> {}
        }
    }

    // Keyed on searchText because the toolbar captures the text it was built with. Other state
    // changes do not re-send the bar state.
    LaunchedEffect(uiState.searchText) {
        setTopAppBarState(createTopAppBarState(uiState, viewModel::setAction))
    }

    HandleEffects(viewModel.effect) {
        handleEffects(
            effect = it,
            navigateToMovieDetails = navigateToMovieDetails,
            navigateToSeriesDetails = navigateToSeriesDetails,
            navigateBack = navigateBack,
        )
    }

    // Play effects come from their own stream, separate from search effects, and their resulting
    // actions go to setPlayAction rather than setAction.
    HandlePlayEffects(viewModel.playEffect, viewModel::setPlayAction)

    Box(modifier = modifier) {
        SearchScreenContent(
            state = uiState,
            setAction = viewModel::setAction,
        )
        // The notice is placed after the content in the Box, so it draws on top of the search
        // results.
        PlayNoticeContent(playState, viewModel::setPlayAction)

        // The menu is composed only while the flag is set. Dismissing it sends CloseHardPressMenu,
        // and a chosen option is forwarded with its action type.
        if (uiState.showHardPressMenu) {
            HardPressScreen(
                hardPressMenuData = uiState.hardPressMenuData,
                onHardPressMenuActionClicked = {
                    viewModel.setAction(
                        SearchContract.SearchAction.HardPressMenuOptionClicked(
                            actionType = it,
                        ),
                    )
                },
                onDismiss = { viewModel.setAction(SearchContract.SearchAction.CloseHardPressMenu) },
            )
        }
    }
}

private fun handleEffects(
    effect: SearchContract.SearchEffect,
    navigateToMovieDetails: (String) -> Unit,
    navigateToSeriesDetails: (String) -> Unit,
    navigateBack: () -> Unit,
) {
    when (effect) {
        is SearchContract.SearchEffect.CloseSearchActivity -> navigateBack()

        is SearchContract.SearchEffect.NavigateToDetails -> {
            // Unlike the movie and series effects below, the destination here depends on the
            // item's type.
            navigateToDetails(
                id = effect.id,
                type = effect.type,
                navigateToMovieDetails = navigateToMovieDetails,
                navigateToSeriesDetails = navigateToSeriesDetails,
            )
        }

        is SearchContract.SearchEffect.NavigateToMovieDetails -> {
            navigateToMovieDetails(effect.id)
        }

        is SearchContract.SearchEffect.NavigateToSeriesDetails -> {
            navigateToSeriesDetails(effect.id)
        }

        is SearchContract.SearchEffect.NavigateToCollectionDetails -> {}
    }
}

private fun navigateToDetails(
    id: String,
    type: CollectionItemType? = null,
    navigateToMovieDetails: (String) -> Unit,
    navigateToSeriesDetails: (String) -> Unit,
) {
    // A null type, or any type other than MOVIE or SERIES, leads to no navigation.
    when (type) {
        CollectionItemType.MOVIE -> navigateToMovieDetails(id)
        CollectionItemType.SERIES -> navigateToSeriesDetails(id)
        else -> Unit
    }
}

/**
 * Builds the bar with a toolbar bound to the search text at call time, which is why the caller
 * rebuilds it on each text change. The navigation icon is always shown.
 */
private fun createTopAppBarState(
    state: SearchContract.SearchState,
    setAction: (SearchContract.SearchAction) -> Unit,
) =
    TopAppBarState(
        title = { SearchToolbar(state.searchText, setAction) },
        shouldDisplayNavigationIcon = true,
    )
