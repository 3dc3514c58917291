/*
 * Describes one playable item as a PlayFlowAction and derives two playback decisions from it.
 * Heartbeats need a non-empty heartbeatToken together with a movie, an episode or live content.
 * The player choice depends only on whether amazonPlaybackEnvelope holds a non-empty envelope.
 */
package com.norrivan.domain.playFlowActions

import com.norrivan.domain.model.Images
import com.norrivan.domain.model.SavedTrack

/**
 * For example, an EPISODE with a non-empty token returns true, a TRAILER with a token returns true
 * only when isLive is set, and an empty token always returns false.
 */
fun PlayContent.shouldSendHeartbeat(): Boolean {
    return heartbeatToken.isNotEmpty() && (
            type == PlayContentType.MOVIE ||
                    type == PlayContentType.EPISODE ||
                    isLive
            )

}

/**
 * Content that carries a playback envelope is played by the Amazon player.
 */
fun PlayContent.shouldUseAmazonPlayer(): Boolean = !amazonPlaybackEnvelope?.envelope.isNullOrEmpty()

/**
 * currentContext, streams and skipIntro are var, so they can change after construction; because
 * they are constructor properties, such a change also changes equals and hashCode.
 */
data class PlayContent(
    val playListId:String,
    val title:String,
    val subTitle:String,
    val image:String,
    val images: Images = Images(),
    val mpdUrl:String? = null,
    val heartbeatToken:String,
    val belsarioHeartbeatToken: String = "",
    val continuationContext:String,
    var currentContext:String = "",
    val trackingId:String,
    val playheadPosition: Long,
    val textStreamVtt: String = "",
    val audioUrl: String = "",
    val subtitleUrl: String = "",
    val audioTracks: List<SavedTrack> = listOf(),
    val subtitleTracks: List<SavedTrack> = listOf(),
    var streams:List<EpixStream> = listOf(),
    val belsarioStreams: String = "",
    val type:PlayContentType,
    val isLive:Boolean,
    val bitmovinVideoId: String = "",
    val resourceId: String = "",
    val shortName: String = "",
    var skipIntro: SkipIntro? = null,
    val bingeData: BingeData? = null,
    val overlayRecommendations: OverlayRecommendations? = null,
    val id: String = "",
    val amazonContentId: String = "",
    val googleContentId: String = "",
    val belsarioContentId: String = "",
    val duration: Long = 0,
    val nextItem: PlayContentNextItem? = null,
    val googleDeeplink: String = "",
    val episodeNumber: Int? = null,
    val seasonNumber: Int? = null,
    val wasDownloadedWithMedia3: Boolean = false,
    val amazonPlaybackEnvelope: AmazonPlaybackEnvelope? = null,
) : PlayFlowAction
