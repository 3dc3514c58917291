/*
 * Holds the display fields of a VAST 4 IVA ad as read from JSON by Jackson, which matches each
 * abbreviated key to a constructor parameter and skips any key it does not know. Overlay,
 * placement and inventory type have non-null types, so an instance cannot be built without them,
 * while every other field may be null. As a data class it gets value equality and copy over all
 * twenty-two fields.
 */
package com.amazon.avod.ads.parser.vast.iva.v4

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Data class storing metadata of AdDisplay in VAST 4.0 for IVA.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class IvaVastAdDisplayMetadata
/**
 * Jackson builds instances only through this primary constructor, so a new JSON field needs a
 * parameter here with its key; the secondary constructor below is plain Kotlin and is not used for
 * deserialization. Prices, ratings, star counts and review counts are kept as unparsed strings,
 * and primeEligibility and hasHalfStar are nullable Booleans, so an absent key yields null rather
 * than false.
 */
@JsonCreator
constructor(
        @param:JsonProperty("ov") val overlay: IvaAdDisplayOverlay,
        @param:JsonProperty("pl") val placement: IvaAdDisplayPlacement,
        @param:JsonProperty("inv") val inventoryType: IvaAdDisplayInventoryType,
        @param:JsonProperty("bn") val brandName: String?,
        @param:JsonProperty("hl") val headLine: String?,
        @param:JsonProperty("vft") val voiceFriendlyTitle: String?,
        @param:JsonProperty("cv") val creativeVersion: String?,
        @param:JsonProperty("prc") val price: String?,
        @param:JsonProperty("prm") val primeEligibility: Boolean?,
        @param:JsonProperty("rtg") val rating: String?,
        @param:JsonProperty("sprc") val strikethroughPrice: String?,
        @param:JsonProperty("dpd") val discountPriceDisplay: String?,
        @param:JsonProperty("hstr") val hasHalfStar: Boolean?,
        @param:JsonProperty("fstr") val fullStars: String?,
        @param:JsonProperty("rctn") val reviewCount: String?,
        @param:JsonProperty("dbt") val deal: String?,
        @param:JsonProperty("bu") val baseUnit: String?,
        @param:JsonProperty("ppu") val pricePerUnit: String?,
        @param:JsonProperty("acl") val creativeLocale: String?,
        @param:JsonProperty("sh") val subHeadline: String?,
        @param:JsonProperty("blg") val brandLogo: String?,
        @param:JsonProperty("pslb") val priceLabel: String?) {

    // Shorter constructor for callers without the trailing fields. It forwards its sixteen
    // arguments to the matching primary parameters and passes null for the other six.
    constructor(overlay: IvaAdDisplayOverlay,
                placement: IvaAdDisplayPlacement,
                inventoryType: IvaAdDisplayInventoryType,
                brandName: String?,
                headLine: String?,
                voiceFriendlyTitle: String?,
                creativeVersion: String?,
                price: String?,
                primeEligibility: Boolean?,
                rating: String?,
                strikethroughPrice: String?,
                discountPriceDisplay: String?,
                hasHalfStar: Boolean?,
                fullStars: String?,
                reviewCount: String?,
                creativeLocale: String?)
            : this(overlay, placement, inventoryType, brandName, headLine, voiceFriendlyTitle, creativeVersion, price, primeEligibility,
            rating, strikethroughPrice, discountPriceDisplay, hasHalfStar, fullStars, reviewCount, null, null, null, creativeLocale, null, null, null)
}
