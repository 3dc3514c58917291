/*
 * Carries a PlayContent into LiveTVPlayerActivity as a serializable intent extra and reads it
 * back; intent and deserializeArgs must use the same PLAY_CONTENT key.
 */
package com.norrivan.presentation.player

import android.content.Context
import android.content.Intent
import android.os.Build
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.presentation.core.ActivityArgs
import com.norrivan.presentation.player.liveTV.LiveTVPlayerActivity

class LiveTVPlayerActivityArgs(
    val playContent: PlayContent
) : ActivityArgs {
    companion object {
        const val PLAY_CONTENT = "play_content"

        @Suppress("DEPRECATION")
        private fun playContent(intent: Intent): PlayContent {
            // API 33 and up use the typed getter, and older versions use a safe cast; a missing or
            // wrongly typed extra becomes null, and the outer cast then throws
            // NullPointerException.
            return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(PLAY_CONTENT, PlayContent::class.java)
            } else {
                intent.getSerializableExtra(PLAY_CONTENT) as? PlayContent
            }) as PlayContent
        }

        fun deserializeArgs(intent: Intent): LiveTVPlayerActivityArgs {
            return LiveTVPlayerActivityArgs(playContent(intent))
        }
    }

    override fun intent(context: Context): Intent {
        return Intent(context, LiveTVPlayerActivity::class.java).apply {
            putExtra(PLAY_CONTENT, playContent)
        }
    }

}
