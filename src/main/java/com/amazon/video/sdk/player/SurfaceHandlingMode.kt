package com.amazon.video.sdk.player

/**
 * Describes how the playback surface is handled by the [Player]
 */
enum class SurfaceHandlingMode {

    /**
     * The [Player] uses an application-provided surface for playback via [RenderingConfig.playbackSurface].
     */
    CREATE,

    /**
     * The surface for playback is automatically created and added to the provided
     * [RenderingConfig.parentView].
     */
    ATTACH,

    /**
     * Audio only mode. Do not require or create a surface.
     */
    AUDIO_ONLY
}
