/*
 * Marks the end of an intent on a placement; getType returns EndRequest, which
 * LifecycleTransitionType writes as "EndRequest" and also accepts as "IntentEnd" when reading.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle;

import com.amazon.pvtelemetryclientsdkjava.types.rover.UiComponent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.UiPlacement;

/**
 * Intent ending lifecycle indicates that an intent has ended.
 */
public class IntentEndLifecycleTransition extends LifecycleTransition {
    private final UiComponent component;
    
    public IntentEndLifecycleTransition() {
        super();
        this.component = null;
    }
    
    /**
     * Accepts only a UiPlacement but stores it as a UiComponent, so getComponent returns the wider
     * type.
     */
    public IntentEndLifecycleTransition(UiPlacement component) {
        this.component = component;
    }
    
    @Override
    public LifecycleTransitionType getType() {
        return LifecycleTransitionType.EndRequest;
    }
    
    public UiComponent getComponent() {
        return component;
    }
}
