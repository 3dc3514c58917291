package com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle;

import com.amazon.pvtelemetryclientsdkjava.types.rover.UiComponent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.UiPlacement;

/**
 * Lifecycle indicating that an entity has initialized (is ready to be loaded).
 */
public class InitLifecycleTransition extends LifecycleTransition {
    private final String titleId;
    private final UiComponent component;
    private final String clientId;
    
    /**
     * Used for deserialization. Title, component and client ID all start null.
     */
    public InitLifecycleTransition() {
        super();
        this.titleId = null;
        this.component = null;
        this.clientId = null;
    }
    
    /**
     * Only a UiPlacement is accepted here, although the field and getter use the wider UiComponent
     * type. Title and client ID may be null.
     */
    public InitLifecycleTransition(String titleId, UiPlacement component, String clientId) {
        this.titleId = titleId;
        this.component = component;
        this.clientId = clientId;
    }
    
    @Override
    public LifecycleTransitionType getType() {
        return LifecycleTransitionType.Init;
    }
    
    /**
     * Gets the title ID (if available).
     */
    public String getTitleId() {
        return titleId;
    }
    
    /**
     * Gets the UI placement/component.
     */
    public UiComponent getComponent() {
        return component;
    }
    
    /**
     * Gets the client ID (if available).
     */
    public String getClientId() {
        return clientId;
    }
}
