package com.amazon.avod.aavpui.feature.dataprovider

/**
 * A data model that is a playback resource of a given [PlaybackResourceType].
 */
interface PlaybackResourceDataModel {
    /** The type of this resource. */
    val resourceType: PlaybackResourceType
}
