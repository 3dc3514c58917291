package com.amazon.avod.media.service.prsv2.vod

import com.amazon.avod.content.ContentException
import com.amazon.avod.prs.ResourceParams
import com.amazon.avod.prs.ResourceParamsCreator

/**
 * A [ResourceParamsCreator] implementation for trickplay resources
 */
class TrickplayUrlsParamsCreator : ResourceParamsCreator {
    /**
     * Create a resource parameter definition.
     *
     * @return A [ResourceParams] object.
     */
    @Throws(ContentException::class)
    override fun create(): TrickplayUrlsParams = TrickplayUrlsParams()

    /**
     * A repackaged [ResourceParams] for trickplay resources.
     */
    class TrickplayUrlsParams : ResourceParams
}
