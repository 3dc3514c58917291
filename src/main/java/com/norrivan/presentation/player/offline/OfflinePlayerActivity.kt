/*
 * Player screen for downloaded content. It reads its PlayContent lazily from the intent, once, and
 * uses it for the start position, the offline view model and the track lists. On start it rebuilds
 * the audio and subtitle track lists from the saved labels only. Media comes from local files
 * through a Widevine session manager that is loaded with the stored offline key set id.
 */
package com.norrivan.presentation.player.offline

import androidx.media3.common.C
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.LocalMediaDrmCallback
import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayerTrack
import com.norrivan.presentation.myList.download.DownloadPreferences
import com.norrivan.presentation.myList.download.OvxFileUtils
import com.norrivan.presentation.player.FileMediaSourceFactory
import com.norrivan.presentation.player.MediaSourceFactory
import com.norrivan.presentation.player.PlayerActivity
import com.norrivan.presentationcommon.player.PlayerContract
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class OfflinePlayerActivity : PlayerActivity() {

    private val args: OfflinePlayerActivityArgs by lazy {
        OfflinePlayerActivityArgs.deserializeArgs(intent)
    }

    override val playContent: PlayContent by lazy {
        args.playContent
    }

    override val position: Long by lazy {
        args.playContent.playheadPosition
    }

    /**
     * Unlike the other overrides, this value is not taken from the args.
     */
    override val audioTrack: PlayerTrack = PlayerTrack()

    override val viewModel: PlayerContract.ViewModel by viewModel<OfflinePlayerViewModel> {
        parametersOf(
            playContent
        )
    }

    override fun onStart() {
        super.onStart()
        val savedTracks = args.playContent.audioTracks
        val audioTracks = savedTracks.map {
            PlayerTrack(it.label)
        }
        audioPlayerTracks = audioTracks

        val savedSubTracks = args.playContent.subtitleTracks
        val subtitleTracks = savedSubTracks.map {
            PlayerTrack(it.label)
        }

        subtitlePlayerTracks = subtitleTracks
    }

    override fun createMediaSourceFactory(epixStream: EpixStream): MediaSourceFactory {
        // Falls back to an empty array when no key set id is stored for this playlist.
        val drmLicense =
            OvxFileUtils.readKeySetId(
                this,
                args.playContent.playListId,
                DownloadPreferences()
            )
                ?: byteArrayOf()

        val drmSessionManager: DefaultDrmSessionManager = DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(
                C.WIDEVINE_UUID,
                ExoMediaDrm.AppManagedProvider(FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID))
            ).setMultiSession(true)
            .build(LocalMediaDrmCallback(drmLicense))
        // MODE_PLAYBACK with a key set id makes sessions restore the stored offline keys instead
        // of requesting new ones. LocalMediaDrmCallback answers any key request with the same
        // bytes.
        drmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, drmLicense)
        return FileMediaSourceFactory(drmSessionManager)
    }

    /**
     * Playback is from local files, so this screen opts out of the network dialog.
     */
    override fun shouldShowNetworkDialog() = false
}
