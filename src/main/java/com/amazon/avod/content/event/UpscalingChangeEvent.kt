package com.amazon.avod.content.event

import com.amazon.avod.upscaler.UpscalerStatistics

/**
 * Event used to notify about change of statistics of upscaled stream.
 */
class UpscalingChangeEvent(val upscalerStatistics: UpscalerStatistics)
