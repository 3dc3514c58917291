/*
 * Seeks the prepared player to a manifest position passed as a string extra on a test intent.
 * prepare must be called first. The player is held weakly, so before prepare, or once the player
 * is collected, the intent is only logged and no seek happens.
 */
package com.amazon.avod.qahooks

import android.content.Intent
import android.text.TextUtils
import com.amazon.avod.media.playback.VideoPlayer
import com.amazon.avod.playback.player.actions.SeekAction
import com.amazon.avod.util.PlayerDLog
import com.google.common.base.Preconditions
import java.lang.ref.WeakReference

object QASeekFeature: QATestFeature {

    private const val POSITION_KEY = "position"

    private var mPlaybackExperienceController: WeakReference<VideoPlayer> = WeakReference(null)

    fun prepare(videoPlayer: VideoPlayer) {
        mPlaybackExperienceController = WeakReference<VideoPlayer>(Preconditions.checkNotNull(videoPlayer, "videoPlayerSeek"))
    }

    override fun handleIntent(intent: Intent) {
        val seekPosition = intent.getStringExtra(POSITION_KEY)
        PlayerDLog.logf("Received seek intent: %s, with seekPosition: %s", intent.action, seekPosition)
        val player = mPlaybackExperienceController.get() ?: return
        // check whether provided seekPosition is valid or not
        if (null == seekPosition || seekPosition.isEmpty() || !TextUtils.isDigitsOnly(seekPosition)) {
            return
        }
        val seekPositionInt = seekPosition.toLong()
        player.seekToManifestPosition(seekPositionInt, SeekAction.SeekCause.MANUAL)
        // Logs the positions the player reports right after the seek request.
        PlayerDLog.logf("Performed seek intent to relativePosition: %s, whose absolutePosition: %s",
                player.currentPosition, player.currentAbsolutePosition)
    }
}
