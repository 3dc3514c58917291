package com.amazon.avod.content.event

import com.amazon.avod.media.framework.event.SingleThreadedEventDispatcher

/**
 * Event bus that provides communication between component managing upscaling feature and their clients.
 * UpscalerEventBus delivers events synchronously.
 */
class UpscalerEventBus : SingleThreadedEventDispatcher("UpscalerEventBus")
