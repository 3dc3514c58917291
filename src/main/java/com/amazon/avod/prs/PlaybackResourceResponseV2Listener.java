/*
 * Logs PRS v2 errors for each completed request and can also report them. On an HTTP success it
 * checks the parsed response for a global error and for per-resource errors; on an HTTP failure it
 * logs the exception message. Every message starts with the x-amzn-RequestId response header value
 * taken from the download statistics. Two config flags, read once in the constructor, decide
 * whether a message also goes to the reporting extensions as a PrsError.
 */
package com.amazon.avod.prs;

import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2Wrapper;
import com.amazon.avod.playbackresourcev2.Prsv2Error;
import com.amazon.avod.playbackresourcev2.ResourceV2;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class PlaybackResourceResponseV2Listener implements PlaybackResourcesResponseListener<PlaybackResourcesV2Wrapper> {

    private static final String NULL_REQUEST_ID = "x-amzn-RequestId is null";
    private static final String REQUEST_ID_KEY = "x-amzn-RequestId";

    private final ContentType mContentType;
    private final AloysiusReportingExtensions mRex;
    private final boolean mShouldReportResourceLevelErrorToREX;
    private final boolean mShouldReportPRSGlobalErrorToREX;

    /**
     * The flags are captured here, so config changes made after construction do not affect this
     * listener.
     */
    public PlaybackResourceResponseV2Listener(@Nonnull final ContentType contentType) {
        mContentType = Preconditions.checkNotNull(contentType, "contentType");
        mRex = AloysiusReportingExtensions.getInstance();
        mShouldReportResourceLevelErrorToREX = PlaybackResourcesV2Config.getInstance().shouldReportResourceLevelErrorToREX();
        mShouldReportPRSGlobalErrorToREX = PlaybackResourcesV2Config.getInstance().shouldReportPRSGlobalErrorToREX();
    }

    @Override
    public void onHTTPSuccess(@Nonnull final Request<PlaybackResourcesV2Wrapper> request, @Nonnull final Response<PlaybackResourcesV2Wrapper> response, @Nonnull final DownloadStatistics statistics) {
        final String requestId = getRequestId(statistics);
        PlayerDLog.logf("PRSv2 requestId %s", requestId);

        // The global error and the per-resource errors are handled independently, so one response
        // can produce two warnings and two reports.
        if (response.getValue().getError().isPresent()) {
            final String message = String.format("%s %s", requestId, response.getValue().getError());
            PlayerDLog.warnf("PRSv2 %s", message);
            if (mShouldReportPRSGlobalErrorToREX) {
                mRex.report(AloysiusReportingExtensions.REXType.PrsError, message);
            }
        }

        if (response.getValue().getPlaybackResources().isPresent()) {
            final ImmutableMap<ResourceV2, Prsv2Error> errorsByResourceV2 = response.getValue().getPlaybackResources().get().getErrorsByResourceV2();
            final StringBuilder sb = new StringBuilder();

            // Joins every failed resource into one line. For example, two errors give "r1 e1 r2 e2
            // " with a trailing space. The request ID is prepended only if at least one entry was
            // written.
            for (final Map.Entry<ResourceV2, Prsv2Error> entry : errorsByResourceV2.entrySet()) {
                sb.append(String.format("%s %s ", entry.getKey(), entry.getValue().toString()));
            }

            if (sb.length() > 0) {
                sb.insert(0, String.format("%s ", requestId));
                PlayerDLog.warnf("PRSv2 %s", sb.toString());
                if (mShouldReportResourceLevelErrorToREX) {
                    mRex.report(AloysiusReportingExtensions.REXType.PrsError, sb.toString());
                }
            }
        }
    }

    @Override
    public void onHTTPFailure(@Nonnull final Request<PlaybackResourcesV2Wrapper> request, @Nonnull final BoltException exception, @Nonnull final DownloadStatistics statistics) {
        // Uses the cause's message when there is one, and is gated by the same global-error flag
        // as a global error in a successful response.
        final String message = String.format("%s %s",
                getRequestId(statistics), (exception.getCause() != null ? exception.getCause() : exception).getMessage());
        PlayerDLog.warnf("PRSv2 %s", message);
        if (mShouldReportPRSGlobalErrorToREX) {
            mRex.report(AloysiusReportingExtensions.REXType.PrsError, message);
        }
    }

    @Nonnull
    private String getRequestId(@Nonnull final DownloadStatistics statistics) {
        // Tolerates nulls even though the parameter is annotated non-null. It returns the first
        // header value, or the fixed placeholder when the statistics, the header map or the header
        // list is missing or empty, so every log line carries an ID field.
        if ((statistics != null) && (statistics.getUnformattedHeaders() != null)) {
            final List<String> headers = statistics.getUnformattedHeaders().get(REQUEST_ID_KEY);
            if (headers != null && !headers.isEmpty()) {
                return headers.get(0);
            }
        }
        return NULL_REQUEST_ID;
    }
}
