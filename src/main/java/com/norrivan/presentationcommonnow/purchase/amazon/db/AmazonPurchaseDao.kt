/*
 * Room access to the amazonpurchase table: each insert call adds one entity, and getAll reads back
 * every row.
 */
package com.norrivan.presentationcommonnow.purchase.amazon.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface AmazonPurchaseDao {
    @Insert
    fun insert(purchase: AmazonPurchaseEntity)

    @Query("SELECT * FROM amazonpurchase")
    fun getAll(): List<AmazonPurchaseEntity>
}
