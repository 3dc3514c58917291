/*
 * Maps nullable domain collection items and top-search items into SearchItem. Each missing field
 * becomes an empty string, the UNKNOWN type or a default Images, so even a null receiver yields a
 * complete item.
 */
package com.norrivan.presentationcommon.search.model

import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.Images
import com.norrivan.domain.model.search.TopSearchesItem

/**
 * Search results always get the fixed collection title "RESULTS", while top searches keep their
 * own collection title.
 */
fun CollectionItem?.toSearchItem():SearchItem {
    return SearchItem(
        title = this?.title.orEmpty(),
        id = this?.id.orEmpty(),
        playlistId = this?.playlistId.orEmpty(),
        collectionTitle = "RESULTS",
        type = this?.type?: CollectionItemType.UNKNOWN,
        images = this?.images?: Images()
    )
}

fun TopSearchesItem?.toSearchItem():SearchItem {
    return SearchItem(
        title = this?.title.orEmpty(),
        id = this?.id.orEmpty(),
        playlistId = this?.playlistId.orEmpty(),
        collectionTitle = this?.collectionTitle.orEmpty(),
        type = this?.type?: CollectionItemType.UNKNOWN,
        images = this?.images?: Images()
    )
}
