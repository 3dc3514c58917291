/*
 * Sends DRM-related playback errors through one PlaybackEventReporter, giving each error a fixed
 * name plus the exception message and an optional detail string. The factory constructor creates a
 * standalone reporter for the given session id and passes it to the second constructor. The second
 * constructor rejects a null reporter. Each report method makes exactly one reportError call.
 */
package com.amazon.avod.drm.reporting;

import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Class to report DRM-specific errors from playback.
 */
public class DrmReporter {
    /**
     * These three names are the error types passed as the first argument to reportError, one for
     * each report method.
     */
    private static final String RETRIED_LICENSING_EXCEPTION = "RetriedLicensingException";
    private static final String DRM_RESET = "DrmReset";
    private static final String DRM_RESET_FAILURE = "DrmResetFailure";

    private final PlaybackEventReporter mEventReporter;

    /**
     * Constructs a new DrmReporter backed by a standalone event reporter from the provided factory.
     * @param eventReporterFactory
     */
    public DrmReporter(@Nonnull final EventReporterFactory eventReporterFactory, @Nonnull String sessionId) {
        // Delegating here means the null check on the reporter applies to both construction paths.
        this(eventReporterFactory.newStandaloneEventReporter(sessionId));
    }

    public DrmReporter(@Nonnull final PlaybackEventReporter eventReporter) {
        mEventReporter = Preconditions.checkNotNull(eventReporter);
    }

    public void reportRetriedLicensingException(@Nonnull final MediaException exception) {
        Preconditions.checkNotNull(exception);
        // The detail is exception.toString(), which by default is the class name followed by the
        // message.
        mEventReporter.reportError(RETRIED_LICENSING_EXCEPTION, exception.getMessage(), exception.toString());
    }

    public void reportDrmReset(final MediaException exception) {
        // A null detail means only the error name and message are reported.
        mEventReporter.reportError(DRM_RESET, exception.getMessage(), null);
    }

    public void reportDrmResetFailure(final MediaException exception) {
        mEventReporter.reportError(DRM_RESET_FAILURE, exception.getMessage(), "DRM auto reset system decided to perform a reset, but drm reset call failed");
    }


}
