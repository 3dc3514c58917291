/*
 * Queues offline downloads and hands back either the queued download or an error, wrapped in
 * DownloadEnqueueUserDownloadWrapper. Audio track ids come first from the audio stream matchers,
 * or from PRS resources when none result and the general download config allows it; a PRS error
 * ends the call early. A PlaybackDownloadRequest is then built from shared singletons, the content
 * config, the serialized matchers and the preferred storage location, and queued with the SDK
 * queue cause. Invalid and duplicate requests are logged and both map to a SERVICE_ERROR.
 */
package com.amazon.video.sdk.download

import android.content.Context
import com.amazon.avod.media.audioformat.AudioFormatProvider
import com.amazon.avod.media.error.ServiceErrorCode
import com.amazon.avod.userdownload.GeneralDownloadConfig
import com.amazon.avod.userdownload.PlaybackDownloadRequest
import com.amazon.avod.userdownload.PlaybackDownloads
import com.amazon.avod.userdownload.internal.PlaybackDownloadManager
import com.amazon.avod.userdownload.reporting.QueueCause
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.error.PlaybackErrorImpl
import com.amazon.video.sdk.stream.AudioStreamMatcher
import com.amazon.video.sdk.stream.TimedTextStreamMatcher
import com.amazon.video.sdk.stream.util.MultiTrackAudioUtils
import com.google.common.base.Optional
import com.google.common.collect.ImmutableList

class DownloadEnqueueUserDownload {

    companion object {
        /**
         * Lives in the companion, so every call shares one instance.
         */
        private val mtaUtils = MultiTrackAudioUtils()
        fun enqueueDownloadOrError(
            config: ContentConfig,
            downloadQuality: DownloadQuality,
            context: Context,
            audioStreamMatchers: List<AudioStreamMatcher>?,
            timedTextStreamMatchers: List<TimedTextStreamMatcher>?,
            downloadManager: PlaybackDownloadManager
        ): DownloadEnqueueUserDownloadWrapper {
            PlayerDLog.logf("DWNLD_SDK DownloadEnqueueUserDownload enqueueDownloadOrError %s %s %s %s", config, downloadQuality, audioStreamMatchers, timedTextStreamMatchers)
            // Audio track ids come from the audio stream matchers; if there are none and the config allows it,
            // they are fetched from PRS instead.
            var audioTrackIds: ImmutableList<String> = ImmutableList.of()
            // Null matchers leave the list empty, which makes the PRS fallback below possible.
            if (audioStreamMatchers != null) {
                audioTrackIds = mtaUtils.generateAudioTrackIdsFromStreamMatchers(audioStreamMatchers)
            }
            // The fallback runs only when the flag is on and no ids were found. With the flag off,
            // the request goes ahead with an empty track list.
            if (GeneralDownloadConfig.getInstance().shouldRetrieveAudioTrackIdsFromPRS() && audioTrackIds.isEmpty()) {
                PlayerDLog.warnf("DWNLD_SDK DownloadEnqueueUserDownload: falling back to PRS for audio track list")
                val downloadResourceWrapper = DownloadGetDownloadRequestResources.getDownloadPRSResources(config, context)
                if (downloadResourceWrapper.error != null) {
                    // error surfaced in PRS error wrapper is passed on to the caller
                    return DownloadEnqueueUserDownloadWrapper(null, downloadResourceWrapper.error)
                }
                audioTrackIds = downloadResourceWrapper.audioTrackIds
            }

            try {
                // Only the two request exceptions below are caught, so anything thrown by these
                // lookups or by queueing reaches the caller.
                val audioFormat = AudioFormatProvider.getInstance().determineAudioFormat()
                val mediaQuality = DownloadQuality.downloadQualityToMediaQuality(downloadQuality)

                val requestBuilder = PlaybackDownloadRequest.newBuilder(
                    PlaybackDownloads.getInstance().locationConfig,
                    GeneralDownloadConfig.getInstance()
                )
                requestBuilder.setTitleId(config.titleId)
                // A null playback token, or a null result from toJSON, becomes an absent Optional
                // rather than a null value on the builder.
                requestBuilder.setSessionContext(config.sessionContext)
                    .setMediaQuality(mediaQuality)
                    .setAudioTrackIds(audioTrackIds)
                    .setAudioFormat(audioFormat)
                    .setPlayerSDKPlaybackToken(Optional.fromNullable(config.playbackToken))
                    .setPlayerSDKAudioStreamMatchers(
                        Optional.fromNullable(AudioStreamMatcher.toJSON(audioStreamMatchers))
                    )
                    .setPlayerSDKTimedTextStreamMatchers(
                        Optional.fromNullable(TimedTextStreamMatcher.toJSON(timedTextStreamMatchers))
                    )

                // Store the download in the download manager's preferred location
                requestBuilder.setStorageLocation(downloadManager.preferredDownloadLocation)

                // Queues through the PlaybackDownloads singleton's manager. The downloadManager
                // parameter only supplies the storage location above.
                val localDownload = PlaybackDownloads.getInstance().downloadManager.queue(
                    requestBuilder.build(),
                    QueueCause.SDK_QUEUE
                )
                return DownloadEnqueueUserDownloadWrapper(localDownload, null)
            } catch (e: PlaybackDownloadRequest.IllegalPlaybackDownloadRequestException) {
                // Caller sees the same SERVICE_ERROR as for a duplicate, so only this log tells
                // the two cases apart.
                PlayerDLog.errorf("DWNLD_SDK DownloadEnqueueUserDownload: IllegalUserDownloadRequestException attempting to enqueue new download %s", e.message)
                return DownloadEnqueueUserDownloadWrapper(
                    null,
                    PlaybackErrorImpl(ServiceErrorCode.SERVICE_ERROR, context)
                )
            } catch (e: PlaybackDownloadRequest.DuplicatePlaybackDownloadRequestException) {
                // A duplicate request is reported as a failure with no download, not as the
                // existing download.
                PlayerDLog.errorf("DWNLD_SDK DownloadEnqueueUserDownload: DuplicateUserDownloadRequestException attempting to enqueue new download %s", e.message)
                return DownloadEnqueueUserDownloadWrapper(
                    null,
                    PlaybackErrorImpl(ServiceErrorCode.SERVICE_ERROR, context)
                )
            }
        }
    }
}
