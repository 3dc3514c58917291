package com.amazon.video.sdk.quickclipsplayer

/**
 * Provider for pagination of clips in Quick Clips Player.
 * Implementations fetch more clips based on the last clip ID.
 *
 * @see PaginationResult for success/error handling.
 */
interface QuickClipsPaginationProvider {
    /**
     * Fetches next batch of clips after the given lastClipId.
     *
     * @param lastClipId The ID of the last clip in the current list, used to fetch next items
     * @param batchSize Number of clips to fetch
     * @return PaginationResult indicating success with clips or error with retry information.
     */
    suspend fun getNextClips(
        lastClipId: String,
        batchSize: Int = 10
    ): PaginationResult
}
