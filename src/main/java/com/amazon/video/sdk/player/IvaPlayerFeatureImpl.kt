/*
 * Starts IVA once both a config and a video player are known, in either order: initializeIva
 * stores the config and onPrepared stores the player, and whichever call comes second triggers
 * initializeIVAInner under the lock. That method cancels any pending task and submits a new one to
 * a single-thread executor, so setup runs off the caller's thread. The task configures and
 * initializes the IVA web view, and it loads the ad plan only on a SUCCEEDED status. onDestroy
 * clears the stored config, player and task handle.
 */
package com.amazon.video.sdk.player

import android.view.ViewGroup
import com.amazon.avod.media.playback.VideoPlayer
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.media.playback.iva.IvaPlayerFeature
import com.amazon.avod.playback.session.iva.simid.IvaContainerLoadStatus
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.player.iva.IVAConfig
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

internal class IvaPlayerFeatureImpl : IvaPlayerFeature, PlaybackSessionLifecycle {
    private var ivaConfig: IVAConfig? = null
    private var videoPlayer: VideoPlayer? = null
    private var taskFuture: Future<*>? = null
    /**
     * With one worker thread, submitted setup tasks run one at a time in the order they were
     * submitted.
     */
    private val shortLivedTaskExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var lock = Object()

    override fun initializeIva(config: IVAConfig): Unit = synchronized(lock) {
        this.ivaConfig = config
        videoPlayer?.let {
            initializeIVAInner(config)
        }
    }

    override fun skip() {
    }

    override fun reportEvent(event: AdEvent) {
    }

    //region PlaybackSessionLifecycle
    override fun onPrepared(videoPresentation: VideoPresentation) {
        PlayerDLog.logf("IvaPlayerFeatureImpl#onPrepared")
        synchronized(lock) {
            // get videoPlayer from videoPresentation
            videoPlayer = videoPresentation.player
            ivaConfig?.let {
                initializeIVAInner(it)
            }
        }
    }

    override fun onParentViewChanged(parentView: ViewGroup) {
        PlayerDLog.logf("IvaPlayerFeatureImpl#onParentViewChanged")
    }

    override fun onDestroy() {
        PlayerDLog.logf("IvaPlayerFeatureImpl#onDestory")
        videoPlayer = null
        ivaConfig = null
        taskFuture = null
    }

    override fun onTerminate() {
        PlayerDLog.logf("IvaPlayerFeatureImpl#onTerminate")
    }
    //endregion

    private fun initializeIVAInner(config: IVAConfig) {
        PlayerDLog.logf("IvaPlayerFeatureImpl#initializeIVAInner.")

        // Cancelling the earlier future keeps a queued setup for an older config from starting.
        taskFuture?.cancel(true)
        taskFuture = shortLivedTaskExecutor.submit {
            startIvaInitialization(config)
        }
    }

    private fun startIvaInitialization(config: IVAConfig) {
        // The player is read when the task runs, not when it was submitted, so the task does
        // nothing once onDestroy has nulled it.
        videoPlayer?.let {
            it.playbackExperienceController.configureIvaWebView(config)

            //1. initialize IVA
            it.playbackExperienceController.initializeIVAWebView { status ->
                PlayerDLog.logf("IVA loading status is $status")
                // 2. Load IVA Plan
                if (status == IvaContainerLoadStatus.SUCCEEDED) {
                    PlayerDLog.logf("Loading IVA Plan...")
                    it.playbackExperienceController.loadIvaAdPlan()
                }
            }
        }
    }
}
