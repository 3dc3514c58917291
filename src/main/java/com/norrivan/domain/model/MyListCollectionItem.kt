package com.norrivan.domain.model

/**
 * Represents an item in the User's MyList collection.
 * @property id // The unique identifier of the collection item.
 * @property type // The CollectionItemType of the collection item.
 * @property title // The title of the collection item.
 * @property images // The images of the collection item.
 * @property releaseYear // The release year of the collection item as an Int (e.g., 2012).
 * @property years // The release year of the collection item as a String (e.g., 2012-2018).
 * @property rating // The rating of the collection item.
 * @property duration // The duration of the collection item.
 * @property playlistId // The ID of the playlist the collection item belongs to.
 * @property totalCount // The total number of items in the playlist.
 */
data class MyListCollectionItem(
    val id : String,
    val type : CollectionItemType,
    val title : String,
    val images : Images,
    val releaseYear : Int,
    val years: String,
    val rating : String,
    val duration: Int? = 0,
    val playlistId : String,
    val totalCount : Int = 0
)
