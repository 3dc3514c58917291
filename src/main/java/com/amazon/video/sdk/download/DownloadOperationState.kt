package com.amazon.video.sdk.download

/**
 * States carried by DownloadOperationStateChange. Error is its own state, not a flag on another.
 */
enum class DownloadOperationState {
    /** Operation is initialized */
    Initialized,
    /** Operation is pending */
    Pending,
    /** Operation is downloading */
    Downloading,
    /** Operation is paused. */
    Paused,
    /** Operation is completed */
    Completed,
    /** Operation is deleting */
    Deleting,
    /** Operation is deleted */
    Deleted,
    /** Operation is in an error state. */
    Error
}
