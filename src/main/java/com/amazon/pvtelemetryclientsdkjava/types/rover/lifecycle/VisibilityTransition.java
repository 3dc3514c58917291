/*
 * Reports a change to an entity's ApplicationVisibilityState; getType returns Visibility, written
 * as "Visibility" and read from "Visibility" or "VisibilityTransition".
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle;

import com.amazon.pvtelemetryclientsdkjava.core.ApplicationVisibilityState;

/**
 * Lifecycle indicating that an entity's visibility changed.
 */
public class VisibilityTransition extends LifecycleTransition {
    private final ApplicationVisibilityState state;
    
    /**
     * Leaves the state null.
     */
    public VisibilityTransition() {
        super();
        this.state = null;
    }
    
    /**
     * A null state is stored as given.
     */
    public VisibilityTransition(ApplicationVisibilityState state) {
        this.state = state;
    }
    
    @Override
    public LifecycleTransitionType getType() {
        return LifecycleTransitionType.Visibility;
    }
    
    public ApplicationVisibilityState getState() {
        return state;
    }
}
