/*
 * Lists the player chrome playback resource types, each paired with the string held in its value
 * property.
 */
package com.amazon.avod.playbackclient.playerchrome

import com.amazon.avod.aavpui.feature.dataprovider.PlaybackResourceType

enum class PlayerChromeResourceType(
        val value: String
) : PlaybackResourceType {
    MIRO("miro"),
    NEXT_UP_DISPLAY_SPEC("nextUpDisplaySpec"),
    TIME_HOP("timeHop"),
    TABS("tabs"),
    NEXT_UP("nextUp"),
    NEXT_UP_V2("nextUpV2"),
    /**
     * Here and in several entries below, value does not follow the constant's name, so the name
     * and the value string are not interchangeable.
     */
    LIVE_NOW("moreToWatch"),
    TITLE_REACTIONS("reaction"),
    IN_PLAYBACK_RATING_V3("inPlaybackRatingV3"),
    CATALOG_METADATA("catalogMetadata"),
    CATALOG_METADATA_V2("catalogMetadataV2"),
    SUBTITLE_PRESETS("subtitlePresets"),
    PLAYBACK_RESTRICTIONS("playbackRestrictions"),
    MULTI_VIEW("multiView"),
    REGULATORY_OVERLAY("regulatoryOverlayV2"),
    STATION_AIRINGS("stationAiringsAndRestrictions"),
    SERVER_SIDE_MULTIVIEW_CAROUSEL("stitchedMultiviewCarousel"),
    SERVER_SIDE_MULTIVIEW_STREAM_ACTIONS("stitchedMultiviewStreamActions")
}
