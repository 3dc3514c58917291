package com.amazon.video.sdk.avod.playbackclient.subtitle;

import com.amazon.avod.core.Subtitle;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playbackclient.subtitle.internal.EmptySubtitleException;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleDataProvider;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleException;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Ticker;

import java.io.File;
import java.io.InputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>
 * Subtitle loader for Android that invokes parse of subtitle.
 * </p>
 *
 */
public class SubtitleLoader {

    private final SubtitleDataProvider mSubtitleDataProvider;
    private final Ticker mTicker;

    /**
     * Public constructor for subtitle loader.
     */
    public SubtitleLoader(@Nonnull final SubtitleDataProvider subtitleDataProvider) {
        // The public constructor always uses the Android ticker. The package-private overload
        // below accepts any Ticker.
        this(subtitleDataProvider, Tickers.androidTicker());
    }

    SubtitleLoader(@Nonnull final SubtitleDataProvider subtitleDataProvider,
                   @Nonnull final Ticker ticker) {
        // Both dependencies are checked here, so a null fails when the loader is built rather than
        // at the first load.
        mSubtitleDataProvider = Preconditions.checkNotNull(subtitleDataProvider, "subtitleDataProvider");
        mTicker = Preconditions.checkNotNull(ticker, "ticker");
    }

    /**
     * Parses subtitle data from a subtitle file and produces a collection of Subtitles
     * if successful, returning null collection and logging error if parsing fails.
     *
     * @param subtitleFile Subtitle file for the requested types of captions.
     * @param subtitleData Metadata about the captions
     * @return populated SubtitleCollection or null
     */
    @Nullable
    public SubtitleCollection loadFromFile(@Nonnull final File subtitleFile,
                                           @Nonnull final Subtitle subtitleData) {
        Preconditions.checkNotNull(subtitleFile, "file");
        Preconditions.checkNotNull(subtitleData, "subtitleData");
        // The trace is labelled with the subtitle's language code. It is ended in the finally
        // block, so it closes on success, on a caught SubtitleException, and when any other
        // exception escapes to the caller.
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO,
                                                      "Subtitle language %s parse",
                                                      subtitleData.getLanguageCode());

        try {
            return mSubtitleDataProvider.getSubtitleCollection(subtitleFile, subtitleData);
        } catch (SubtitleException se) {
            // Only SubtitleException is turned into a logged error and a null result; other
            // exceptions propagate.
            PlayerDLog.exceptionf(se, "An error has occurred of type: %s", se.getErrorCode());
        } finally {
            Profiler.endTrace(traceKey);
        }

        // Reached only after a SubtitleException was caught and logged.
        return null;
    }

    /**
     * Parses subtitle data from an InputStream and produces a collection of Subtitles
     * if successful, returning null collection and logging error if parsing fails.
     *
     * @param inputStream InputStream for the subtitle file.
     * @param subtitleLanguage The language of the caption/subtitle object to be parsed.
     * @param captionStartTimeMs The caption start time.
     * @param constantInitialDelayInTicks The constant initial delay.
     * @param firstTimedTextTimestamp The first timed-text timestamp for the media.
     * @param firstPlaybackTimeMs The first playback time of the media.
     * @return populated SubtitleCollection or null
     */
    @Nullable
    public SubtitleCollection loadFromStream(@Nonnull final InputStream inputStream,
                                             @Nonnull final SubtitleLanguage subtitleLanguage,
                                             final long captionStartTimeMs,
                                             final long constantInitialDelayInTicks,
                                             final long firstTimedTextTimestamp,
                                             final long firstPlaybackTimeMs) {
        Preconditions.checkNotNull(inputStream, "inputStream");
        Preconditions.checkNotNull(subtitleLanguage, "language");
        // This label formats the SubtitleLanguage object itself, not a language code.
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO,
                                                      "%s parse",
                                                      subtitleLanguage);

        try {
            // Of the language, only isForced() reaches the provider. The four timing values are
            // passed through unvalidated, in this exact order.
            return mSubtitleDataProvider.getSubtitleCollection(inputStream,
                                                               captionStartTimeMs,
                                                               constantInitialDelayInTicks,
                                                               firstTimedTextTimestamp,
                                                               firstPlaybackTimeMs,
                                                               subtitleLanguage.isForced());
        } catch (EmptySubtitleException ese) {
            // Empty subtitle data is logged without an exception.
            PlayerDLog.logf("Empty captions received from InputStream.");
        } catch (SubtitleException se) {
            // Subtitle failures other than empty data are logged with the exception and its error
            // code.
            PlayerDLog.exceptionf(se, "An error has occurred of type: %s", se.getErrorCode());
        } finally {
            Profiler.endTrace(traceKey);
        }

        // Null stands for both empty data and a parse failure, so callers cannot tell them apart
        // from the return value.
        return null;
    }
}
