/*
 * Room database at schema version 1 with one table of Amazon purchases, reached through its DAO.
 */
package com.norrivan.presentationcommonnow.purchase.amazon.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [AmazonPurchaseEntity::class], version = 1, exportSchema = false)
abstract class AmazonPurchaseDB : RoomDatabase() {
    abstract fun amazonPurchaseDao(): AmazonPurchaseDao
}
