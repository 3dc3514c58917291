package com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle;

/**
 * Types of lifecycle entities.
 * Used for type discrimination in lifecycle entity hierarchy.
 */
public enum EntityType {
    /** Application lifecycle entity */
    Application,
    
    /** Playback lifecycle entity */
    Playback
}
