/*
 * Holds the flattened fields of one search result or top-search entry, as built by the
 * toSearchItem mappers.
 */
package com.norrivan.presentationcommon.search.model

import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.Images

data class SearchItem(
    val title:String,
    val id:String,
    val playlistId:String,
    val collectionTitle:String,
    val type: CollectionItemType ,
    val images:Images
)
