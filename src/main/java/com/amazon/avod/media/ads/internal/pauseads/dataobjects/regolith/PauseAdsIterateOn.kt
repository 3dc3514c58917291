/*
 * Names pause-ad iteration modes; each constant carries the same string for Gson serialization and
 * for toString.
 */
package com.amazon.avod.media.ads.internal.pauseads.dataobjects.regolith

import com.google.gson.annotations.SerializedName

enum class PauseAdsIterateOn(private val parseName: String) {
    @SerializedName("deliveryOrExpiry")
    DELIVERY_OR_EXPIRY("deliveryOrExpiry"),

    @SerializedName("afterTimeInSec")
    AFTER_TIME_IN_SECONDS("afterTimeInSec"),

    @SerializedName("unknownOperation")
    UNKNOWN_OPERATION("unknownOperation");

    /**
     * Returns the wire name, e.g. "afterTimeInSec", not the constant name.
     */
    override fun toString(): String {
        return parseName
    }
}
