/*
 * The domain's view of a stream's encryption scheme, with UNKNOWN as EpixStream's default value.
 */
package com.norrivan.domain.playFlowActions

/**
 * Common-encryption scheme of a DASH stream.
 */
enum class EncryptionScheme {
    CBCS,
    CENC,
    UNKNOWN
}
