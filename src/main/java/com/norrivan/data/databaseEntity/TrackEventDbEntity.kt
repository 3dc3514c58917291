/*
 * Room row in track_events where screen, event name, resource id, timestamp and cta are all
 * optional strings, the timestamp kept as text.
 */
package com.norrivan.data.databaseEntity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "track_events")
class TrackEventDbEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val screen : String? = null,
    val eventName : String? = null,
    val resourceId : String? = null,
    val eventTimestamp : String? = null,
    val cta : String? = null
)
