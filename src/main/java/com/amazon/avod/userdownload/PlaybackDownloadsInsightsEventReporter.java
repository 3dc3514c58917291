/*
 * Forwards each download request and response event to the shared playback insights reporter,
 * first cutting an over-long response body to a configured length. The instance comes from a
 * nested holder; callers can replace it with setInstance or restore a fresh one with
 * resetInstance.
 */
package com.amazon.avod.userdownload;

import com.amazon.avod.media.download.internal.PlaybackDownloadConfig;
import com.amazon.avod.media.playback.reporting.insights.PlaybackInsightsEventReporter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Delegating reporter to enable us to edit the Insights requests before being reported.
 */
public class PlaybackDownloadsInsightsEventReporter {
    public static PlaybackDownloadsInsightsEventReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static void setInstance(@Nonnull final PlaybackDownloadsInsightsEventReporter downloadsInsightsEventReporter) {
        // Null is rejected here, so getInstance never hands back null after a replacement.
        SingletonHolder.INSTANCE = Preconditions.checkNotNull(downloadsInsightsEventReporter, "downloadsInsightsEventReporter");
    }

    public static void resetInstance() {
        SingletonHolder.INSTANCE = new PlaybackDownloadsInsightsEventReporter();
    }

    public void reportDownloadEvent(@Nonnull final String httpMethod,
                                    @Nonnull final String requestURL,
                                    @Nullable final String requestHeaders,
                                    @Nullable final String requestBody,
                                    @Nullable final String responseHeaders,
                                    @Nullable final String responseBody,
                                    @Nullable final String responseCode,
                                    final Integer requestId) {

        // The limit is read from config on every call, so a changed limit applies from the next
        // event.
        final int maxLength = PlaybackDownloadConfig.getInstance().getMaximumInsightsFieldLength();

        final String newResponseBody;
        // Bodies at or over the limit become one character shorter than it: with a limit of 1000,
        // a 1500- or 1000-character body is sent as 999 characters. A null body passes through as
        // null.
        if ((responseBody != null) && (responseBody.length() >= maxLength)) {
            newResponseBody = responseBody.substring(0, maxLength - 1);
        } else {
            newResponseBody = responseBody;
        }

        // Every field except the response body is forwarded unchanged.
        PlaybackInsightsEventReporter.getInstance().reportDownloadEvent(
                httpMethod, requestURL, requestHeaders, requestBody,
                responseHeaders, newResponseBody, responseCode,
                requestId);
    }

    private static class SingletonHolder {
        private static PlaybackDownloadsInsightsEventReporter INSTANCE = new PlaybackDownloadsInsightsEventReporter();
    }
}
