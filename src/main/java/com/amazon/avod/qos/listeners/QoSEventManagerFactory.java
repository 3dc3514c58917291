/*
 * Builds a QoSEventManager for each playback by combining the injected shared context and reporter
 * factory with the video specification and metadata of each call. Because it is a singleton, one
 * instance serves the injector scope, and its two fields are set once in the constructor and only
 * read afterwards.
 */
package com.amazon.avod.qos.listeners;

import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.qos.ErrorReportingConfiguration;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class QoSEventManagerFactory {
    private final MediaSystemSharedContext mSharedContext;
    private final QosEventReporterFactory mQosEventReporterFactory;

    @Inject
    public QoSEventManagerFactory(@Nonnull final MediaSystemSharedContext sharedContext,
            @Nonnull final QosEventReporterFactory qosEventReporterFactory) {
        mSharedContext = sharedContext;
        mQosEventReporterFactory = qosEventReporterFactory;
    }

    public QoSEventManager newQoSEventManager(final VideoSpecification videoSpecification,
            final Map<String, String> metadata) {
        // Each call creates a new ErrorReportingConfiguration and new listeners, so managers share
        // no listener state. Only QoSConfig.INSTANCE and the reporter factory are common to all
        // managers.
        return new QoSEventManager(mQosEventReporterFactory, videoSpecification, new ErrorReportingConfiguration(),
                QoSConfig.INSTANCE, new ContentManagementEventListener(mSharedContext.getAppContext()),
                new LicenseAcquisitionEventListener(), metadata);
    }
}
