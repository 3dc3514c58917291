/*
 * Room database at schema version 1 that holds my-list collection items, reached through one DAO,
 * with no schema exported.
 */
package com.norrivan.presentation.core

import androidx.room.Database
import androidx.room.RoomDatabase

import com.norrivan.presentationcommon.entities.MyListCollectionItemEntity

@Database(entities = [MyListCollectionItemEntity::class], version = 1, exportSchema = false)
abstract class EpixDb : RoomDatabase() {
    abstract fun myListCollectionItemDao(): MyListCollectionItemDao
}
