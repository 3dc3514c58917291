/*
 * Inserting or reordering constants changes the ordinals: High is 0 and Low is 3.
 */
package com.amazon.avod.events;

/**
 * Priority of a queued event. Events are processed in the declaration order of these constants,
 * highest priority first; the ordinal is what is stored with a persisted event.
 */
public enum EventPriority {
    High,
    Medium,
    MediumLow,
    Low
}
