/*
 * Starts the Compose player for one PlayContent: onCreate reads it from the launching intent and
 * sets AmazonPlayerScreen inside EpixTheme as the activity's content.
 */
package com.norrivan.presentation.amazonPlayer

import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.presentation.amazonPlayer.components.AmazonPlayerScreen
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.parts.securedScreen.SecuredScreenActivity

/**
 * Hosts AmazonPlayerScreen for the PlayContent in the "play_content" extra, as AmazonPlayerScreen
 * itself starts it.
 */
class AmazonPlayerActivity : SecuredScreenActivity() {

    companion object {
        /**
         * Key under which the launcher must put a Serializable PlayContent.
         */
        const val PLAY_CONTENT = "play_content"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The typed getSerializableExtra overload exists only from API 33 on
        val playContent = if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra(PLAY_CONTENT, PlayContent::class.java)
        } else {
            // Either branch yields null for a missing or differently typed extra, and the cast to
            // PlayContent below then throws, so the activity cannot start without one.
            @Suppress("DEPRECATION") intent.getSerializableExtra(PLAY_CONTENT) as? PlayContent
        } as PlayContent

        setContent {
            EpixTheme {
                AmazonPlayerScreen(playContent)
            }
        }
    }
}
