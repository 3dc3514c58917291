package com.amazon.avod.content.event

/**
 * Has no fields, so any instance triggers the same generation.
 */
class GenerateContentBufferDurationEvent {
    // Empty class
    // This event can be used to trigger generation of the buffer duration event
}
