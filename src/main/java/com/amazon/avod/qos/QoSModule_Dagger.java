/*
 * Declares the dependency bindings for this QoS package. It adds the event model component to a
 * set of MediaComponent contributions and serves the QoS reporter factory wherever an
 * EventReporterFactory is requested.
 */
package com.amazon.avod.qos;

import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.qos.internal.event.QosEventModelMediaComponent;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;

import dagger.Provides;
import dagger.multibindings.IntoSet;

@dagger.Module
public class QoSModule_Dagger {

    @Provides
    @IntoSet
    MediaComponent provideEventModelMediaComponent(QosEventModelMediaComponent eventModelMediaComponent) {
        return eventModelMediaComponent;
    }

    /**
     * Requests for the EventReporterFactory interface receive the QosEventReporterFactory
     * instance.
     */
    @Provides
    EventReporterFactory provideEventReporterFactory(QosEventReporterFactory eventReporterFactory) {
        return eventReporterFactory;
    }

}
