/*
 * Download modes; ImageDownloaderConfig downgrades MULTIPASS to SERIAL for short content.
 */
package com.amazon.avod.content.image;

public enum ImageDownloadStrategy {
    MULTIPASS,
    SERIAL,
    UNSUPPORTED
}
