package com.norrivan.data.databaseEntity.mapper

import com.norrivan.data.databaseEntity.OVXAssetDbEntity
import com.norrivan.domain.model.OVXAsset
import com.norrivan.domain.model.OVXAssetType

class OVXAssetDbEntityToOVXAssetMapper {

    companion object {

        /**
         * The first argument is always 0L, so the database assigns the key. downloadId is narrowed to Int.
         */
        fun mapToDbEntity(downloadId: Long, item: OVXAsset): OVXAssetDbEntity {
            return OVXAssetDbEntity(
                0L,
                downloadItemId = downloadId.toInt(),
                type = item.type.toString(),
                path = item.path
            )
        }

        /**
         * Only type and path come back. The type string is parsed with OVXAssetType.fromString.
         */
        fun map(item: OVXAssetDbEntity): OVXAsset {
            return OVXAsset(
                type = OVXAssetType.fromString(item.type),
                path = item.path
            )
        }
    }
}
