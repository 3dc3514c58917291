/*
 * Holds one collection entry as an immutable value; the overridden members fill
 * HomeCollectionItem, while the added detail fields all have defaults, so callers need not supply
 * them.
 */
package com.norrivan.domain.model

/**
 * Defaults are not all empty: releaseYear starts at 1984, and rating is nullable but starts as an
 * empty string.
 */
data class HomeDefaultCollectionItem(
    override val id: String,
    override val collectionTitle: String,
    override val collectionShortname: String,
    override val title: String,
    override val images: Images,
    override val playListId: String,
    override val type: CollectionItemType,
    override val action: String,
    override val duration: Double = 0.0,
    override val labels: List<String> = listOf(),
    val synopsis: String = "",
    val releaseYear: Int = 1984,
    val years: String = "",
    val rating: String? = "",
    val promotionalMessage:String ="",
    val genres: List<String> = emptyList(),
    val seasonsEpisodesTitle:String="",
): HomeCollectionItem()
