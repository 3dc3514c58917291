/*
 * Holds a VideoCacheManager that is injected once through initialize, and passes requests to clear
 * the cache on to it.
 */
package com.amazon.avod.sonarclientsdk.platform

import com.amazon.avod.core.constants.UrlType
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.contentcache.VideoCacheManager
import com.amazon.avod.util.DLog

class HeadlessStreamingController : HeadlessStreamingControllerInterface {
    private var videoCacheManager: VideoCacheManager? = null

    override fun initialize(_videoCacheManager: VideoCacheManager) {
        // Only the first injection is kept. Later calls are ignored without logging, so the
        // manager cannot be swapped after setup.
        if (this.videoCacheManager == null) {
            DLog.logf("Sonar videoCacheManager has been injected successfully with $_videoCacheManager")
            this.videoCacheManager = _videoCacheManager
        }
    }

    override fun configure(duration: TimeSpan, maxBitrateKbps: Int, targetCDN: String) {
        TODO("Not yet implemented https://issues.example/issues/PVPO-7037")
    }

    override fun cacheTitle(tileId: String, urlType: UrlType) {
        TODO("To be implemented")
    }

    override fun clearCache() {
        // Does nothing before initialize, because the manager is still null.
        this.videoCacheManager?.clearLiveCache(true)
    }
}
