/*
 * Room row for one Amazon receipt, keyed by receiptId so each receipt is stored once.
 */
package com.norrivan.presentationcommon.purchase.amazon.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * hasLwaConsent is false when a caller omits it; both flags are stored as 0 or 1 integers.
 */
@Entity(tableName = "AmazonPurchaseEntity")
data class AmazonPurchaseEntity(
    @PrimaryKey val receiptId: String,
    val userId: String,
    val marketplace: String,
    val isValid: Boolean,
    val hasLwaConsent: Boolean = false
)
