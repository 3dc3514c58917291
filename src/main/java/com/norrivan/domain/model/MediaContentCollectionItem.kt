/*
 * Defines the fields every collection entry must supply, placing it under the sealed content item
 * type.
 */
package com.norrivan.domain.model

abstract class MediaContentCollectionItem: MediaContentItem {
    abstract override val id: String
    abstract val title: String
    abstract val images : Images
    abstract val playlistId : String
    abstract val duration : Double
    /**
     * Elements may be null here, but an implementation may narrow this to non-null strings because
     * List is covariant.
     */
    abstract val labels: List<String?>
    abstract val type: CollectionItemType
    abstract val action : String
    abstract val collectionTitle: String
    abstract val collectionShortname: String
}
