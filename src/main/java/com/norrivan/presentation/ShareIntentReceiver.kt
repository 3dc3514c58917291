/*
 * Receives the broadcast sent after the user picks a target in a share chooser, and enqueues a
 * SOCIAL_SHARE_COMPLETED analytics event naming the chosen app's package. The resource id,
 * deeplink and screen come from extras keyed by the companion constants, so the sender must put
 * them into the intent. TrackEvent is injected through Koin.
 */
package com.norrivan.presentation

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import androidx.core.content.IntentCompat

import com.norrivan.domain.analytics.EventName
import com.norrivan.domain.analytics.events.SocialShareEvent
import com.norrivan.presentationcommon.analytics.TrackEvent

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ShareIntentReceiver : BroadcastReceiver(), KoinComponent {
    companion object {
        const val EXTRA_RESOURCE_ID = "extra_resource_id"
        const val EXTRA_DEEPLINK = "extra_deeplink"
        const val EXTRA_SCREEN = "extra_screen"
    }

    private val trackEvent by inject<TrackEvent>()

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        // Without a chosen component the event is dropped, because there is no shared app to
        // report.
        val clickedComponent = IntentCompat.getParcelableExtra(
            intent,
            Intent.EXTRA_CHOSEN_COMPONENT,
            ComponentName::class.java
        ) ?: return

        val packageNameOfChosenService: String = clickedComponent.packageName

        // Missing extras become empty strings rather than nulls in the event.
        val resourceId = intent.getStringExtra(EXTRA_RESOURCE_ID).orEmpty()
        val deeplink = intent.getStringExtra(EXTRA_DEEPLINK).orEmpty()
        val screen = intent.getStringExtra(EXTRA_SCREEN).orEmpty()

        trackEvent.enqueue(
            SocialShareEvent(
                EventName.SOCIAL_SHARE_COMPLETED,
                screen = screen,
                cta = null,
                sharedApp = packageNameOfChosenService,
                resourceId = resourceId,
                deeplink = deeplink,
            )
        )
    }
}
