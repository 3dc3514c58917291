/*
 * Keeps one playlist id and an optional continuation string in process-wide object state. A later
 * setPendingPlay overwrites an earlier one, and consumePendingPlay hands it out once.
 */
package com.norrivan.presentationcommon

// Holds a single pending play request until it is consumed or cleared.
object PlayAfterAuthManager {
    private var pendingPlaylistId: String? = null
    private var pendingContinuationContext: String = ""

    fun setPendingPlay(playlistId: String, continuationContext: String = "") {
        pendingPlaylistId = playlistId
        pendingContinuationContext = continuationContext
    }

    fun consumePendingPlay(): Pair<String, String>? {
        // A null id means nothing is pending, so the context is not returned on its own.
        val id = pendingPlaylistId ?: return null
        val context = pendingContinuationContext
        pendingPlaylistId = null
        pendingContinuationContext = ""
        return id to context
    }

    fun clear() {
        pendingPlaylistId = null
        pendingContinuationContext = ""
    }
}
