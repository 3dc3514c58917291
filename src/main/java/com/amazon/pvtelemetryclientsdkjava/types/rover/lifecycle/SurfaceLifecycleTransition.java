/*
 * Reports a surface or page change: a visibility state paired with the placement it concerns;
 * getType returns Surface, which LifecycleTransitionType reads only from the exact string
 * "Surface".
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle;

import com.amazon.pvtelemetryclientsdkjava.core.SurfaceVisibilityState;
import com.amazon.pvtelemetryclientsdkjava.types.rover.UiComponent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.UiPlacement;

/**
 * Surface lifecycle indicates that a surface/page change has occurred.
 */
public class SurfaceLifecycleTransition extends LifecycleTransition {
    private final SurfaceVisibilityState visibility;
    private final UiComponent component;
    
    /**
     * Both fields stay null.
     */
    public SurfaceLifecycleTransition() {
        super();
        this.visibility = null;
        this.component = null;
    }
    
    /**
     * Only a UiPlacement can be passed in, yet the field and getter use UiComponent, so callers
     * get the wider type back.
     */
    public SurfaceLifecycleTransition(SurfaceVisibilityState visibility, UiPlacement component) {
        this.visibility = visibility;
        this.component = component;
    }
    
    @Override
    public LifecycleTransitionType getType() {
        return LifecycleTransitionType.Surface;
    }
    
    public SurfaceVisibilityState getVisibility() {
        return visibility;
    }
    
    public UiComponent getComponent() {
        return component;
    }
}
