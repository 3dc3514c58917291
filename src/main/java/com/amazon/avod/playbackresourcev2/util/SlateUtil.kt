/*
 * Picks intro and outro slates out of a slate list and stamps them with fallback URLs. Those URLs
 * are read once from RapidRecapConfig when the object initializes. The list overloads find the
 * first matching slate and hand it to the single-slate overloads. Those overloads set the slate's
 * fallbackUrl in place and return the same instance, passing null through unchanged.
 */
package com.amazon.avod.playbackresourcev2.util

import com.amazon.avod.content.config.RapidRecapConfig
import com.amazon.avod.playbackresourcev2.SlateModel
import com.amazon.avod.playbackresourcev2.SlateType

object SlateUtil {
    private val fallbackIntroSlateUrl: String
    private val fallbackOutroSlateUrl: String

    @JvmStatic
    fun getIntroSlate(modifiableSlateListResponse: List<SlateModel>): SlateModel? {
        val introSlate = getSlateForType(modifiableSlateListResponse, SlateType.Intro)
        return if (introSlate != null) getIntroSlate(introSlate) else introSlate
    }

    @JvmStatic
    fun getIntroSlate(introSlate: SlateModel?): SlateModel? {
        if (introSlate == null) {
            return introSlate
        }

        // Overwrites any fallbackUrl the slate already had; the caller's object is changed, not a
        // copy.
        introSlate.fallbackUrl = fallbackIntroSlateUrl
        return introSlate
    }

    @JvmStatic
    fun getOutroSlate(outroSlate: SlateModel?): SlateModel? {
        if (outroSlate == null) {
            return outroSlate
        }

        outroSlate.fallbackUrl = fallbackOutroSlateUrl
        return outroSlate
    }

    @JvmStatic
    fun getOutroSlate(modifiableSlateListResponse: List<SlateModel>): SlateModel? {
        val outroSlate = getSlateForType(modifiableSlateListResponse, SlateType.Outro)
        return if (outroSlate != null) getOutroSlate(outroSlate) else outroSlate
    }

    // Returns the first slate of the given type that has a URL
    @JvmStatic
    private fun getSlateForType(modifiableSlateListResponse: List<SlateModel>, slateType: SlateType): SlateModel? {
        // Type is compared by reference (===), and a slate without a URL is skipped even if its
        // type matches. An empty list or no match returns null.
        for (slateResponse in modifiableSlateListResponse) {
            if (slateResponse.getType().isPresent && slateResponse.getType()
                    .get() === slateType && slateResponse.getUrl().isPresent
            ) {
                return slateResponse
            }
        }

        return null
    }

    /**
     * Runs on first use of SlateUtil, so RapidRecapConfig must be ready before any slate call.
     */
    init {
        fallbackIntroSlateUrl = RapidRecapConfig.getInstance().introSlateFallbackUrl
        fallbackOutroSlateUrl = RapidRecapConfig.getInstance().outroSlateFallbackUrl
    }
}
