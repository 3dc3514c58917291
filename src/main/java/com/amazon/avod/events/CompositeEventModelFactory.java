package com.amazon.avod.events;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Composite event factory backed by a concurrent map that creates the proper Event depending on the
 * EventData type.
 *
 * Events of a type with no registered EventModelFactory are not created.
 */
public class CompositeEventModelFactory implements EventModelFactory {

    private final Map<EventType, EventModelFactory> mMap;

    public CompositeEventModelFactory() {
        // A concurrent map lets registration and lookup run on different threads.
        mMap = Maps.newConcurrentMap();
    }

    /**
     * Registers the {@link EventModelFactory} used to create any events of the given {@link EventType}.
     * Can only register one {@link EventModelFactory} for an {@link EventType}
     */
    public void registerEventType(@Nonnull final EventType type, @Nonnull final EventModelFactory eventFactory) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(eventFactory);
        // put runs before the check, so a duplicate registration replaces the earlier factory and
        // then throws IllegalStateException.
        Preconditions.checkState(mMap.put(type, eventFactory) == null,
                "Event type %s was already registered.", type);
    }

    /**
     * Returns all the registered event types on the factory
     */
    public Set<EventType> getEventTypes() {
        // This is a live view of the keys, so later registrations show up in it.
        return mMap.keySet();
    }

    @Override
    public Event createEvent(@Nonnull final EventData eventData) {
        Preconditions.checkNotNull(eventData);

        final EventModelFactory fac = mMap.get(eventData.getType());
        // DEPRECATED data always becomes a DeprecatedEvent, whatever is registered for it. Other
        // types with no factory give null.
        if (eventData.getType() == DeprecatedEventType.DEPRECATED) {
            return new DeprecatedEvent(eventData);
        }
        return fac == null ? null : fac.createEvent(eventData);
    }
}
