/*
 * These extensions turn raw type strings into domain enums and fall back to UNKNOWN for anything
 * unrecognised.
 */
package com.norrivan.data.entity.mapper

import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.playFlowActions.PlayContentType

/**
 * The match is exact and case-sensitive against each entry's toString. Null never matches, so it
 * yields UNKNOWN, as does "movie" in lowercase.
 */
fun String?.toCollectionItemType(): CollectionItemType =
    if (CollectionItemType.entries.any { item -> item.toString() == this }) {
        this?.let { CollectionItemType.valueOf(it) } ?: CollectionItemType.UNKNOWN
    } else {
        CollectionItemType.UNKNOWN
    }

/**
 * "VIDEO" maps to TRAILER along with "TRAILER" itself, and any other or differently cased string
 * gives UNKNOWN.
 */
fun String.toPlayContentType(): PlayContentType =
    when (this) {
        "EPISODE" -> PlayContentType.EPISODE
        "TRAILER" -> PlayContentType.TRAILER
        "MOVIE" -> PlayContentType.MOVIE
        "PROMO" -> PlayContentType.PROMO
        "VIDEO" -> PlayContentType.TRAILER
        "PREROLL" -> PlayContentType.PREROLL
        else -> PlayContentType.UNKNOWN
    }
