/*
 * Sets up QoS reporting for simple playback. initialize builds a client context from the session
 * ID and the presentation's specification and session context, then creates a simple QoS reporter
 * from the injected factory. That reporter goes both to an event interpreter initialized with the
 * presentation and to a DefaultPlaybackEventReporter. Both getters read mReporterView, so
 * initialize must run first: before it, getUserWatchSessionId throws NullPointerException and
 * getPlaybackReporter returns null.
 */
package com.amazon.avod.qos;

import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.reporting.QoSVideoPlayerEventInterpreter;
import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;
import com.amazon.avod.qos.listeners.DefaultPlaybackEventReporter;
import com.amazon.avod.qos.model.QosClientContext;
import com.amazon.avod.qos.reporter.PlaybackEventReporter;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;
import com.amazon.avod.qos.reporter.internal.StandaloneEventReporter;
import com.amazon.avod.util.PlayerDLog;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Produces events for simple playback.
 */
public class SimpleVideoPresentationEventReporter implements VideoPresentationEventReporter {

    private final QosEventReporterFactory mQosEventReporterFactory;

    /**
     * Both fields stay null until initialize sets them, and each later call to initialize replaces
     * them.
     */
    private QoSVideoPlayerEventInterpreter mEventInterpreter;
    private DefaultPlaybackEventReporter mReporterView;

    @Inject
    public SimpleVideoPresentationEventReporter(final QosEventReporterFactory qosEventReporterFactory) {
        mQosEventReporterFactory = qosEventReporterFactory;
    }

    @Override
    public void initialize(final VideoPresentation videoPresentation, final String reportingSessionId) {
        PlayerDLog.logf("Initializing reporting for session ID=%s", reportingSessionId);

        final QosClientContext serviceContext =
                QosClientContext.forPlayback(reportingSessionId,
                                             videoPresentation.getSpecification(),
                                             videoPresentation.getVideoOptions().getSessionContext());

        final PlaybackEventReporter simpleQosReporter =
                mQosEventReporterFactory.newSimpleQosEventReporter(serviceContext);
        mEventInterpreter = new QoSVideoPlayerEventInterpreter(simpleQosReporter);
        // The interpreter receives the simple reporter and is then initialized with the
        // presentation; the same reporter also backs mReporterView below.
        mEventInterpreter.initialize(videoPresentation);

        final StandaloneEventReporter standaloneEventReporter =
                mQosEventReporterFactory.newStandaloneEventReporter(reportingSessionId);
        // The standalone reporter is keyed by the reporting session ID alone, not by the full
        // client context.
        mReporterView = new DefaultPlaybackEventReporter(serviceContext, simpleQosReporter, standaloneEventReporter);
    }

    @Override
    public String getUserWatchSessionId() {
        return mReporterView.getUserWatchSessionId();
    }

    @Override
    @Nonnull
    public com.amazon.avod.playback.PlaybackEventReporter getPlaybackReporter() {
        return mReporterView;
    }

}
