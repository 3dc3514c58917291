package com.norrivan.presentation.details.movie

import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.datadog.android.rum.GlobalRumMonitor
import com.norrivan.domain.model.movie.MovieData
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.main.Action
import com.norrivan.presentation.support.LayoutUtils
import com.norrivan.presentationcommon.DetailsType

class MovieDetailsActivity : ComponentActivity() {

    companion object {
        const val ID = "id"
        const val PLAYLIST_ID = "playlist_id"
        const val ACTION = "action"
        const val TYPE = "type"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutUtils.resetOrientation(this)

        val action = when {
            // The typed getSerializableExtra overload exists only from API 33, so older releases
            // use the deprecated untyped call with a safe cast. In both branches a missing or
            // mismatched extra falls back to NAVIGATE.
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
        // A missing extra gives an empty string for the id and the playlist id, never null.
        val id = intent?.extras?.getString(ID) ?: ""
        val playlistId = intent?.extras?.getString(PLAYLIST_ID) ?: ""
        // Only PLAY and ADD_TO_QUEUE set a flag. NAVIGATE leaves both false.
        val movieData =
            MovieData(id, playlistId, action == Action.PLAY, action == Action.ADD_TO_QUEUE)

        setContent {
            EpixTheme {
                MovieDetailsScreen(
                    movieData = movieData, type = type
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, but the view is stopped only in onDestroy.
        GlobalRumMonitor.get().startView(
            TrackView.MOVIE_DETAILS.value, TrackView.MOVIE_DETAILS.value
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalRumMonitor.get().stopView(TrackView.MOVIE_DETAILS.value)
    }
}
