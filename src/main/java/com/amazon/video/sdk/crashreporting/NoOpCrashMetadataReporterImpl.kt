/*
 * Acts as a CrashMetadataReporter that keeps nothing: the key properties return fixed label
 * strings, getMetadata always returns null, and each report method ignores its map.
 */
package com.amazon.video.sdk.crashreporting

import com.amazon.avod.crashreporting.CrashMetadataReporter

class NoOpCrashMetadataReporterImpl : CrashMetadataReporter {

    override val gtiKey: String get() {
        return "GTI"
    }

    override val clientIdKey: String get() {
        return "Client ID"
    }

    override val streamTypeKey: String get() {
        return "Stream Type"
    }

    override fun getMetadata(metadataType: CrashMetadataReporter.MetadataType): String? {
        return null
    }

    override fun reportCustomMetadata(data: Map<String, String>) {
        // no-op
    }

    override fun reportExperimentInfoMetadata(data: Map<String, String>) {
        // no-op
    }

    override fun reportUserJourneyMetadata(data: Map<String, String>) {
        // no-op
    }
}
