/*
 * Checks that a QoS event named in one of the sender's configured name sets is handed on to the
 * event manager. A handler registered for the QOS type on the shared EventManager records each
 * EventData before building its model. A sender is built with "PlaybackError" as its only
 * configured name, and the test sends one such event through sendInternal. The test expects
 * exactly one recorded event, carrying that name.
 */
package com.amazon.avod.qos.reporter.internal;

import static org.junit.Assert.assertEquals;

import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventManager;
import com.amazon.avod.events.PlayerEventType;
import com.amazon.avod.media.events.dao.MediaEventsDatabase;
import com.amazon.avod.qos.internal.event.QOSEventModelFactory;
import com.amazon.avod.qos.metrics.MetricsBuilder;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QoSMetricEventSenderTest {

    @Test
    public void anEventOnTheLegacyTypeListIsQueuedToTheEventManager() {
        // A concurrent list, so additions the handler makes are visible to the asserts whichever
        // thread makes them.
        final List<EventData> queued = new CopyOnWriteArrayList<>();
        final QOSEventModelFactory qosEvents = new QOSEventModelFactory();
        final EventManager eventManager = EventManager.getInstance();
        // EventManager is a single process-wide instance, so it is prepared for tests before any
        // type is registered on it.
        eventManager.initializeForTesting();
        // The handler records the data, then still returns the factory's model so the manager gets
        // a real event.
        eventManager.registerEventType(PlayerEventType.QOS, eventData -> {
            queued.add(eventData);
            return qosEvents.createEvent(eventData);
        });
        // Runnable::run as the executor runs any handed-off work on the calling thread, before the
        // asserts.
        final QoSMetricEventSender sender = new QoSMetricEventSender(eventManager,
                Collections.emptySet(), Collections.emptySet(), false, false, null, false,
                Collections.singleton("PlaybackError"), Collections.emptySet(),
                MediaEventsDatabase.getInstance(), Runnable::run);

        sender.sendInternal("PlaybackError", "session-1", new MetricsBuilder().eventSubtype("Fatal"), null);

        assertEquals(1, queued.size());
        assertEquals("PlaybackError", queued.get(0).getName());
    }
}
