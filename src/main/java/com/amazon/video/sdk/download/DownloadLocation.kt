/*
 * Lists three storage locations for downloads: internal, external and emulated storage.
 */
package com.amazon.video.sdk.download

enum class DownloadLocation {
    InternalStorage,
    ExternalStorage,
    EmulatedStorage;
}
