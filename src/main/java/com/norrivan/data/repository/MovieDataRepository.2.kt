package com.norrivan.data.repository

import com.norrivan.domain.model.ImdbData
import com.norrivan.domain.model.Second
import com.norrivan.domain.playFlowActions.Action
import com.norrivan.domain.playFlowActions.EncryptionScheme
import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PackagingSystem
import com.norrivan.domain.playFlowActions.ShowNoticePlayFlow
import com.norrivan.domain.playFlowActions.SkipIntro
import com.norrivan.domain.repository.PlayBehaviour
import com.norrivan.epix.now.MovieQuery
import com.norrivan.epix.now.fragment.DownloadContent
import com.norrivan.epix.now.fragment.PlayContent
import com.norrivan.epix.now.fragment.ShowNotice
import com.norrivan.epix.now.type.BehaviorEnum
import com.norrivan.epix.now.type.EncryptionSchemeEnum
import com.norrivan.epix.now.type.PackagingSystemEnum

/**
 * The when has no else branch, so a new PlayBehaviour value fails to compile until it is mapped
 * here.
 */
fun PlayBehaviour.toBehaviorEnum(): BehaviorEnum {
    return when (this) {
        PlayBehaviour.AUTO_PLAY -> BehaviorEnum.AUTO_PLAY
        PlayBehaviour.DEFAULT -> BehaviorEnum.DEFAULT
    }
}

fun MovieQuery.ImdbData.toDomainImdbData(): ImdbData?{
    // Without a rating this returns null, so a logo alone never produces ImdbData.
    return rating?.let { ImdbData(it, imdbLogo) }
}

/**
 * No overflow check. For example, 90 seconds becomes 90000 milliseconds.
 */
fun Long.secondsToMilliSeconds() : Long {
    return  this * 1000
}

/**
 * A null skipOpening gives a default SkipIntro rather than null, so callers always get a value.
 */
fun buildSkipIntroFromDownloadContent(skipOpening: DownloadContent.SkipOpening?):
        SkipIntro {
    return if (skipOpening != null
    ) {
        SkipIntro(
            showAt = skipOpening.showAt.toSeconds(),
            skipTo = skipOpening.skipTo.toSeconds(),
            showDuration = skipOpening.showDuration.toSeconds(),
            cta = skipOpening.cta
        )
    }else SkipIntro()
}

fun buildSkipIntro(skipOpening: PlayContent.SkipOpening?): SkipIntro {
    return if (skipOpening != null) {
        SkipIntro(
            showAt = skipOpening.showAt.toSeconds(),
            skipTo = skipOpening.skipTo.toSeconds(),
            showDuration = skipOpening.showDuration.toSeconds(),
            cta = skipOpening.cta
        )
    }else SkipIntro()
}

/**
 * Only an Int becomes a Second with that value. Any other type, including Long, Double or null,
 * yields the default Second().
 */
fun Any?.toSeconds() : Second {
    return if (this is Int){
        Second(this)
    }else Second()
}

/**
 * The output list always has the same size and order as the input. Streams that cannot be mapped
 * become a default EpixStream instead of being dropped.
 */
fun buildStreams(streams: List<PlayContent.Stream>): List<EpixStream> {
    return streams.map {
        when(it.packagingSystem){
            PackagingSystemEnum.DASH ->{
                // A DASH stream with an encryption scheme other than CBCS or CENC falls through to
                // a default EpixStream.
                when(it.encryptionScheme){

                    EncryptionSchemeEnum.CBCS -> EpixStream(
                        id = it.id,
                        internalStreamId = it.internalStreamId,
                        url = it.playlistUrl,
                        licenseServerUrl = it.widevine?.licenseServerUrl ?: "",
                        packagingSystem = PackagingSystem.DASH,
                        encryptionScheme = EncryptionScheme.CBCS,
                        authenticationToken = it.widevine?.authenticationToken ?: "",
                        videoQuality = it.videoQuality.width to it.videoQuality.height
                    )

                    EncryptionSchemeEnum.CENC ->  EpixStream(
                    id = it.id,
                    internalStreamId = it.internalStreamId,
                    url = it.playlistUrl,
                    licenseServerUrl = it.widevine?.licenseServerUrl ?: "",
                    packagingSystem = PackagingSystem.DASH,
                    encryptionScheme = EncryptionScheme.CENC,
                    authenticationToken = it.widevine?.authenticationToken ?: "",
                    videoQuality = it.videoQuality.width to it.videoQuality.height
                    )

                    else -> EpixStream()
                }

            }

            // HLS streams never set licenseServerUrl or authenticationToken, so those keep the
            // EpixStream defaults.
            PackagingSystemEnum.HLS -> EpixStream(
                id = it.id,
                internalStreamId = it.internalStreamId,
                url = it.playlistUrl,
                packagingSystem = PackagingSystem.HLS,
                videoQuality = it.videoQuality.width to it.videoQuality.height
            )

            else -> EpixStream()
        }
    }
}

fun buildShowNotice(showNotice: ShowNotice, playListId: String): ShowNoticePlayFlow {

    return ShowNoticePlayFlow(
        titleId = playListId,
        title = showNotice.title,
        description = showNotice.description,
        actions = showNotice.actions.map { Action(it.continuationContext, it.text) }
    )
}
