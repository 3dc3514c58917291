/*
 * Meets the download reporter contract but drops every event. reportDownloadEvent only writes a
 * developer log line with the action name, and initialize and terminate do nothing.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.metrics.aloysius.AloysiusDownloadEventReporter;
import com.amazon.avod.util.PlayerDLog;

import javax.annotation.Nonnull;

/**
 * Download event reporter that does nothing but log the reported action.
 */
public class NoopDownloadReporter extends AloysiusDownloadEventReporter {

    @Override
    public void reportDownloadEvent(@Nonnull final Action action, final int downloadStateCode, @Nonnull final String downloadSessionId) {
        // The state code and session id are ignored.
        PlayerDLog.devf("Reported download event:%s for no op", action.name());
    }

    @Override
    public void initialize() {
        //NO-OP
    }

    @Override
    public void terminate() {
        //NO-OP
    }
}
