/*
 * Carries a PlayContent to the trailer player screen as a serializable intent extra and rebuilds
 * it on the receiving side. Both intent() and deserializeArgs() rely on the same PLAY_CONTENT key,
 * so the round trip only works if they share it.
 */
package com.norrivan.presentation.player

import android.content.Context
import android.content.Intent
import android.os.Build
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.presentation.core.ActivityArgs
import com.norrivan.presentation.player.trailer.TrailerPlayerActivity

class TrailerPlayerActivityArgs(
    val playContent: PlayContent,
) : ActivityArgs {
    override fun intent(context: Context): Intent = Intent(context, TrailerPlayerActivity::class.java)
        .putExtra(PLAY_CONTENT, playContent)

    companion object {
        const val PLAY_CONTENT = "play_content"

        fun deserializeArgs(
            intent: Intent,
        ): TrailerPlayerActivityArgs = TrailerPlayerActivityArgs(
            intent.playContent(),
        )

        // Fails when the extra is missing or not a PlayContent
        private fun Intent.playContent(): PlayContent = (
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33 and newer use the typed overload, while older versions use the deprecated
                // untyped call with a safe cast.
                getSerializableExtra(PLAY_CONTENT, PlayContent::class.java)
            } else {
                @Suppress("DEPRECATION")
                getSerializableExtra(PLAY_CONTENT) as? PlayContent
            }
        ) as PlayContent
    }
}
