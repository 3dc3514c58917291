package com.norrivan.presentationcommon.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of a My List page (queue or history) as EpixDb keeps it; selectionName names the list the
 * row belongs to, the column MyListCollectionItemDao filters on.
 */
@Entity(tableName = "welcome_page_item")
data class MyListCollectionItemEntity(
    @PrimaryKey val id: String,
    val type: String,
    val title: String,
    val image: String,
    val releaseYear: String,
    val years: String,
    val rating: String,
    val duration: String,
    val deleteId: String,
    @ColumnInfo(name = "myListCollectionType") val selectionName: String,
    val playListId: String,
    val movieId: String
)
