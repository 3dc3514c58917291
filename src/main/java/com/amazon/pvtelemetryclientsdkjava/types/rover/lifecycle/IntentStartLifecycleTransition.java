/*
 * Marks the start of an intent: autoplay flag, component and intent token. getType returns
 * StartRequest, also readable as "IntentStart". The token appears as an object under
 * "intentStorage" and as a built string under "intent"; RoverLifecycleEvent strips "intentStorage"
 * from the transition map.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle;

import com.amazon.pvtelemetryclientsdkjava.types.rover.IntentToken;
import com.amazon.pvtelemetryclientsdkjava.types.rover.UiComponent;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Intent starting lifecycle indicates that an intent has started.
 */
public class IntentStartLifecycleTransition extends LifecycleTransition {
    /**
     * Pins the key to "isAutoplay"; otherwise Jackson would derive "autoplay" from the
     * isAutoplay() getter.
     */
    @JsonProperty("isAutoplay")
    private final boolean isAutoplay;
    private final UiComponent component;
    private final IntentToken intent;
    
    public IntentStartLifecycleTransition() {
        super();
        this.isAutoplay = false;
        this.component = null;
        this.intent = null;
    }
    
    /**
     * Jackson builds instances through this constructor, taking the token from "intentStorage";
     * the "intent" string plays no part in reading.
     */
    @JsonCreator
    public IntentStartLifecycleTransition(
            @JsonProperty("isAutoplay") boolean isAutoplay,
            @JsonProperty("component") UiComponent component,
            @JsonProperty("intentStorage") IntentToken intent) {
        this.isAutoplay = isAutoplay;
        this.component = component;
        this.intent = intent;
    }
    
    @Override
    public LifecycleTransitionType getType() {
        return LifecycleTransitionType.StartRequest;
    }
    
    @JsonProperty("isAutoplay")
    public boolean isAutoplay() {
        return isAutoplay;
    }
    
    public UiComponent getComponent() {
        return component;
    }
    
    @JsonProperty("intentStorage")
    public IntentToken getIntentStorage() {
        return intent;
    }
    
    /**
     * Gets the intent as a simple JSON string for the intent field.
     * Format: {"tokenId":"...","timestamp":...}
     * @return simple JSON string
     */
    @JsonProperty("intent")
    public String getIntentJson() {
        // A null token still yields a string, with tokenId "unknown" and the current time in
        // milliseconds, so repeated calls can differ.
        if (intent == null) {
            return "{\"tokenId\":\"unknown\",\"timestamp\":" + System.currentTimeMillis() + "}";
        }
        // Built by concatenation: id abc with timestamp 1000 gives
        // {"tokenId":"abc","timestamp":1000}.
        return "{\"tokenId\":\"" + intent.getTokenId() + "\",\"timestamp\":" + intent.getTimestamp() + "}";
    }
    
    /**
     * Gets the IntentToken object.
     * @return IntentToken instance
     */
    @JsonIgnore
    public IntentToken getIntentToken() {
        return intent;
    }
}
