package com.amazon.avod.ads.api.live

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents a flush-metadata message.
 *
 * @param idsToKeep The list of identifiers which must be retained while the rest is flushed.
 */
data class FlushMetadataMessage(
    @field:JsonProperty("idsToKeep")
    val idsToKeep: List<String> = emptyList()
) {
    /**
     * Equal to FlushMetadataMessage(), because the data class compares its empty idsToKeep lists.
     */
    companion object {

        /**
         * A message that retains no identifiers.
         */
        val emptyMessage = FlushMetadataMessage(emptyList())
    }
}
