/*
 * Names non-templated IVA native tracker URL types with their string keys.
 */
package com.amazon.avod.playback.iva

enum class IvaNativeNonTemplatedTrackerUrlTypes(val value: kotlin.String) {
    IVA_FIRST_CLICK("ivaFirstClick")
}
