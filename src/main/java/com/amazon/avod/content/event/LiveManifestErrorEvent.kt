package com.amazon.avod.content.event

/**
 * Contains information about outstanding live manifest errors
 */
interface LiveManifestErrorEvent {
    /**
     * Implementers must supply a non-null status on every read.
     */
    val liveManifestStatus: LiveManifestStatus
}
