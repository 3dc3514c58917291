/*
 * Wraps a possibly null CollectionItem for data binding: on first access, each missing field
 * becomes an empty string, and a missing type becomes MOVIE.
 */
package com.norrivan.presentation.originals

import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.CollectionItemType

class OriginalsItem(val collectionItem: CollectionItem?) {

    val title: String by lazy { collectionItem?.title ?: "" }

    val id: String by lazy { collectionItem?.id ?: "" }
    val image: String by lazy { collectionItem?.images?.storyArt?.image16By9?.medium ?: "" }

    val type: CollectionItemType by lazy { collectionItem?.type ?: CollectionItemType.MOVIE }
}
