/*
 * Room row for one Amazon purchase, keyed by receipt id so each receipt is one row.
 */
package com.norrivan.presentationcommonnow.purchase.amazon.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "amazonpurchase")
data class AmazonPurchaseEntity(
    @PrimaryKey val receiptId: String,
    val userId: String,
    val marketplace: String,
    val isValid: Boolean,
)
