/*
 * Hosts the splash screen. On creation it sends the startup-video action with the app's version
 * name, renders the Compose splash screen with a flag for whether the ringer is in normal mode,
 * and then forwards the launching intent's deeplink to the view model. Intents delivered later to
 * the running activity take the same deeplink path. On state save it stores a position value in
 * the bundle.
 */
package com.norrivan.presentation.splash

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.splash.SplashContract.SplashAction.DeeplinkReceived
import com.norrivan.presentation.splash.SplashContract.SplashAction.StartStartupVideoFlow
import com.norrivan.presentation.splash.components.SplashScreen
import com.norrivan.presentation.support.LayoutUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashActivity : ComponentActivity() {

    private val viewModel: SplashViewModel by viewModel()

    private var lastPosition = 0

    companion object {
        private const val PLAYED_FROM_WIDGET = "playedFromWidget"
        private const val CURRENT_POSITION = "CURRENT_POSITION"

        const val SCREEN_WITH_PAYLOAD = "screenWithPayLoad"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutUtils.resetOrientation(this)

        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // A null version name is replaced with an empty string, so the action always gets a
        // non-null value.
        val versionName = packageInfo.versionName ?: ""
        // This runs before handleDeeplink, so the view model receives the startup action before
        // the first deeplink action.
        viewModel.setAction(StartStartupVideoFlow(versionName))

        val audioManager =
            getSystemService(Context.AUDIO_SERVICE) as AudioManager
        setContent {
            EpixTheme {
                SplashScreen(
                    viewModel,
                    audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL)
            }
        }

        handleDeeplink(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeeplink(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(CURRENT_POSITION, lastPosition)
    }

    private fun handleDeeplink(intent: Intent?) {
        // A null intent or a missing extra both give false.
        val playedFromWidget = intent?.getBooleanExtra(PLAYED_FROM_WIDGET, false) ?: false
        // An intent without a data URI yields an empty string, and that action is still
        // dispatched, so plain launches also reach the view model as a deeplink action.
        val deeplinkUri = intent?.dataString.orEmpty()
        viewModel.setAction(DeeplinkReceived(deeplinkUri, playedFromWidget))
    }

}
