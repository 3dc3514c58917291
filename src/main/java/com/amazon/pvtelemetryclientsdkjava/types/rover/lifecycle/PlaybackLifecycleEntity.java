/*
 * Ties a lifecycle transition to one player, named by playerId; getType returns Playback under
 * "_type", and RoverLifecycleEvent converts this entity and its nested transition into a map.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle;

/**
 * Playback lifecycle entity.
 * Represents lifecycle events for media playback.
 */
public class PlaybackLifecycleEntity extends LifecycleEntity {
    private final String playerId;
    private final LifecycleTransition transition;
    
    public PlaybackLifecycleEntity() {
        super();
        this.playerId = null;
        this.transition = null;
    }
    
    /**
     * Either argument may be null; nothing here checks them.
     */
    public PlaybackLifecycleEntity(String playerId, LifecycleTransition transition) {
        this.playerId = playerId;
        this.transition = transition;
    }
    
    @Override
    public EntityType getType() {
        return EntityType.Playback;
    }
    
    public String getPlayerId() {
        return playerId;
    }
    
    public LifecycleTransition getTransition() {
        return transition;
    }
}
