/*
 * Reports that an entity reached an ApplicationLoadState; getType returns Load, written as "Load"
 * and read from either "Load" or "LoadTransition".
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle;

import com.amazon.pvtelemetryclientsdkjava.core.ApplicationLoadState;

/**
 * Lifecycle indicating that an entity has loaded.
 */
public class LoadTransition extends LifecycleTransition {
    private final ApplicationLoadState state;
    
    /**
     * Leaves the state null, so getState returns null until deserialization sets it.
     */
    public LoadTransition() {
        super();
        this.state = null;
    }
    
    public LoadTransition(ApplicationLoadState state) {
        this.state = state;
    }
    
    @Override
    public LifecycleTransitionType getType() {
        return LifecycleTransitionType.Load;
    }
    
    public ApplicationLoadState getState() {
        return state;
    }
}
