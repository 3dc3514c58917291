package com.amazon.avod.impressions

/**
 * A collection of the fields which will uniquely identify an individual Item's impression data.
 * @param itemName Name of the Item(typically an ASIN) which it corresponds to
 * @param carouselId A [CarouselId] instance corresponding to the Carousel which the item is in
 * @param itemContentId The content ID of the item (e.g. Video GTI, Series ASIN).
 * NOTE: This should NOT be holding "CarouselEntityRef", which goes to the "refMarker" field
 * @param itemContentType Content Type for the ItemData (e.g., [ImpressionItemContentType.TV]).
 * @param refMarker refMarker is a unique constant that can only be parsed by certain PV
 * @param itemAnalytics Client side metrics for the given item
 *
 */
data class ImpressionId(val itemName: String,
                        val carouselId: CarouselId,
                        val itemContentId: String?,
                        val itemContentType: ImpressionItemContentType,
                        val refMarker: String?,
                        val itemAnalytics: Map<String, String>) {
    /**
     * Reportable only when both itemContentId and refMarker are non-null. itemName, carouselId and
     * itemAnalytics are not checked, so empty strings or an empty map still pass.
     */
    fun isValidForReporting(): Boolean {
        return (itemContentId != null && refMarker != null)
    }
}
