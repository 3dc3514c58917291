package com.amazon.avod.playback.sye

import kotlin.jvm.JvmStatic

/**
 * This singleton class holds the selected CDN and selected PoP (Point of Presence).
 */
object SyeCDNAffinityHolder {
    private var mCDN: String? = null
    private var mPoP: String? = null
    /**
     * CDN and PoP are always set and cleared as a pair; the getters return null before the first
     * set and after clearing.
     */
    fun setCdnAffinity(cdn: String, pop: String) {
        mCDN = cdn
        mPoP = pop
    }

    @JvmStatic
    fun getCdn(): String? {
        return mCDN
    }

    @JvmStatic
    fun getPop(): String? {
        return mPoP
    }

    /**
     * Clear the infos of the affinity for SYE
     */
    @JvmStatic
    fun clearCdnAffinity() {
        mCDN = null
        mPoP = null
    }
}
