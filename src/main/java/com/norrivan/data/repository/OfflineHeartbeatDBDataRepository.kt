/*
 * Stores offline playback heartbeats per downloaded item in the local database, where each row
 * keeps a JSON-encoded list of timestamp strings and the last playback position. addHeartbeat
 * appends the current time to that list on the IO dispatcher. deleteHeartbeat empties the list,
 * and the read methods map rows to OfflineHeartbeatEvent. getHeartbeatTokenBasedOnId pairs a JSON
 * timestamp list with the heartbeat token of the matching download so both can be synced together.
 * Ids arrive as strings and are converted with toInt or toLong, so a non-numeric id throws
 * NumberFormatException.
 */
package com.norrivan.data.repository

import com.norrivan.data.core.DataDb
import com.norrivan.data.databaseEntity.OVXTrackingDbEntity
import com.norrivan.domain.repository.OfflineHeartbeatDBRepository
import com.norrivan.domain.repository.OfflineHeartbeatEvent
import com.norrivan.domain.repository.SyncOfflineHeartbeatAuxClass
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OfflineHeartbeatDBDataRepository(
    private val dataDb: DataDb
): OfflineHeartbeatDBRepository {

    @OptIn(ExperimentalTime::class)
    override suspend fun addHeartbeat(id: String, lastPosition: Int, currentTimeStamp: String) {
        withContext(Dispatchers.IO) {
            // The append is a read-modify-write of the whole JSON list, so the current row must be
            // loaded before the new timestamp can be added.
            val existing = dataDb.offlineOvxTrackingDao().getById(id.toInt())

            val gson = Gson()
            val listType = object : TypeToken<List<String>>() {}.type
            // Gson returns null for a null input, so a missing row or an empty column starts from
            // an empty list instead of failing.
            val oldHb: List<String> =
                gson.fromJson(existing?.heartbeatTimestamps, listType) ?: emptyList()
            // The stored value is an ISO-8601 instant from the system clock, so two calls give a
            // list such as ["...T10:00:00Z", "...T10:00:30Z"].
            val newHb = oldHb + Clock.System.now().toString()

            val updatedJson = gson.toJson(newHb)
            dataDb.offlineOvxTrackingDao()
                .updateHeartbeatTimestamps(id.toLong(), updatedJson, lastPosition)
        }
    }

    override suspend fun getOfflineHeartbeats(): List<OfflineHeartbeatEvent> {
        return dataDb.offlineOvxTrackingDao()
            .getAll()
            .map { it.toOfflineHeartbeatEvent() }
    }

    override suspend fun getOfflineHeartbeatById(id: String): OfflineHeartbeatEvent? {
        return dataDb.offlineOvxTrackingDao()
            .getById(id.toInt())
            ?.toOfflineHeartbeatEvent()
    }

    override suspend fun getHeartbeatTokenBasedOnId(
        id: String,
        heartbeatListString: String
    ): SyncOfflineHeartbeatAuxClass {
        // The download row supplies only the heartbeat token, and the timestamps come from the
        // caller's JSON string.
        val downloadItemWithFileAndOvx =
            dataDb.downloadItemWithFilesAndOVXsFiles().getDownload(id.toLong())
        val gson = Gson()
        val listType = object : TypeToken<List<String>>() {}.type
        val heartbeatTimestamps =
            gson.fromJson<List<String>>(heartbeatListString, listType) ?: emptyList()
        // When no download item exists, the token falls back to an empty string and the timestamps
        // are still returned.
        val heartbeatToken = downloadItemWithFileAndOvx?.downloadItem?.heartbeatToken ?: ""
        return SyncOfflineHeartbeatAuxClass(heartbeatToken, heartbeatTimestamps)
    }

    override suspend fun deleteHeartbeat(id: String) {
        // Only the timestamp list is cleared, so the tracking row and its last position stay in
        // place.
        dataDb.offlineOvxTrackingDao()
            .clearHeartbeatTimestamps(id.toInt())
    }

    override suspend fun updateLastPosition(id: String, lastPosition: Int) {
        withContext(Dispatchers.IO) {
            dataDb.offlineOvxTrackingDao()
                .updateLastPosition(id.toInt(), lastPosition)
        }
    }

    private fun OVXTrackingDbEntity.toOfflineHeartbeatEvent(): OfflineHeartbeatEvent {
        return OfflineHeartbeatEvent(
            videoItemDownloadId = this.downloadItemId.toString(),
            lastPosition = this.lastPosition,
            heartbeatTimestamps = this.heartbeatTimestamps,
        )
    }
}
