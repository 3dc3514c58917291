/*
 * Opens one movie's details screen from an intent. onCreate reads the id, the playlist id and an
 * action extra, and folds them into a MovieData whose flags tell the screen what to do on start.
 * It then composes MovieDetailsScreen below the shared top bar, with navigation callbacks and a
 * setter for the bar's state. onResume starts a Datadog RUM view keyed by TrackView.MOVIE_DETAILS,
 * and onDestroy stops it.
 */
package com.norrivan.presentation.details.movie

import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.datadog.android.rum.GlobalRumMonitor
import com.norrivan.domain.model.movie.MovieData
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.TrackView
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.compose.rememberNavController
import com.norrivan.presentation.main.topAppBar.components.MainTopAppBar
import com.norrivan.presentation.settings.components.TopAppBarState
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.presentation.components.utils.navigateToCollection
import com.norrivan.presentation.components.utils.navigateToDetails
import com.norrivan.presentation.components.utils.navigateToSearch
import com.norrivan.presentation.main.Action
import com.norrivan.presentation.main.topAppBar.TopAppBarViewModel
import com.norrivan.presentation.main.topAppBar.toMgmLogos
import org.koin.compose.viewmodel.koinViewModel
import com.norrivan.presentation.support.LayoutUtils
import com.norrivan.presentationcommon.DetailsType

class MovieDetailsActivity : ComponentActivity() {

    /**
     * These are intent extra keys, and callers must use these exact strings. ACTION must hold an
     * Action enum and TYPE a DetailsType enum, because both are read back as Serializable.
     */
    companion object {
        const val ID = "id"
        const val PLAYLIST_ID = "playlist_id"
        const val ACTION = "action"
        const val TYPE = "type"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutUtils.resetOrientation(this)

        // API 33 added the typed getSerializableExtra, so older releases use the untyped call.
        // There, the safe cast turns a value of another type into null. In both branches a missing
        // action falls back to NAVIGATE.
        val action = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                intent.getSerializableExtra(ACTION, Action::class.java) ?: Action.NAVIGATE
            }
            else -> {
                @Suppress("DEPRECATION") intent.getSerializableExtra(ACTION) as? Action
                    ?: Action.NAVIGATE
            }
        }
        val type = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                intent.getSerializableExtra(TYPE, DetailsType::class.java) ?: DetailsType.MOVIE
            }

            else -> {
                @Suppress("DEPRECATION") intent.getSerializableExtra(TYPE) as? DetailsType
                    ?: DetailsType.MOVIE
            }
        }
        // A missing key, or an intent with no extras, yields empty strings rather than null, so
        // MovieData always gets non-null ids.
        val id = intent?.extras?.getString(ID) ?: ""
        val playlistId = intent?.extras?.getString(PLAYLIST_ID) ?: ""
        // Only PLAY, PLAY_TRAILER and ADD_TO_MY_LIST set a flag. NAVIGATE leaves all three false.
        val movieData = MovieData(
            id, playlistId, action == Action.PLAY, action == Action.PLAY_TRAILER, action == Action.ADD_TO_MY_LIST
        )

        setContent {
            EpixTheme {
                // The screen hands its bar (title, actions) to its host; this activity is the host.
                val topAppBarState = remember { mutableStateOf(TopAppBarState()) }
                Column {
                MainTopAppBar(navController = rememberNavController(), topAppBarState = topAppBarState)
                MovieDetailsScreen(
                    movieData = movieData,
                    mgmLogos = koinViewModel<TopAppBarViewModel>().uiState.collectAsStateWithLifecycle().value.toMgmLogos(),
                    navigateToMovieDetails = { navigateToDetails(it, CollectionItemType.MOVIE, this@MovieDetailsActivity) },
                    navigateToSeriesDetails = { navigateToDetails(it, CollectionItemType.SERIES, this@MovieDetailsActivity) },
                    navigateToSearch = { navigateToSearch(it, this@MovieDetailsActivity) },
                    navigateToCollectionDetails = { navigateToCollection(it, this@MovieDetailsActivity) },
                    setTopAppBarState = { topAppBarState.value = it }
                )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume and uses one string as both view key and name. stopView in
        // onDestroy must pass the same key.
        GlobalRumMonitor.get().startView(
            TrackView.MOVIE_DETAILS.value, TrackView.MOVIE_DETAILS.value
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalRumMonitor.get().stopView(TrackView.MOVIE_DETAILS.value)
    }
}
