/*
 * Declares what a view model that starts playback must expose. Its one-shot events navigate to the
 * player, the trailer player or startup, show notices and entitlement errors, and open URLs. It
 * also holds the media being played. The view observes these events, and play, playTrailer and
 * handlePlayFlowAction are the calls that drive them.
 */
package com.norrivan.presentation.core

import com.norrivan.domain.model.EntitlementsError
import com.norrivan.domain.model.Media
import com.norrivan.domain.playFlowActions.LoginPlayFlow
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayFlowAction
import com.norrivan.domain.playFlowActions.ShowNoticePlayFlow
import com.norrivan.presentationcommon.core.SingleLiveEvent

interface PlayContract {

    interface ViewModel {
        val navigateToPlay: SingleLiveEvent<PlayContent>
        val navigateToTrailerPlayer: SingleLiveEvent<PlayContent>
        val navigateToStartup: SingleLiveEvent<LoginPlayFlow>
        val showNotice: SingleLiveEvent<ShowNoticePlayFlow>
        val showEntitlementsError: SingleLiveEvent<EntitlementsError>
        /**
         * A function value rather than an event, so the caller invokes it directly with the
         * failure.
         */
        val handleEntitlementsError: (Throwable) -> Unit
        val openUrl: SingleLiveEvent<String>
        var media: Media?

        /**
         * The last play request, which the sign-in that a LoginPlayFlow starts resumes.
         */
        val continuationContext: String get() = ""
        /**
         * Empty unless an implementation overrides it.
         */
        val playlistId: String get() = ""

        fun playTrailer()
        /**
         * Leaving continuationContext out sends an empty string.
         */
        fun play(playlistId: String, continuationContext: String = "")
        fun handlePlayFlowAction(
            playFlowAction: PlayFlowAction?,
            isLive: Boolean = false,
            currentContext: String
        )

        fun shouldAskForFeedback(): Boolean
    }
}
