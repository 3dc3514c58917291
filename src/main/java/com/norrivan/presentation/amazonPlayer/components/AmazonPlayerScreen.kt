/*
 * Hosts the Amazon player screen in Compose: it gets a view model built with the play content,
 * renders its state, and turns each one-shot effect from the view model into an action on the host
 * activity. Every effect branch ends by finishing the activity. Before that, a branch may log a
 * Braze event, show an error toast, post a result to PlayerResultHandler or
 * PlayerKickOutResultHandler on an IO coroutine, or start another activity. LoadNewContent chooses
 * the next player: the Amazon player activity again, or the trailer, live TV or movie player.
 */
package com.norrivan.presentation.amazonPlayer.components

import android.content.Intent
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.braze.Braze
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayContentType
import com.norrivan.domain.playFlowActions.shouldUseAmazonPlayer
import com.norrivan.presentation.R
import com.norrivan.presentation.amazonPlayer.AmazonPlayerActivity
import com.norrivan.presentation.amazonPlayer.AmazonPlayerContract
import com.norrivan.presentation.amazonPlayer.AmazonPlayerViewModel
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.main.MainActivity
import com.norrivan.presentation.player.LiveTVPlayerActivityArgs
import com.norrivan.presentation.player.MoviePlayerActivityArgs
import com.norrivan.presentation.player.TrailerPlayerActivityArgs
import com.norrivan.presentationcommon.PlayerKickOutResultHandler
import com.norrivan.presentationcommon.PlayerResultHandler
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.components.HandleEffects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import java.io.Serializable

@Composable
fun AmazonPlayerScreen(
    playContent: PlayContent,
    viewModel: AmazonPlayerViewModel = koinViewModel { parametersOf(playContent) }
) {
    // The cast throws if the screen is not hosted in a ComponentActivity, including when no
    // activity is present.
    val activity = LocalActivity.current as ComponentActivity
    // Collection pauses while the lifecycle is below STARTED; each new state causes recomposition.
    val state = viewModel.uiState.collectAsStateWithLifecycle().value

    TrackScreen(TrackView.AMAZON_PLAYER.value)

    AmazonPlayerScreenContent(
        state = state,
        setAction = viewModel::setAction
    )

    // Effects get the type of the content this screen was opened with, not the content carried by
    // a LoadNewContent effect.
    HandleEffects(effects = viewModel.effect) { effect ->
        handleEffect(effect, activity, playContent.type)
    }
}

private fun handleEffect(
    effect: AmazonPlayerContract.AmazonPlayerEffect,
    activity: ComponentActivity,
    playContentType: PlayContentType
) {
    when (effect) {
        is AmazonPlayerContract.AmazonPlayerEffect.ClosePlayer -> {
            // The Braze event uses the original content's type, so closing a trailer logs nothing.
            logBrazeEvent(activity, playContentType)
            activity.finish()
        }

        is AmazonPlayerContract.AmazonPlayerEffect.ClosePlayerWithGeneralError -> {
            // The application context is used so the toast is not bound to the activity that
            // finishes right after.
            Toast.makeText(
                activity.applicationContext,
                com.norrivan.presentationcommon.R.string.general_error_message,
                Toast.LENGTH_LONG
            ).show()
            activity.finish()
        }

        is AmazonPlayerContract.AmazonPlayerEffect.LoadNewContent -> {
            // A result is posted only when a recommended item exists. The fresh IO scope is not
            // tied to the activity, so posting can complete after finish().
            effect.recommendedItem?.let { item ->
                runCoroutine(
                    CoroutineScope(Dispatchers.IO),
                    {
                        PlayerResultHandler.postResult(Pair(item.id, item.type))
                    },
                    {}
                )
            }

            // Content that still qualifies for the Amazon player relaunches this activity with the
            // content under the "play_content" extra. The return skips the other player launchers.
            if (effect.playContent.shouldUseAmazonPlayer()) {
                val intent = Intent(activity, AmazonPlayerActivity::class.java)
                intent.putExtra("play_content", effect.playContent as Serializable)
                activity.startActivity(intent)
                activity.finish()
                return
            }

            // Trailer is checked before isLive, so a trailer marked live still opens the trailer
            // player.
            if (effect.playContent.type == PlayContentType.TRAILER) {
                TrailerPlayerActivityArgs(effect.playContent).launch(activity)
            } else {
                if (effect.playContent.isLive) {
                    LiveTVPlayerActivityArgs(effect.playContent).launch(activity)
                } else {
                    MoviePlayerActivityArgs(effect.playContent).launch(activity)
                }
            }

            activity.finish()
        }

        is AmazonPlayerContract.AmazonPlayerEffect.NavigateToLogin -> {
            val resultIntent = Intent(activity, MainActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP removes activities above an existing MainActivity and
            // hands it this intent rather than creating a new instance. The extras ask it to open
            // startup at the login entry point.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            resultIntent.putExtra("navigate_to_startup", true)
            resultIntent.putExtra("startup_entry_point", "LOGIN")
            activity.startActivity(resultIntent)
            activity.finish()
        }

        is AmazonPlayerContract.AmazonPlayerEffect.NavigateToChoosePlan -> {
            // Same routing as the login case; only the startup entry point differs.
            val resultIntent = Intent(activity, MainActivity::class.java)
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            resultIntent.putExtra("navigate_to_startup", true)
            resultIntent.putExtra("startup_entry_point", "CHOOSE_PLAN")
            activity.startActivity(resultIntent)
            activity.finish()
        }

        is AmazonPlayerContract.AmazonPlayerEffect.NavigateToRecommendedItemDetails -> {
            // This screen does not open the details itself; it posts the item's id and type to the
            // result handler and closes.
            runCoroutine(
                CoroutineScope(Dispatchers.IO),
                {
                    PlayerResultHandler.postResult(Pair(effect.id, effect.type))
                },
                {}
            )

            activity.finish()
        }

        is AmazonPlayerContract.AmazonPlayerEffect.KickOut -> {
            // Kick-out messages go to a separate handler from playback results.
            runCoroutine(
                CoroutineScope(Dispatchers.IO),
                {
                    PlayerKickOutResultHandler.postResult(effect.message)
                },
                {}
            )

            activity.finish()
        }
    }
}

/**
 * Only MOVIE and EPISODE log an event, each with its own string resource as the event name.
 */
private fun logBrazeEvent(activity: ComponentActivity, playContentType: PlayContentType) {
    when (playContentType) {
        PlayContentType.MOVIE -> Braze.getInstance(activity)
            .logCustomEvent(activity.getString(R.string.braze_event_push_primer_watched_movie))

        PlayContentType.EPISODE -> Braze.getInstance(activity)
            .logCustomEvent(activity.getString(R.string.braze_event_push_primer_watched_episode))

        else -> {}
    }
}
