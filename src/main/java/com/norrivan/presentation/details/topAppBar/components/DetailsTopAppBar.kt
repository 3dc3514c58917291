/*
 * Connects DetailsTopAppBarViewModel, resolved by Koin unless passed in, to the stateless
 * DetailsTopAppBarContent. State flows down from the model, user actions go back through
 * setAction, and effects emitted by the model are handled here by launching external activities.
 */
package com.norrivan.presentation.details.topAppBar.components

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.details.topAppBar.DetailsTopAppBarContract
import com.norrivan.presentation.details.topAppBar.DetailsTopAppBarViewModel
import com.norrivan.presentationcommon.components.HandleEffects
import org.koin.androidx.compose.koinViewModel

@Composable
fun DetailsTopAppBar(
    mediaTitle: String,
    showBackButton: Boolean,
    modifier: Modifier = Modifier,
    model: DetailsTopAppBarViewModel = koinViewModel(),
) {
    // Collection follows the lifecycle, and each new state triggers a recomposition.
    val state by model.uiState.collectAsStateWithLifecycle()
    // Read during composition so the effect handler below can start activities with it.
    val context = LocalContext.current
    HandleEffects(model.effect) {
        handleEffect(it, context)
    }
    DetailsTopAppBarContent(
        state = state,
        setAction = { model.setAction(it) },
        mediaTitle = mediaTitle,
        showBackButton = showBackButton,
        modifier = modifier
    )
}

private fun handleEffect(
    effect: DetailsTopAppBarContract.DetailsTopAppBarEffect,
    context: Context
) {
    // NavigateToBrowser is the only effect type handled here.
    when (effect) {
        is DetailsTopAppBarContract.DetailsTopAppBarEffect.NavigateToBrowser -> try {
            // ACTION_VIEW lets the system choose an app for the URL. If none exists, the exception
            // is caught and the effect is dropped silently.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(effect.url))
            )
        } catch (e: ActivityNotFoundException) {
            // No app available to open the URL; nothing to navigate to.
        }
    }
}
