/*
 * Turns a flow of play effects into Android navigation from a composable: each effect launches a
 * player, opens the startup screen for a result, opens a URL or calls back to the caller. Login
 * and offer requests share one result launcher, whose callback sends PlayAfterLogin back through
 * setPlayAction only when the returned intent reports a login. Separately, notice results from
 * PlayerShowNoticeResultHandler become play actions, but only while the lifecycle is resumed.
 */
package com.norrivan.presentation.components

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.norrivan.domain.playFlowActions.PlayContentType
import com.norrivan.presentation.core.SmartPlayAdapter
import com.norrivan.presentation.player.TrailerPlayerActivityArgs
import com.norrivan.presentation.startup.StartupActivity
import com.norrivan.presentationcommon.PlayerShowNoticeResultHandler
import com.norrivan.presentationcommon.builders.PlayContract
import com.norrivan.presentationcommon.components.HandleEffects
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import org.koin.compose.currentKoinScope

/**
 * Handles play-related effects (navigation to player, login, offers, browser, home) using the current
 * activity as a ComponentActivity.
 * Also collects PlayerShowNoticeResultHandler results internally and dispatches them through setPlayAction.
 * Caller only provides effects flow and setPlayAction for dispatching actions.
 */
@Composable
fun HandlePlayEffects(
    effects: Flow<PlayContract.PlayEffect>,
    setPlayAction: (PlayContract.PlayAction) -> Unit,
    navigateToHome: () -> Unit = {},
) {
    val koinScope = currentKoinScope()
    // Keyed on the Koin scope, so the adapter is looked up once per scope rather than on every
    // recomposition.
    val smartPlayAdapter = remember(koinScope) { koinScope.get<SmartPlayAdapter>() }
    // Fails at runtime if there is no current activity or it is not a ComponentActivity, so this
    // composable must be hosted by one.
    val activity = LocalActivity.current as ComponentActivity
    val lifecycleOwner = LocalLifecycleOwner.current

    val startupActivityLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = remember(setPlayAction) {{ result: ActivityResult ->
            val userLoginSuccessfully = result.data?.getBooleanExtra(
                "user_logged_in", false
            ) ?: false
            // A missing result intent or a missing extra counts as false, so a cancelled startup
            // flow dispatches nothing.
            if (userLoginSuccessfully) {
                setPlayAction(PlayContract.PlayAction.PlayAfterLogin)
            }
        }},
    )

    // The handler is rebuilt whenever any key changes, so effects always use the current activity,
    // adapter, launcher and home callback.
    HandleEffects(effects, remember(
        activity, smartPlayAdapter, startupActivityLauncher, navigateToHome
    ) {{ effect: PlayContract.PlayEffect ->
        when (effect) {
            is PlayContract.PlayEffect.NavigateToPlayer -> {
                // Trailers go to the dedicated trailer player. Every other content type goes
                // through the smart play adapter.
                if (effect.playContent.type == PlayContentType.TRAILER) TrailerPlayerActivityArgs(effect.playContent).launch(activity)
                else smartPlayAdapter.invokeSmartPlay(activity, effect.playContent)
            }
            is PlayContract.PlayEffect.NavigateToLogin -> {
                val intent =
                    Intent(activity, StartupActivity::class.java).apply {
                        putExtra(
                            "open_login_screen_first", true
                        )
                    }
                // Login and offers share this launcher, so finishing either flow with the login
                // flag set resumes playback.
                startupActivityLauncher.launch(intent)
            }
            is PlayContract.PlayEffect.NavigateToOffers -> {
                val intent =
                    Intent(activity, StartupActivity::class.java).apply {
                        putExtra(
                            "open_choose_plan_screen", true
                        )
                    }
                startupActivityLauncher.launch(intent)
            }
            is PlayContract.PlayEffect.OpenBrowser -> {
                // A URL that no installed app can handle is ignored.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(effect.url))
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No app can open the URL; there is nothing to launch.
                }
            }
            is PlayContract.PlayEffect.NavigateToHome -> navigateToHome()
        }
    }})

    // Collect PlayerShowNoticeResultHandler results using lifecycle-aware collection
    LaunchedEffect(lifecycleOwner) {
        // Collection starts each time the lifecycle reaches RESUMED and is cancelled when it drops
        // below that, so results emitted while paused are not handled here.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            PlayerShowNoticeResultHandler.resultFlow.collectLatest { res ->
                setPlayAction(PlayContract.PlayAction.HandlePlayFlowAction(res))
            }
        }
    }
}
