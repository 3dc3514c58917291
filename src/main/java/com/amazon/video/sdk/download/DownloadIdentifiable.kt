/*
 * Declares the single read-only string identifier that implementing download types must expose.
 */
package com.amazon.video.sdk.download

interface DownloadIdentifiable {
    val identifier: String
}
