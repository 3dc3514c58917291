/*
 * Genre item for the TV catalogue that fills in the collection-item base properties. Only id,
 * title and collectionShortname are required, type defaults to COLLECTION, and it adds its own
 * imageUrl.
 */
package com.norrivan.domain.model

data class TvGenreItem(
    override val id: String,
    override val title: String,
    override val collectionShortname: String,
    override val collectionTitle: String = "",
    override val labels: List<String> = emptyList(),
    override val images: Images = Images(),
    override val playlistId: String = "",
    override val type: CollectionItemType = CollectionItemType.COLLECTION,
    override val action: String = "",
    override val duration: Double = 0.0,
    val imageUrl: String = ""
) : MediaContentCollectionItem()
