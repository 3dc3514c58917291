package com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle;

/**
 * Lifecycle indicating that the entity has ended.
 */
public class EndLifecycleTransition extends LifecycleTransition {
    
    public EndLifecycleTransition() {
        super();
    }
    
    /**
     * Carries no data of its own; only the End discriminator is written.
     */
    @Override
    public LifecycleTransitionType getType() {
        return LifecycleTransitionType.End;
    }
}
