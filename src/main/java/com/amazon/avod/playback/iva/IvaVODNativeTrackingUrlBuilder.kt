/*
 * Builds IVA native VOD tracking URLs by filling four macros and passing them to the
 * TemplatedEventTracker. The three public overloads differ in the event type and error code
 * source. The first is any event with no error code; the second is an error event with an elapsed
 * time and IVAErrorCode; the third is an error event from a tracking error code with elapsed time
 * 0. All three delegate to the private overload, which picks the creative version code and builds
 * the macro map.
 */
package com.amazon.avod.playback.iva

import com.amazon.avod.ads.IVAErrorCode
import com.amazon.avod.ads.IvaTrackingErrorCodes
import com.amazon.avod.ads.api.livetracking.TemplatedEventTracker

/**
 * Builds populated VOD tracking urls for IVA native events through the [TemplatedEventTracker].
 */
class IvaVODNativeTrackingUrlBuilder(private val templatedEventTracker: TemplatedEventTracker) {

    /**
     * Get the populated url for a type of tracking url defined by [IvaNativeEventTrackingUrlEventTypes],
     * with the ability to provide a specific [elapsedAdDurationMillis].
     */
    fun getPopulatedTrackingUrl(
            eventType: IvaNativeEventTrackingUrlEventTypes,
            elapsedAdDurationMillis: kotlin.Long,
            isIvaBaselineEnabled: kotlin.Boolean = false,
            isIvaSurfaceXEnabled: kotlin.Boolean = false,
            sfxCreativeVersionCode: kotlin.String = ""
    ): kotlin.String {
        // The error code is passed as null, so the ERRORCODE macro receives the empty placeholder
        // value for non-error events.
        return getPopulatedTrackingUrl(
                eventType.getReportingName(),
                elapsedAdDurationMillis,
                null,
                isIvaBaselineEnabled,
                isIvaSurfaceXEnabled,
                sfxCreativeVersionCode
        )
    }

    /**
     * Get the populated url utilizing [IvaNativeEventTrackingUrlEventTypes.IVA_ERROR] for the event tracking
     * type, with the ability to provide a specific [elapsedAdDurationMillis] and [errorCode].
     */
    fun getPopulatedTrackingUrl(
            elapsedAdDurationMillis: kotlin.Long,
            errorCode: IVAErrorCode,
            isIvaBaselineEnabled: kotlin.Boolean = false,
            isIvaSurfaceXEnabled: kotlin.Boolean = false,
            sfxCreativeVersionCode: kotlin.String = ""
    ): kotlin.String {
        return getPopulatedTrackingUrl(
                IvaNativeEventTrackingUrlEventTypes.IVA_ERROR.getReportingName(),
                elapsedAdDurationMillis,
                errorCode.getErrorCode(),
                isIvaBaselineEnabled,
                isIvaSurfaceXEnabled,
                sfxCreativeVersionCode
        )
    }

    /**
     * Get the populated url utilizing [IvaNativeEventTrackingUrlEventTypes.IVA_ERROR] and set
     * the dynamic [errorCode] of the url
     */
    fun getPopulatedTrackingUrl(
            errorCode: IvaTrackingErrorCodes,
            isIvaBaselineEnabled: kotlin.Boolean = false,
            isIvaSurfaceXEnabled: kotlin.Boolean = false,
            sfxCreativeVersionCode: kotlin.String = ""
    ): kotlin.String {
        // This overload has no elapsed time, so ATTIME is always reported as 0.
        return getPopulatedTrackingUrl(
                IvaNativeEventTrackingUrlEventTypes.IVA_ERROR.getReportingName(),
                0,
                errorCode.getErrorCode(),
                isIvaBaselineEnabled,
                isIvaSurfaceXEnabled,
                sfxCreativeVersionCode
        )
    }

    private fun getPopulatedTrackingUrl(
            eventType: kotlin.String,
            elapsedAdDurationMillis: kotlin.Long,
            optionalErrorCode: kotlin.String?,
            isIvaBaselineEnabled: kotlin.Boolean = false,
            isIvaSurfaceXEnabled: kotlin.Boolean = false,
            sfxCreativeVersionCode: kotlin.String = ""
    ): kotlin.String {
        // The map is typed String to String, so a missing error code must become the placeholder
        // constant rather than null.
        val errorCode = optionalErrorCode ?: ERROR_CODE_EMPTY_VALUE

        // Creative version code maps
        // sfx -> [sfxCreativeVersionCode]
        // iva baseline enabled -> native_1_1
        // otherwise -> native_1_0
        val finalCreativeVersionCode = when {
            // SurfaceX wins over baseline when both flags are set. For example, with both true and
            // sfxCreativeVersionCode "sfx_2", the result is "sfx_2", not native_1_1.
            isIvaSurfaceXEnabled -> sfxCreativeVersionCode
            isIvaBaselineEnabled -> CREATIVE_RENDER_VERSION_BASELINE_IVA
            else -> CREATIVE_RENDER_VERSION
        }

        // Keys are the macro enum names via toString, such as "ATTIME". Elapsed time is its
        // decimal string, so 1500 ms becomes "1500".
        return templatedEventTracker.createEventTrackerUrl(
                mapOf<kotlin.String, kotlin.String>(
                        IvaVODNativeTrackingUrlMacro.ATTIME.toString() to elapsedAdDurationMillis.toString(),
                        IvaVODNativeTrackingUrlMacro.CREATIVE_RENDER_VERSION.toString() to finalCreativeVersionCode,
                        IvaVODNativeTrackingUrlMacro.EVENTTYPE.toString() to eventType,
                        IvaVODNativeTrackingUrlMacro.ERRORCODE.toString() to errorCode
                )
        )
    }

    companion object {
        private const val CREATIVE_RENDER_VERSION = "native_1_0"
        const val CREATIVE_RENDER_VERSION_BASELINE_IVA = "native_1_1"
        const val CREATIVE_RENDER_VERSION_SURFACE_X_PREFIX = "sfx"
        private const val ERROR_CODE_EMPTY_VALUE = ""
    }
}
