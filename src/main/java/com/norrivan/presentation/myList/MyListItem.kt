/*
 * Wraps a possibly null collection item for data binding, turning each field into a display string
 * with an empty or default fallback and forwarding the three user actions to the callbacks passed
 * in. Each value is computed on first read and then cached for the life of this object.
 */
package com.norrivan.presentation.myList

import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.MyListCollectionItem

class MyListItem(
    private val myListCollectionItem: MyListCollectionItem?,
    private val onRemoveItem: () -> Unit,
    private val onItemClicked: () -> Unit,
    private val onPlayClicked: () -> Unit
) {
    fun removeItem() {
        onRemoveItem()
    }

    fun itemClicked() {
        onItemClicked()
    }

    fun playClicked() {
        onPlayClicked()
    }

    val title: String by lazy {
        myListCollectionItem?.title ?: ""
    }

    val type: CollectionItemType by lazy {
        myListCollectionItem?.type ?: CollectionItemType.UNKNOWN
    }

    val id: String by lazy {
        myListCollectionItem?.id ?: ""
    }

    val image: String by lazy {
        myListCollectionItem?.images?.storyArt?.image16By9?.medium ?: ""
    }

    val rating: String by lazy {
        myListCollectionItem?.rating ?: ""
    }

    val releaseYear: String by lazy {
        // Series show their years text unchanged; other types show releaseYear, where 0 counts as
        // missing, so 0 gives an empty string and 2015 gives "2015".
        if (myListCollectionItem?.type == CollectionItemType.SERIES) {
            myListCollectionItem?.years ?: ""
        } else {
            myListCollectionItem?.releaseYear.takeIf { it != 0 }?.toString() ?: ""
        }
    }


    val duration: String by lazy {
        // A null or 0 duration yields an empty string; 45 becomes "45 Min".
        val value = myListCollectionItem?.duration.takeIf { it != 0 }?.toString()
        if (value.isNullOrEmpty()) {
            ""
        } else {
            "$value Min"
        }
    }

    val playable: Boolean by lazy {
        // An item is playable only when it has a non-empty playlistId. A null item is never
        // playable.
        myListCollectionItem?.playlistId?.isNotEmpty() ?: false
    }
}
