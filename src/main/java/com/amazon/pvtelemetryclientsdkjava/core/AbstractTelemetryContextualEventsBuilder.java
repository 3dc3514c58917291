package com.amazon.pvtelemetryclientsdkjava.core;

import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for building contextual events.
 * Subclasses must implement all abstract methods to return specific contextual events.
 */
public abstract class AbstractTelemetryContextualEventsBuilder implements TelemetryContextualEventsBuilder {
    
    /**
     * Subclasses supply each event. buildAllContextualEvents calls every builder once per call, in
     * the order declared here.
     */
    public abstract List<PVEvent> buildDeviceFulfillmentEvents();
    
    public abstract PVEvent buildDeviceEvent();
    
    public abstract PVEvent buildNetworkEvent();
    
    public abstract PVEvent buildAudioEvent();
    
    public abstract PVEvent buildDisplayEvent();
    
    public abstract List<PVEvent> buildViewportEvents();
    
    public abstract PVEvent buildPlayerHeuristicEvent();
    
    public abstract List<PVEvent> buildContentEvents();
    
    public abstract List<PVEvent> buildTimedTextEvents();
    
    public abstract List<PVEvent> buildTrackEvents();
    
    public abstract List<PVEvent> buildPlayerEvents();
    
    public abstract List<PVEvent> buildAdIdentifierEvents();
    
    /**
     * Builds all contextual events using the subclass implementations.
     * This method calls all abstract build methods.
     */
    @Override
    public List<PVEvent> buildAllContextualEvents() {
        // The result keeps the call order below, and each returned list keeps its own internal
        // order.
        List<PVEvent> allEvents = new ArrayList<>();
        
        // Device fulfillment events
        List<PVEvent> deviceEvents = buildDeviceFulfillmentEvents();
        // List builders must not return null, because addAll throws NullPointerException on a null
        // list. Singular results are added as returned, so a null becomes a null element here,
        // unlike in DefaultTelemetryContextualEventsBuilder.
        allEvents.addAll(deviceEvents);
        
        // Device event (singular)
        allEvents.add(buildDeviceEvent());
        
        // Network event (singular)
        allEvents.add(buildNetworkEvent());
        
        // Audio event (singular)
        allEvents.add(buildAudioEvent());
        
        // Display event (singular)
        allEvents.add(buildDisplayEvent());
        
        // Viewport events
        List<PVEvent> viewportEvents = buildViewportEvents();
        allEvents.addAll(viewportEvents);
        
        // Player heuristic event
        allEvents.add(buildPlayerHeuristicEvent());
        
        // Content events
        List<PVEvent> contentEvents = buildContentEvents();
        allEvents.addAll(contentEvents);
        
        // Timed text events
        List<PVEvent> timedTextEvents = buildTimedTextEvents();
        allEvents.addAll(timedTextEvents);
        
        // Track events
        List<PVEvent> trackEvents = buildTrackEvents();
        allEvents.addAll(trackEvents);
        
        // Player events
        List<PVEvent> playerEvents = buildPlayerEvents();
        allEvents.addAll(playerEvents);
        
        // Ad identifier events
        List<PVEvent> adIdentifierEvents = buildAdIdentifierEvents();
        allEvents.addAll(adIdentifierEvents);
        
        // A new mutable list is built on every call, so callers may change it freely.
        return allEvents;
    }
}
