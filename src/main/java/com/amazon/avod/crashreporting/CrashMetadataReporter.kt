/*
 * Declares crash-report metadata access: three report methods take string maps, getMetadata
 * returns a nullable String per MetadataType, and implementers supply three key names.
 */
package com.amazon.avod.crashreporting

interface CrashMetadataReporter {
    fun getMetadata(metadataType: MetadataType): String?

    fun reportCustomMetadata(data: Map<String, String>)

    fun reportExperimentInfoMetadata(data: Map<String, String>)

    fun reportUserJourneyMetadata(data: Map<String, String>)

    enum class MetadataType {
        USER_JOURNEY, EXPERIMENT_INFO, CUSTOM
    }

    val clientIdKey: String
    val gtiKey: String
    val streamTypeKey: String
}
