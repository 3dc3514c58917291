/*
 * Contract for items shown in a home collection, carrying playback, display and owning-collection
 * fields.
 */
package com.norrivan.domain.model

interface HomeCollectionItemInterface {
    val id: String
    val playListId: String
    val duration: Double
    val title: String
    val images: Images
    val action: String
    val type: CollectionItemType
    val collectionTitle: String
    val collectionShortname: String
}
