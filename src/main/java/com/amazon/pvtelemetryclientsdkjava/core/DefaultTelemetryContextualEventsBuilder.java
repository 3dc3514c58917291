package com.amazon.pvtelemetryclientsdkjava.core;

import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of TelemetryContextualEventsBuilder for Java SDK.
 * Returns empty lists for all list event builders and null for all single event builders.
 *
 * This implementation can be extended to provide actual contextual event collection.
 */
public class DefaultTelemetryContextualEventsBuilder extends AbstractTelemetryContextualEventsBuilder {
    
    /**
     * Each list builder returns a fresh mutable list, so callers may add to the result without
     * affecting later calls.
     */
    @Override
    public List<PVEvent> buildDeviceFulfillmentEvents() {
        return new ArrayList<>();
    }
    
    @Override
    public PVEvent buildDeviceEvent() {
        // Singular builders return null to mean no event, and buildAllContextualEvents drops such
        // results.
        return null;
    }
    
    @Override
    public PVEvent buildNetworkEvent() {
        return null;
    }
    
    @Override
    public PVEvent buildAudioEvent() {
        return null;
    }
    
    @Override
    public PVEvent buildDisplayEvent() {
        return null;
    }
    
    @Override
    public List<PVEvent> buildViewportEvents() {
        return new ArrayList<>();
    }
    
    @Override
    public PVEvent buildPlayerHeuristicEvent() {
        return null;
    }
    
    @Override
    public List<PVEvent> buildContentEvents() {
        return new ArrayList<>();
    }
    
    @Override
    public List<PVEvent> buildTimedTextEvents() {
        return new ArrayList<>();
    }
    
    @Override
    public List<PVEvent> buildTrackEvents() {
        return new ArrayList<>();
    }
    
    @Override
    public List<PVEvent> buildPlayerEvents() {
        return new ArrayList<>();
    }
    
    @Override
    public List<PVEvent> buildAdIdentifierEvents() {
        return new ArrayList<>();
    }
    
    /**
     * This overrides the base ordering: all list events come first, then the singular ones, and
     * null singular results are left out. With these defaults the result is always empty.
     */
    @Override
    public List<PVEvent> buildAllContextualEvents() {
        // Build general contextual events (not specific to a media item)
        List<PVEvent> allEvents = new ArrayList<>();
        
        // Add device fulfillment events
        allEvents.addAll(buildDeviceFulfillmentEvents());
        
        // Add viewport events
        allEvents.addAll(buildViewportEvents());
        
        // Add general content events
        allEvents.addAll(buildContentEvents());
        
        // Add timed text events
        allEvents.addAll(buildTimedTextEvents());
        
        // Add track events
        allEvents.addAll(buildTrackEvents());
        
        // Add player events
        allEvents.addAll(buildPlayerEvents());
        
        // Add ad identifier events
        allEvents.addAll(buildAdIdentifierEvents());
        
        // Add singular events if they exist (not null)
        PVEvent deviceEvent = buildDeviceEvent();
        // This null check is what keeps absent singular events out; the base class would add them
        // as null elements.
        if (deviceEvent != null) {
            allEvents.add(deviceEvent);
        }
        
        PVEvent networkEvent = buildNetworkEvent();
        if (networkEvent != null) {
            allEvents.add(networkEvent);
        }
        
        PVEvent audioEvent = buildAudioEvent();
        if (audioEvent != null) {
            allEvents.add(audioEvent);
        }
        
        PVEvent displayEvent = buildDisplayEvent();
        if (displayEvent != null) {
            allEvents.add(displayEvent);
        }
        
        PVEvent playerHeuristicEvent = buildPlayerHeuristicEvent();
        if (playerHeuristicEvent != null) {
            allEvents.add(playerHeuristicEvent);
        }
        
        System.out.println("[ContextualEvents] Built " + allEvents.size() + " contextual events");
        return allEvents;
    }
}
