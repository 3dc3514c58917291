/*
 * Opens one series' details screen from an intent. The action, the ids, and the season and episode
 * extras become a SeriesData that tells the screen where to start and whether to play, play a
 * trailer or queue on init. That data goes to SeriesDetailsScreen below the shared top bar, and
 * the screen replaces the bar's state through setTopAppBarState. A Datadog RUM view keyed by
 * TrackView.SERIES_DETAILS is started in onResume and stopped in onDestroy.
 */
package com.norrivan.presentation.details.series

import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.datadog.android.rum.GlobalRumMonitor
import com.norrivan.domain.model.series.SeriesData
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.details.series.components.SeriesDetailsScreen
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

class SeriesDetailsActivity : ComponentActivity() {

    /**
     * These keys are read from the intent. SEASON_NUMBER must hold an Int and EPISODE_NUMBER a
     * String, because onCreate reads them with getInt and getString.
     */
    companion object {
        const val ID = "id"
        const val PLAYLIST_ID = "playlist_id"
        const val ACTION = "action"
        const val SEASON_NUMBER = "season"
        const val EPISODE_NUMBER = "episode"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutUtils.resetOrientation(this)

        // API 33 and later use the typed lookup. Older releases use the untyped call with a safe
        // cast, so a value of the wrong type becomes null there. In both branches a missing action
        // falls back to NAVIGATE.
        val action = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                intent.getSerializableExtra(ACTION, Action::class.java) ?: Action.NAVIGATE
            }
            else -> {
                @Suppress("DEPRECATION") intent.getSerializableExtra(ACTION) as? Action
                    ?: Action.NAVIGATE
            }
        }

        val id = intent?.extras?.getString(ID) ?: ""
        val playlistId = intent?.extras?.getString(PLAYLIST_ID) ?: ""
        // Bundle.getInt returns 0 for a missing key. So if extras exist but carry no season, the
        // value is "0". It is null only when the intent has no extras at all. For example, season
        // 3 becomes "3".
        val seasonNumber = intent?.extras?.getInt(SEASON_NUMBER)
            ?.toString()
        // The episode extra is read as a string and passed on as the episode number. Unlike
        // the id, an absent value stays null.
        val episodeNumber = intent?.extras?.getString(EPISODE_NUMBER)

        // Each flag is true for exactly one Action value. NAVIGATE sets none of them, so the
        // screen starts without playing, showing a trailer or queueing.
        val seriesData = SeriesData(
            id = id,
            playlistId = playlistId,
            seasonNumber = seasonNumber,
            episodeNumber = episodeNumber,
            shouldPlayContentOnInit = action == Action.PLAY,
            shouldPlayTrailerOnInit = action == Action.PLAY_TRAILER,
            shouldAddToQueue = action == Action.ADD_TO_MY_LIST
        )

        setContent {
            EpixTheme {
                // The screen hands its bar (title, actions) to its host; this activity is the host.
                val topAppBarState = remember { mutableStateOf(TopAppBarState()) }
                Column {
                MainTopAppBar(navController = rememberNavController(), topAppBarState = topAppBarState)
                SeriesDetailsScreen(
                    seriesData = seriesData,
                    mgmLogos = koinViewModel<TopAppBarViewModel>().uiState.collectAsStateWithLifecycle().value.toMgmLogos(),
                    navigateToHome = { finish() },
                    navigateToMovieDetails = { navigateToDetails(it, CollectionItemType.MOVIE, this@SeriesDetailsActivity) },
                    navigateToSeriesDetails = { navigateToDetails(it, CollectionItemType.SERIES, this@SeriesDetailsActivity) },
                    navigateToSearch = { navigateToSearch(it, this@SeriesDetailsActivity) },
                    navigateToCollectionDetails = { navigateToCollection(it, this@SeriesDetailsActivity) },
                    setTopAppBarState = { topAppBarState.value = it }
                )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, with one string as both view key and name. The key must match
        // the one stopView passes in onDestroy.
        GlobalRumMonitor.get().startView(
            TrackView.SERIES_DETAILS.value, TrackView.SERIES_DETAILS.value
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalRumMonitor.get().stopView(TrackView.SERIES_DETAILS.value)
    }
}
