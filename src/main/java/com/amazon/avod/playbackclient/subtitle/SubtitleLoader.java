/*
 * Parses subtitle data into a SubtitleCollection, either from a downloaded file or from a live
 * input stream, and hands the actual parsing to the SubtitleDataProvider. Each load opens a
 * profiler trace around the parse and times only the provider call with a Stopwatch driven by the
 * injected ticker. On success, the duration in milliseconds is sent to the event reporter. On a
 * SubtitleException, both paths log it, report the failure to the event reporter, send an error
 * metric to the pmet reporter and return null. The stream path instead returns null quietly when
 * it gets empty captions.
 */
package com.amazon.avod.playbackclient.subtitle;

import com.amazon.avod.core.Subtitle;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playbackclient.subtitle.internal.EmptySubtitleException;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleDataProvider;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleException;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.amazon.avod.pmet.ContentTypePivot;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Ticker;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Loads a timed-text files and returns a subtitle collection object
 */
public class SubtitleLoader {
    /**
     * Time source for every parse stopwatch; the package-private constructor accepts a substitute
     * so measured durations can be controlled.
     */
    private final Ticker mTicker;
    private final SubtitleDataProvider mSubtitleDataProvider;
    private final SubtitleEventReporter mSubtitleEventReporter;
    private final PlaybackPmetMetricReporter mPmetMetricReporter;

    /**
     * Public entry point that fills in the default ticker and the reporter returned by
     * PlaybackPmetMetricReporter.getInstance().
     */
    public SubtitleLoader(@Nonnull final SubtitleDataProvider subtitleDataProvider, @Nonnull final SubtitleEventReporter subtitleEventReporter) {
        this(subtitleDataProvider, subtitleEventReporter, Tickers.androidTicker(), PlaybackPmetMetricReporter.getInstance());
    }

    /**
     * Each argument is null-checked here, so a missing dependency fails at construction rather
     * than partway through a load.
     */
    SubtitleLoader(@Nonnull final SubtitleDataProvider subtitleDataProvider,
                   @Nonnull final SubtitleEventReporter subtitleEventReporter,
                   @Nonnull final Ticker ticker,
                   @Nonnull final PlaybackPmetMetricReporter pmetMetricReporter)
    {
        mSubtitleDataProvider = Preconditions.checkNotNull(subtitleDataProvider, "subtitleDataProvider");
        mSubtitleEventReporter = Preconditions.checkNotNull(subtitleEventReporter, "subtitleEventReporter");
        mTicker = Preconditions.checkNotNull(ticker, "ticker");
        mPmetMetricReporter = Preconditions.checkNotNull(pmetMetricReporter, "pmetMetricReporter");;
    }

    /**
     * @return The subtitle data or null if an error has occurred.
     */
    @Nullable
    public SubtitleCollection loadFromFile(@Nonnull final File file, @Nonnull final Subtitle subtitleData) {
        Preconditions.checkNotNull(file, "file");
        Preconditions.checkNotNull(subtitleData, "subtitleData");

        final SubtitleCollection subtitleCollection;
        // The trace is opened before the try so the finally block closes it on every exit,
        // including the early null returns from the catch blocks.
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "Subtitle language %s parse", subtitleData.getLanguageCode());

        try {
            // Only the provider call is timed; if it throws, the stopwatch is abandoned and no
            // duration is reported.
            Stopwatch parseTime = Stopwatch.createStarted(mTicker);
            subtitleCollection = mSubtitleDataProvider.getSubtitleCollection(file, subtitleData);
            parseTime.stop();
            // elapsed truncates to whole milliseconds, so a 1.9 ms parse is reported as 1.
            final long duration = parseTime.elapsed(TimeUnit.MILLISECONDS);
            mSubtitleEventReporter.reportSubtitleParseSucceeded(duration, subtitleData.getLanguageCode());
        } catch (SubtitleException subtitleException) {
            PlayerDLog.exceptionf(subtitleException, "An error has occurred of type: %s", subtitleException.getErrorCode());
            mSubtitleEventReporter.reportSubtitleParseFailed(subtitleData.getLanguageCode(), subtitleException.getMessage());
            // File loads are tagged with the VOD pivot, and the error code is converted to its
            // reportable string form before it is sent.
            mPmetMetricReporter.reportSubtitleErrorEvent(ContentTypePivot.VOD, SubtitleException.SubtitleErrorCode.toReportableString(subtitleException.getErrorCode()));
            return null;
        } finally {
            Profiler.endTrace(traceKey);
        }

        return subtitleCollection;
    }

    /**
     * @return The subtitle data or null if an error has occurred.
     */
    @Nullable
    public SubtitleCollection loadFromStream(@Nonnull final InputStream inputStream,
                                             @Nonnull final SubtitleLanguage language,
                                             final long epochOffset,
                                             final long segmentDuration,
                                             final long timelineOffset,
                                             final long fragmentTimeOffset) {
        Preconditions.checkNotNull(inputStream, "inputStream");
        Preconditions.checkNotNull(language, "language");

        final SubtitleCollection subtitleCollection;
        // Unlike the file path, the trace label formats the language object itself through %s
        // rather than its language code.
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "%s parse", language);

        try {
            Stopwatch parseTime = Stopwatch.createStarted(mTicker);
            // The four offsets are passed through unchanged, and the forced flag comes from the
            // language, so the caller supplies all timing context.
            subtitleCollection = mSubtitleDataProvider.getSubtitleCollection(inputStream, epochOffset, segmentDuration, timelineOffset, fragmentTimeOffset,
                    language.isForced());
            parseTime.stop();
            final long duration = parseTime.elapsed(TimeUnit.MILLISECONDS);
            mSubtitleEventReporter.reportSubtitleParseSucceeded(duration, language.getLanguageCode());
        } catch (EmptySubtitleException emptySubException) {
            // If we get empty captions from stream, do not throw an error
            PlayerDLog.logf("Empty captions received from InputStream.");
            // Empty captions skip the failure report and error metric that the following catch
            // sends, and the caller sees the same null result.
            return null;
        } catch (SubtitleException subtitleException) {
            PlayerDLog.exceptionf(subtitleException, "An error has occurred of type: %s", subtitleException.getErrorCode());
            mSubtitleEventReporter.reportSubtitleParseFailed(language.getLanguageCode(), subtitleException.getMessage());
            // Stream failures are tagged with the LIVE pivot, which separates them in metrics from
            // file failures tagged VOD.
            mPmetMetricReporter.reportSubtitleErrorEvent(ContentTypePivot.LIVE, SubtitleException.SubtitleErrorCode.toReportableString(subtitleException.getErrorCode()));
            return null;
        } finally {
            Profiler.endTrace(traceKey);
        }

        return subtitleCollection;
    }
}
