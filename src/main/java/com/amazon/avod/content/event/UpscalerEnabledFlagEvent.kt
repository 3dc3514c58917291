package com.amazon.avod.content.event

/**
 * Event that notifies consumers about change of state of video super resolution feature.
 */
class UpscalerEnabledFlagEvent(val isEnabled: Boolean)
