package com.norrivan.presentation.player.offline

import android.content.Context
import android.content.Intent
import android.os.Build
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.presentation.core.ActivityArgs

class OfflinePlayerActivityArgs(
    val playContent: PlayContent
) : ActivityArgs {

    companion object {
        const val PLAY_CONTENT = "play_content"

        fun deserializeArgs(intent: Intent): OfflinePlayerActivityArgs {
            // API 33 added the typed getSerializableExtra; older versions need the deprecated
            // untyped call plus a safe cast.
            val playContent: PlayContent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(PLAY_CONTENT, PlayContent::class.java)
            } else {
                @Suppress("deprecation")
                val content = intent.getSerializableExtra(PLAY_CONTENT)
                content as? PlayContent
            } as PlayContent
            return OfflinePlayerActivityArgs(playContent)
        }
    }

    override fun intent(context: Context): Intent {
        return Intent(
            context,
            OfflinePlayerActivity::class.java
        ).apply {
            // Stored as Serializable under PLAY_CONTENT, the key deserializeArgs reads back.
            putExtra(PLAY_CONTENT, playContent)
        }
    }

}
