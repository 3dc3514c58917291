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
import com.norrivan.presentation.main.Action
import com.norrivan.presentation.support.LayoutUtils

class SeriesDetailsActivity : ComponentActivity() {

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

        val action = when {
            // The typed lookup needs API 33, so older releases use the deprecated call with a safe
            // cast. A missing or mismatched action defaults to NAVIGATE.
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
        // Bundle.getInt returns 0 for an absent key. So this is "0" whenever extras exist without
        // a season, and null only when there are no extras at all.
        val seasonNumber = intent?.extras?.getInt(SEASON_NUMBER)
            ?.toString()
        // The episode extra is read as a string and passed on as the selected episode uid. Unlike
        // the id, an absent value stays null.
        val episodeNumber = intent?.extras?.getString(EPISODE_NUMBER)

        val seriesData = SeriesData(
            id = id,
            playlistId = playlistId,
            seasonNumber = seasonNumber,
            selectedEpisodeUid = episodeNumber,
            isPlay = action == Action.PLAY,
            isAddToQueue = action == Action.ADD_TO_QUEUE
        )

        setContent {
            EpixTheme {
                SeriesDetailsScreen(seriesData = seriesData)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        GlobalRumMonitor.get().startView(
            TrackView.SERIES_DETAILS.value, TrackView.SERIES_DETAILS.value
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalRumMonitor.get().stopView(TrackView.SERIES_DETAILS.value)
    }
}
