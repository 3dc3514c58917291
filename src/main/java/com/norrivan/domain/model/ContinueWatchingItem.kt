/*
 * A home collection item that adds a Playhead to the HomeCollectionItemInterface fields; its
 * equality covers every constructor property.
 */
package com.norrivan.domain.model

data class ContinueWatchingItem(
    override val id: String,
    override val collectionTitle: String,
    override val collectionShortname: String,
    override val title: String,
    override val images: Images,
    override val playListId: String,
    override val type: CollectionItemType,
    override val action: String,
    override val duration: Double = 0.0,
    val playhead: Playhead
) : HomeCollectionItemInterface {
}
