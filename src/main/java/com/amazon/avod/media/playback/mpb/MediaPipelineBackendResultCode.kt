/*
 * Maps backend outcomes to integer codes; zero is success.
 */
package com.amazon.avod.media.playback.mpb

/**
 * Result code for Media Pipeline Backend.
 */
enum class MediaPipelineBackendResultCode(val resultCode: Int) {
    AV_MPB_SUCCESS(0),
    AV_MPB_NOT_FOUND(1),
    AV_MPB_NOT_MUTABLE(2),
    AV_MPB_ALREADY_INITIALIZED(3),
    AV_MPB_NOT_INITIALIZED(4),
    /**
     * Codes jump here, so resultCode cannot be derived from ordinal.
     */
    AV_MPB_BUFFER_FULL(50802),
    AV_MPB_CONCURRENT_INSTANCE_CREATION_FAILED(50042);
}
