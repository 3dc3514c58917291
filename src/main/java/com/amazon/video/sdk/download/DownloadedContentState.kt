/*
 * Lists the lifecycle states a downloaded title can report, including Error.
 */
package com.amazon.video.sdk.download

enum class DownloadedContentState {
    Downloading,
    Downloaded,
    Deleting,
    Deleted,
    Error
}
