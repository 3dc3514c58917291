package com.amazon.video.sdk.player.timeline

import com.amazon.video.sdk.player.timeline.metadata.ContentMetadata

/**
 * Represents the content information of a media item.
 *
 * @param titleId ID associated with title content being passed into the ContentInfoData instance.
 * @param contentType Specifies the type of content output from 'ContentType.'
 * @param metadata Specifies content metadata as 'ContentMetadata.'
 */
data class ContentInfoData(
    override val titleId: String,
    override val contentType: ContentType,
    override val metadata: ContentMetadata? = null
) : ContentInfo
