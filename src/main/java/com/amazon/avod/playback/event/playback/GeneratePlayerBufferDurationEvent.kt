/*
 * Declares a class with no constructor parameters, fields, methods or supertype.
 */
package com.amazon.avod.playback.event.playback

class GeneratePlayerBufferDurationEvent
