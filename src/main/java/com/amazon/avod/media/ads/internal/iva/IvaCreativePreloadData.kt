/*
 * Holds a parsed IVA VAST extension together with a creative's start time and duration, both in
 * milliseconds.
 */
package com.amazon.avod.media.ads.internal.iva

import com.amazon.avod.ads.parser.vast.IvaVastExtension

data class IvaCreativePreloadData(
        val ivaVastExtension: IvaVastExtension,
        var creativeStartTimeInMilliseconds: Long,
        var creativeDurationInMilliseconds: Long)
