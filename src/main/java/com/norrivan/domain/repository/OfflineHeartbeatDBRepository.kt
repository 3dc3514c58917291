/*
 * Declares suspend storage of OfflineHeartbeatEvent records keyed by a String id, from adding a
 * heartbeat, through updating its last position, to deletion. It also has a lookup that turns an
 * id and a heartbeat list string into a SyncOfflineHeartbeatAuxClass.
 */
package com.norrivan.domain.repository

import com.norrivan.data.core.DataDb
import com.norrivan.data.databaseEntity.OVXTrackingDbEntity
import com.norrivan.domain.repository.OfflineHeartbeatEvent
import com.norrivan.domain.repository.SyncOfflineHeartbeatAuxClass
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface OfflineHeartbeatDBRepository {
    suspend fun addHeartbeat(id: String, lastPosition: Int, currentTimeStamp: String)

    suspend fun getOfflineHeartbeats(): List<OfflineHeartbeatEvent>

    /**
     * The return type is nullable, so an id with no record can come back as null.
     */
    suspend fun getOfflineHeartbeatById(id: String): OfflineHeartbeatEvent?

    suspend fun getHeartbeatTokenBasedOnId(
        id: String,
        heartbeatListString: String
    ): SyncOfflineHeartbeatAuxClass

    suspend fun deleteHeartbeat(id: String)

    suspend fun updateLastPosition(id: String, lastPosition: Int)
}
