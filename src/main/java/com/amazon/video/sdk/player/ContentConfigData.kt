/*
 * Describes everything needed to load one item of content as an immutable data class implementing
 * ContentConfig, with defaults that @JvmOverloads turns into overloaded Java constructors. Its
 * hand-written equals and hashCode use the same reduced view of the fields, so configs that differ
 * only in the envelope beyond its correlationId, in Autoplay entries, or in loadingSlateUrl count
 * as equal and hash alike.
 */
package com.amazon.video.sdk.player

/** Container data class representing all the information required to load some content. */
data class ContentConfigData @JvmOverloads constructor(
    override val playbackToken: String? = null,
    override val titleId: String,
    override val position: Long?,
    override val videoType: VideoType = VideoType.VOD,
    override val dataPrivacy: DataPrivacy? = null,
    override val clientPlaybackParameters: ClientPlaybackParameters = ClientPlaybackParametersData.EMPTY,
    override val sessionContext: Map<String, String> = emptyMap(),
    override val playbackEnvelope: PlaybackEnvelope? = null,
    override val doNotUseStoredAssets: Boolean = false,
    override val showAds: Boolean = true,
    val forceDash: Boolean = false,
    override val positionConfig: PositionConfig? = null,
    override val playbackExperiences: List<PlaybackExperience> = emptyList(),
    override val heuristicProfile: HeuristicProfile? = HeuristicProfileData.DEFAULT,
    override val preserveCdnAffinity: Boolean = false,
    override val loadingSlateUrl: String? = null
) : ContentConfig {

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        // Any other type fails here, even another ContentConfig implementation with the same
        // values.
        if (other !is ContentConfigData) return false

        // loadingSlateUrl is not compared. The experience lists are compared after Autoplay is
        // dropped, keeping the order of the rest, so [Autoplay, X] equals [X] but [X, Y] does not
        // equal [Y, X].
        return playbackToken == other.playbackToken &&
            position == other.position &&
            titleId == other.titleId &&
            forceDash == other.forceDash &&
            showAds == other.showAds &&
            videoType == other.videoType &&
            dataPrivacy == other.dataPrivacy &&
            sessionContext == other.sessionContext &&
            playbackEnvelope?.correlationId == other.playbackEnvelope?.correlationId &&
            clientPlaybackParameters == other.clientPlaybackParameters &&
            doNotUseStoredAssets == other.doNotUseStoredAssets &&
            positionConfig == other.positionConfig &&
            playbackExperiences.filter { it != PlaybackExperience.Autoplay } ==
            other.playbackExperiences.filter { it != PlaybackExperience.Autoplay } &&
            heuristicProfile == other.heuristicProfile &&
            preserveCdnAffinity == other.preserveCdnAffinity
    }

    override fun hashCode(): Int {
        // Each field's hash is added in turn, with null adding 0, and Int overflow wraps around.
        var result = playbackToken?.hashCode() ?: 0
        result += position?.hashCode() ?: 0
        result += titleId.hashCode()
        result += forceDash.hashCode()
        result += showAds.hashCode()
        result += videoType.hashCode()
        result += dataPrivacy?.hashCode() ?: 0
        result += sessionContext.hashCode()
        // Only the correlationId is hashed, matching equals, so equal configs get equal hashes.
        result += playbackEnvelope?.correlationId?.hashCode() ?: 0
        result += clientPlaybackParameters.hashCode()
        result += doNotUseStoredAssets.hashCode()
        result += positionConfig?.hashCode() ?: 0
        // Autoplay is filtered out exactly as in equals.
        result += playbackExperiences.filter { it != PlaybackExperience.Autoplay }.hashCode()
        result += heuristicProfile?.hashCode() ?: 0
        // Only this last step multiplies, scaling the running sum by 31 before adding
        // preserveCdnAffinity's hash.
        result = 31 * result + preserveCdnAffinity.hashCode()
        return result
    }
}
