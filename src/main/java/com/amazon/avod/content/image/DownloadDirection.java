/*
 * Which way a download pass steps through a chunk's thumbnail indexes.
 */
package com.amazon.avod.content.image;

public enum DownloadDirection {
    FORWARD,
    BACKWARD,
}
