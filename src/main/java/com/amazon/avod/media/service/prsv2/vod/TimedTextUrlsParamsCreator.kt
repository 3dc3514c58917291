package com.amazon.avod.media.service.prsv2.vod

import com.amazon.avod.content.config.PlaybackResourcesV2Config
import com.amazon.avod.prs.ResourceParams
import com.amazon.avod.prs.ResourceParamsCreator
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A [ResourceParamsCreator] implementation for subtitle resources
 */
class TimedTextUrlsParamsCreator : ResourceParamsCreator {
    /**
     * The config instance is fetched once when the creator is built, and each create() call reads
     * the current format list from it.
     */
    private val playbackResourcesV2Config = PlaybackResourcesV2Config.getInstance()

    /**
     * Create a resource parameter definition.
     *
     * @return A [ResourceParams] object.
     */
    override fun create(): TimedTextUrlsParams {
        val builder = TimedTextUrlsParams.Builder()

        val supportedSubtitleFormats = playbackResourcesV2Config.supportedSubtitleFormats
        builder.supportedTimedTextFormats(supportedSubtitleFormats)

        return builder.build()
    }

    /**
     * A [ResourceParams] for the subtitle resources.
     *
     * @property supportedTimedTextFormats The subtitle formats supported by the client.
     */
    class TimedTextUrlsParams @JsonCreator constructor(
        @get:JsonProperty("supportedTimedTextFormats") val supportedTimedTextFormats: List<String>
    ) : ResourceParams {

        /**
         * Builder for [TimedTextUrlsParams]; supportedTimedTextFormats is a list of [String]s for supported
         * timed text formats a client can handle
         */
        class Builder {
            /**
             * Defaults to an empty list, so build() without a format call gives params with no
             * formats instead of failing.
             */
            private var supportedTimedTextFormats: List<String> = emptyList()

            fun supportedTimedTextFormats(supportedTimedTextFormats: List<String>): Builder {
                // The given list is kept as is, not copied, and a later call replaces it.
                this.supportedTimedTextFormats = supportedTimedTextFormats
                return this
            }

            fun build() = TimedTextUrlsParams(supportedTimedTextFormats)
        }
    }
}
