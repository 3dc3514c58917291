package com.amazon.avod.media.service.prsv2.vod

import com.amazon.avod.content.ContentException
import com.amazon.avod.prs.ResourceParams
import com.amazon.avod.prs.ResourceParamsCreator

/**
 * A [ResourceParamsCreator] implementation for transition timecode resources
 */
class TransitionTimecodesParamsCreator : ResourceParamsCreator {
    /**
     * Create a resource parameter definition.
     *
     * @return A [ResourceParams] object.
     */
    @Throws(ContentException::class)
    override fun create(): TransitionTimecodesParams = TransitionTimecodesParams()

    /**
     * A repackaged [ResourceParams] for transition timecode resources.
     */
    class TransitionTimecodesParams : ResourceParams
}
