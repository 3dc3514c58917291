package com.amazon.video.sdk.player.timeline

import com.amazon.video.sdk.player.timeline.metadata.ContentMetadata

/**
 * Represents the content information of a media item.
 * Contains details such as title ID, type, and associated metadata.
 */
interface ContentInfo {
    /**
     * The identifier associated with the title content.
     */
    val titleId: String

    /**
     * Specifies the type of content.
     */
    val contentType: ContentType

    /**
     * Specifies the object of content metadata.
     */
    val metadata: ContentMetadata?
}
