/*
 * Defines the fields every home collection entry must supply; being sealed, its subclasses stay in
 * this package and module.
 */
package com.norrivan.domain.model

sealed class HomeCollectionItem : HomeItem {
    abstract override val id: String
    abstract val action: String
    abstract val collectionShortname: String
    abstract val collectionTitle: String
    abstract val duration: Double
    abstract val images: Images
    abstract val labels: List<String>
    abstract val playListId: String
    abstract val title: String
    abstract val type: CollectionItemType
}
