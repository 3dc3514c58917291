package com.amazon.video.sdk.player

/**
 * Base of the sub-features a Player exposes (stream, audio control, playlist, reporting, ads,
 * video preview assets).
 */
interface PlayerFeature
