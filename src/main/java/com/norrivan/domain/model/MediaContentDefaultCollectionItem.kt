/*
 * Concrete collection entry that adds descriptive fields for detail display; as a data class,
 * equality compares every constructor value.
 */
package com.norrivan.domain.model

/**
 * Only the first eight fields are required; the rest default to empty or zero, except releaseYear
 * (1984) and rating, which is nullable yet defaults to "".
 */
data class MediaContentDefaultCollectionItem(
    override val id: String,
    override val collectionTitle: String,
    override val collectionShortname: String,
    override val title: String,
    override val images: Images,
    override val playlistId: String,
    override val type: CollectionItemType,
    override val action : String,
    override val duration: Double = 0.0,
    override val labels: List<String> = listOf(),
    val synopsis: String = "",
    val releaseYear: Int = 1984,
    val years : String = "",
    val rating : String? = "",
    val promotionalMessage: String = "",
    val genres: List<String?> = emptyList(),
    val seasonsEpisodesTitle: String = ""
): MediaContentCollectionItem()
