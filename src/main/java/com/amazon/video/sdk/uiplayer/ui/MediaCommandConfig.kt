package com.amazon.video.sdk.uiplayer.ui

import com.amazon.avod.playbackclient.mediacommand.MediaCommandManagerInterface

/**
 * Data to retrieve Media Commands.
 *
 * @param mediaCommandManager see [MediaCommandManagerInterface]
 */
data class MediaCommandConfig(
    val mediaCommandManager: MediaCommandManagerInterface
)
