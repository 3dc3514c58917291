/*
 * Holds compile-time constants for film maker mode signalling: picture size and position keys, a
 * content URI, and vendor property keys with their content-type and compatibility values.
 */
package com.amazon.avod.media.fmm

object PictureModeConstants {
    const val FMM_V_WIDTH = "Width"
    const val FMM_V_HEIGHT = "Hight"
    const val FMM_V_X = "positionX"
    const val FMM_V_Y = "positionY"
    const val FMM_SIGNAL = "fmm_signal"
    const val FMM_SOURCE = "Source"
    const val FMM_MM = "mm"
    const val PVOCM_CONTENT_TYPE_KEY = "vendor.amazon.primevideo-ocm.content-type"
    const val PVOCM_CONTENT_TYPE_VALUE_VOD = "vod"
    const val PVOCM_CONTENT_TYPE_VALUE_LIVE = "live"

    /** The content Uri for the MTK FILM_MAKER data  */
    const val FMM_MTK_URI = "content://com.mediatek.tv.settingspqdb/fmmNotify"

    const val FMM_COMPATIBLE_KEY = "vendor.amazon.filmmaker-mode"
    /**
     * Unlike the other constants, this one is an Int rather than a String.
     */
    const val FMM_COMPATIBLE_VALUE = 1
}
