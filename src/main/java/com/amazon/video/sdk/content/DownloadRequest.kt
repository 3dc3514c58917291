package com.amazon.video.sdk.content

import com.amazon.video.sdk.player.ContentConfig

/**
 * A downloading request for proactive caching
 */
public interface DownloadRequest {
    /**
     * Content configuration of the download
     *
     * @return initial request content configuration
     */
    public val contentConfig: ContentConfig

    /**
     * Epoch timestamp (ms) of the request
     *
     * @return timestamp in milliseconds since Unix epoch
     */
    public val epochRequestTimeMillis: Long

    /**
     * Unique identifier for a download attempt
     *
     * @return download request unique id
     */
    public val UUID: String
}
