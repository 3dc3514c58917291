/*
 * Declares suspend getters and setters for in-app update state: the last dismissed version and
 * time, the last flexible-prompt time, and a per-version flag for whether priority 2 was shown.
 */
package com.norrivan.presentation.updates

interface InAppUpdatesDataStore {
    suspend fun setLastDismissedVersion(version: Int)
    suspend fun getLastDismissedVersion(): Int
    suspend fun setLastDismissedTime(timeMillis: Long)
    suspend fun getLastDismissedTime(): Long
    suspend fun setLastFlexibleShownTime(timeMillis: Long)
    suspend fun getLastFlexibleShownTime(): Long
    suspend fun hasPriority2ShownForVersion(version: Int): Boolean
    suspend fun setPriority2ShownForVersion(version: Int)
}
