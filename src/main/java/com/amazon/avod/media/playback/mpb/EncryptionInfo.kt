package com.amazon.avod.media.playback.mpb

/**
 * Information related to an encrypted sample (common encryption).
 */
data class EncryptionInfo(
        /**
         * Key id the sample is encrypted with
         */
        val keyId: ByteArray?,
        /**
         * Initialization vector of the sample
         */
        val iv: ByteArray?,
        /**
         * Number of clear bytes of each subsample
         */
        val numBytesOfClearData: IntArray?,
        /**
         * Number of encrypted bytes of each subsample
         */
        val numBytesOfEncryptedData: IntArray?
)
