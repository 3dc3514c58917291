/*
 * Converts download file records between the domain model and its database entity in both
 * directions, through companion functions that need no instance.
 */
package com.norrivan.data.databaseEntity.mapper

import com.norrivan.data.databaseEntity.DownloadFileDbEntity
import com.norrivan.domain.model.DownloadFile

class DownloadFileDbEntityToDownloadFileMapper {

    companion object {
        /**
         * downloadItemId is downloadId narrowed to Int, and toInt keeps only the low 32 bits.
         */
        fun mapToDbEntity(item: DownloadFile): DownloadFileDbEntity {
            return DownloadFileDbEntity(
                downloadItemId = item.downloadId.toInt(),
                origin = item.origin,
                destination = item.destination,
                downloadId = item.downloadId,
                complete = item.complete

            )
        }

        /**
         * The reverse direction drops downloadItemId and keeps only the four shared fields.
         */
        fun map(item: DownloadFileDbEntity): DownloadFile {
            return DownloadFile(
                origin = item.origin,
                destination = item.destination,
                downloadId = item.downloadId,
                complete = item.complete

            )
        }
    }

}
