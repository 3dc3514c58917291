package com.amazon.avod.content.event

/**
 * Event used to notify about request to reset to their default values
 * all entities data related to statistics of upscaled stream.
 */
class UpscalingResetEvent
