@file:JvmName("TrickplayUrlsKt")

package com.amazon.avod.playbackresourcev2.vod

import com.google.common.collect.ImmutableMultimap

/**
 * Converts [TrickplayUrlsResult] to an [ImmutableMultimap], filtering any null or empty values.
 */
fun TrickplayUrlsResult.convertToImmutableMultiMap(): ImmutableMultimap<String, String> {
    val imb: ImmutableMultimap.Builder<String, String> = ImmutableMultimap.builder()
    // A null urls list yields an empty multimap; a resolution repeated across entries keeps each
    // URL.
    this.urls?.filter{result ->
        !result.resolution.isNullOrEmpty() && !result.url.isNullOrEmpty()
    }?.forEach { imb.put(it.resolution!!, it.url!!) }
    return imb.build()
}
