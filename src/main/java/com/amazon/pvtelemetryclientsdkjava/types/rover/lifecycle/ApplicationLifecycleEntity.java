/*
 * Ties one lifecycle transition to the application itself; getType returns Application, serialized
 * as "_type" by LifecycleEntity, and the transition carries its own "_type".
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle;

/**
 * Application lifecycle entity.
 * Represents lifecycle events for the application itself.
 */
public class ApplicationLifecycleEntity extends LifecycleEntity {
    private final LifecycleTransition transition;
    
    /**
     * Leaves the transition null.
     */
    public ApplicationLifecycleEntity() {
        super();
        this.transition = null;
    }
    
    public ApplicationLifecycleEntity(LifecycleTransition transition) {
        this.transition = transition;
    }
    
    @Override
    public EntityType getType() {
        return EntityType.Application;
    }
    
    public LifecycleTransition getTransition() {
        return transition;
    }
}
