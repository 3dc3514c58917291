/*
 * Tracks the stored user id; a switch to a different user wipes downloaded content first.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.dataStore.SettingsDataStore
import kotlinx.coroutines.flow.firstOrNull

class HandleDownloadsOnUserChangedImpl(
    private val settingsDataStore: SettingsDataStore,
    private val deleteAllDownloadedContent: DeleteAllDownloadedContent,
    getSession: GetSession
) : UseCaseImpl<Long, Unit>(getSession), HandleDownloadsOnUserChanged {

    override suspend fun execute(params: Long) {
        // firstOrNull gives null when the flow ends without emitting, which is handled as no
        // stored user.
        val currentUserId = settingsDataStore.getUserId().firstOrNull()

        if (currentUserId == null) {
            settingsDataStore.saveUserId(params)
        } else if (currentUserId != params) {
            // For example, stored 5 and params 7: downloads are deleted, then 7 is saved; if
            // deletion throws, the new id is never saved.
            deleteAllDownloadedContent(Unit)
            settingsDataStore.saveUserId(params)
        }
    }
}
