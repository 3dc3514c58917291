package com.amazon.video.sdk.quickclipsplayer

/**
 * Result of a pagination request.
 */
sealed class PaginationResult {
    /**
     * Successful pagination result with clips.
     */
    data class Success(val clips: List<ClipConfig>) : PaginationResult()

    /**
     * Error result with retry information.
     */
    data class Error(
        val retryAfterSeconds: Int?,
        val errorCode: String,
        val errorMessage: String
    ) : PaginationResult()
}
