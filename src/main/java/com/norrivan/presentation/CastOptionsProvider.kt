/*
 * Supplies the Cast framework's configuration: a media notification with four transport buttons,
 * launch options that allow Android receivers, the receiver application ID read from a string
 * resource, and one custom message namespace. The framework calls getCastOptions itself when it
 * needs this setup.
 */
package com.norrivan.presentation

import android.content.Context
import com.norrivan.presentation.main.MainActivity
import com.google.android.gms.cast.LaunchOptions
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions

class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        val buttonActions = arrayListOf(
            MediaIntentReceiver.ACTION_REWIND,
            MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
            MediaIntentReceiver.ACTION_FORWARD,
            MediaIntentReceiver.ACTION_STOP_CASTING
        )
        // These are indices into buttonActions that choose which buttons appear in the compact
        // notification: 1 is toggle playback and 3 is stop casting. Each index must stay below the
        // list size of four.
        val compatButtonActionsIndices = intArrayOf(1, 3)
        // Rewind and forward jump by 30000 ms, which is 30 seconds, and tapping the notification
        // opens MainActivity.
        val notificationOptions: NotificationOptions = NotificationOptions.Builder()
            .setActions(buttonActions, compatButtonActionsIndices)
            .setSkipStepMs(30000)
            .setTargetActivityClassName(MainActivity::class.java.name)
            .build()
        val mediaOptions: CastMediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(/* notificationOptions = */ notificationOptions)
            .build()
        val launchOptions: LaunchOptions = LaunchOptions.Builder()
            .setAndroidReceiverCompatible(true)
            .build()

        return CastOptions.Builder()
            .setReceiverApplicationId(context.resources.getString(R.string.chromecast_app_id))
            .setCastMediaOptions(mediaOptions)
            .setLaunchOptions(launchOptions)
            .setSupportedNamespaces(listOf("urn:x-cast:tv.belsario.sync"))
            .build()
    }

    /**
     * Returning null means no session providers are added beyond the default Cast one.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        return null
    }
}
