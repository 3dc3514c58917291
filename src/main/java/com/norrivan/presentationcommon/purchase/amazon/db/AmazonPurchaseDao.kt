/*
 * Room access to stored Amazon purchases: a blocking write of one row and a suspending read of
 * every row.
 */
package com.norrivan.presentationcommon.purchase.amazon.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AmazonPurchaseDao {
    /**
     * REPLACE overwrites any existing row with the same receiptId instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    fun insert(purchase: AmazonPurchaseEntity)

    @Query("SELECT * FROM AmazonPurchaseEntity")
    suspend fun getAll(): List<AmazonPurchaseEntity>
}
