/*
 * Room row tying a download item id to a last position and a string of heartbeat timestamps.
 */
package com.norrivan.data.databaseEntity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class OVXTrackingDbEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val downloadItemId: Int,
    val lastPosition: Int = 0,
    val heartbeatTimestamps: String = "",
)
