/*
 * Declares the Room database at schema version 2, with one table of Amazon purchases reached
 * through its DAO.
 */
package com.norrivan.presentationcommon.purchase.amazon.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [AmazonPurchaseEntity::class],
    version = 2,
    autoMigrations = [],
    exportSchema = false
)
abstract class AmazonPurchaseDB : RoomDatabase() {
    abstract fun amazonPurchaseDao(): AmazonPurchaseDao
}
