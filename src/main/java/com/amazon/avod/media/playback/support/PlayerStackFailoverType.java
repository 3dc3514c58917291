package com.amazon.avod.media.playback.support;

/**
 * Represents the type of failover.
 */
public enum PlayerStackFailoverType {
    /**
     * Denotes a temporary failover.
     */
    TEMPORARY,
    
    /**
     * Denotes a permanent failover.
     */
    PERMANENT;
}
