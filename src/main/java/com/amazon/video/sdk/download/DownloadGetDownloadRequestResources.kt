/*
 * Makes one non-caching playback resources request for the title's feature, asking for download
 * consumption and only playback URLs, and reduces the response to a list of audio track ids. If
 * the response carries an error, its code is mapped to a content error, logged, and returned as a
 * playback error with an empty id list. Otherwise the track ids are taken from the audio and video
 * URLs' track metadata. A response with no resources, no metadata or no tracks also yields an
 * empty list, but with a null error, so callers must check the error field to tell failure from
 * "no tracks".
 */
package com.amazon.video.sdk.download

import android.content.Context

import com.amazon.atvplaybackdevice.types.ConsumptionType
import com.amazon.atvplaybackdevice.types.Resource
import com.amazon.atvplaybackdevice.types.ResourceUsage
import com.amazon.atvplaybackdevice.types.VideoMaterialType
import com.amazon.atvplaybackresource.PRSException
import com.amazon.avod.content.urlvending.AudioTrackMetadata
import com.amazon.avod.media.service.GetPlaybackResourcesServiceClient
import com.amazon.avod.playbackresource.PlaybackResources
import com.amazon.avod.prs.GetPlaybackResourcesFactory
import com.amazon.avod.prs.GetPlaybackResourcesPlayerRequest
import com.amazon.avod.prs.GetPlaybackResourcesRequestProvider
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.error.PlaybackErrorImpl
import com.google.common.collect.ImmutableList
import com.google.common.collect.Sets

class DownloadGetDownloadRequestResources {
    companion object {
        /**
         * Requests the download playback resources for the configured title and returns the distinct
         * audio track ids they offer, or the playback error if the request failed.
         */
        fun getDownloadPRSResources(config: ContentConfig, context: Context): DownloadGetDownloadRequestResourcesWrapper {
            // A fresh provider and a non-caching factory instance are built on every call, so each
            // call issues its own request.
            val resourceProvider: GetPlaybackResourcesRequestProvider = GetPlaybackResourcesPlayerRequest()

            val prs: PlaybackResources?
            val prsError: PRSException?

            val prsResponse = GetPlaybackResourcesFactory.createNonCachingInstance(resourceProvider)
                    .get(
                        config.titleId,
                        VideoMaterialType.Feature,
                        ConsumptionType.Download,
                        ResourceUsage.ImmediateConsumption,
                        Sets.newHashSet<Resource>(Resource.PlaybackUrls),
                        config.sessionContext,
                        null)

            // The error is checked before the resources are read; the resources are only used when
            // no error is present.
            prsError = prsResponse.error.orNull() as PRSException?
            if (prsError != null) {
                // The error code is optional, so a null reason can be passed on to the content
                // error mapping.
                val reason = prsError.errorCode?.orNull()
                val contentError = GetPlaybackResourcesServiceClient.toContentError(reason)
                PlayerDLog.errorf("DownloadFeature: Cannot make initial PRS call, %s", contentError.toReportableString())
                return DownloadGetDownloadRequestResourcesWrapper(
                    ImmutableList.of(),
                    PlaybackErrorImpl(contentError.externalCode, context)
                )
            }

            // Reaching here means the response had no error, though its resources may still be
            // absent.
            prs = prsResponse.playbackResources.orNull() as PlaybackResources?

            val baseUrls = prs?.audioVideoUrls?.orNull()
                    ?.audioTrackMetadataList
                    ?.map(AudioTrackMetadata::getAudioTrackId)
                    ?.distinct()
            // distinct keeps the first occurrence of each id in order, e.g. track ids a, b, a give
            // the list a, b.
            if (baseUrls != null && !baseUrls.isEmpty()) {
                return DownloadGetDownloadRequestResourcesWrapper(
                    ImmutableList.copyOf(baseUrls),
                    null)
            }
            // Covers both absent resources and an empty track list, returning no ids and no error.
            return DownloadGetDownloadRequestResourcesWrapper(
                ImmutableList.of(),
                null)
        }
    }
}
