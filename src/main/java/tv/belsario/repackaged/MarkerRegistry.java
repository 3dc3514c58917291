/*
 * Keeps one shared Marker per name in a concurrent map, so concurrent callers of getMarker for the
 * same name get the same instance.
 */
package tv.belsario.repackaged;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Registry of named markers
 */
public class MarkerRegistry
        implements
        IMarkerFactory
{

    private final ConcurrentMap<String, Marker> markers = new ConcurrentHashMap<>();


    // PUBLIC
    @Override
    public boolean detachMarker(String name) {
        if (name == null) {
            return false;
        }

        // Returns true only when a marker was actually registered under name.
        Marker removed = markers.remove(name);
        if (removed != null) {
            return true;
        } else
            return false;
    }

    /**
     * Create and register a Marker.
     */
    @Override
    public Marker getMarker(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Marker name cannot be null");
        }

        // Create Marker only if it doesn't exist
        Marker marker = markers.get(name);
        if (marker == null) {
            marker = new BasicMarker(name);
            // putIfAbsent settles races: if another thread registered the name between get and
            // here, this new marker is dropped.
            Marker existing = markers.putIfAbsent(name, marker);
            if (existing != null) {
                // Another caller registered it first, keep that one
                return existing;
            }
        }

        return marker;
    }

    @Override
    public boolean exists(String name) {
        if (name == null) {
            return false;
        }

        return markers.containsKey(name);
    }

    /**
     * Returns a new marker on every call, which getMarker, exists and detachMarker never see.
     */
    @Override
    public Marker getDetachedMarker(String name) {
        // Not registered
        return new BasicMarker(name);
    }
}
