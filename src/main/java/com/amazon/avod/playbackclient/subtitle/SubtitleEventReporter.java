/*
 * Turns subtitle (timed text) events into reports: plugin availability, subtitle on/off changes,
 * download and parse outcomes, and track lookup failures all become calls on the wrapped
 * MetricEventReporter. Subtitle file download failures also raise a PMET counter, and timed-text
 * on/off changes go to the Aloysius reporter when one was supplied. Font metric checks and draw
 * calls only bump in-memory atomic counters. Nothing is sent for those counters until
 * reportSubtitleMetricsAnalysis reads them and reports a summary. They are never reset in this
 * class, so every summary is cumulative since construction.
 */
package com.amazon.avod.playbackclient.subtitle;

import android.graphics.Paint;

import com.amazon.avod.core.subtitle.SubtitleType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.PluginLogConstants;
import com.amazon.avod.media.download.plugin.reporting.PluginErrorType;
import com.amazon.avod.media.download.plugin.reporting.SubtitleChangeEvent;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusTimedTextReporter;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.SimpleCounterMetric;
import com.amazon.avod.playback.event.playback.TimedTextChangedEvent;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.reporting.MetricEventReporter;
import com.amazon.avod.playbackclient.subtitle.download.SubtitlePluginLoadStatus;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.amazon.avod.pmet.PMETEventReporter;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SubtitleEventReporter extends BasePlaybackStateEventListener {

    /**
     * Event subtype of the cumulative counter summary sent by reportSubtitleMetricsAnalysis.
     */
    final static String TTMLV2_ANALYSIS = "TTMLv2Analysis";
    /**
     * The empty and null font metrics events both use this subtype, so only their details text
     * tells the two cases apart.
     */
    final static String EMPTY_FONT_METRICS = "EmptyFontMetrics";
    /**
     * Passed as the first argument of every QoS call here. reportPluginError prepends it to the
     * error type's subtype to form the event type, while the reportMetric and reportError calls
     * send it as the event type itself.
     */
    static final String SUBTITLE_PLUGIN_NAME = "TimedText";
    /**
     * Used when the subtitle file for a language cannot be found because the language is not
     * supported by the given source.
     * Message format: supported language is missing from %s, where the %s is the source.
     */
    private static final String MISSING_LANGUAGE_MESSAGE = "supported language is missing from %s";

    /**
     * PMET counter raised once per failed subtitle file download, with an "Error" dimension
     * holding the DownloadError enum name.
     */
    private static final String SUBTITLE_FILE_DOWNLOAD_FAILED_COUNTER_NAME = "SubtitleDownloadFailed";

    private final MetricEventReporter mQosEventReporter;
    private final PMETEventReporter mPmetEventReporter;
    @Nullable
    private final AloysiusTimedTextReporter mAloysiusTimedTextReporter;
    /**
     * Shared by every PMET counter this instance sends; it fixes the metric group and schema for
     * them.
     */
    private final MinervaEventData EVENT_DATA = new MinervaEventData(
            MinervaEventData.MetricGroup.PLAYBACK_SUBTITLES, MinervaEventData.MetricSchema.PLAYBACK_SUBTITLES_SIMPLE_METRIC_WITH_DTID);
    /**
     * Incremented on every reportFontMetricsStatus call, whatever the metrics look like, so it is
     * the denominator for the empty and null counts.
     */
    private AtomicLong mGetSizeCounter = new AtomicLong(0);
    /**
     * Counts updateDrawCounter calls; it is only read back in the analysis summary.
     */
    private AtomicLong mDrawCounter = new AtomicLong(0);
    /**
     * Counts calls whose FontMetricsInt was non-null but had all five fields at zero.
     */
    private AtomicLong mEmptyFontMetricsCounter = new AtomicLong(0);
    /**
     * Counts calls whose FontMetricsInt was null; those calls never reach the empty check.
     */
    private AtomicLong mNullFontMetricsCounter = new AtomicLong(0);

    public SubtitleEventReporter(@Nonnull MetricEventReporter qosEventReporter, @Nullable AloysiusTimedTextReporter aloysiusTimedTextReporter) {
        // Convenience constructor that builds its own PMET reporter; the package constructor lets
        // a different PMET reporter be passed in.
        this(qosEventReporter, new PMETEventReporter(), aloysiusTimedTextReporter);
    }

    /* package */ SubtitleEventReporter(@Nonnull final MetricEventReporter qosEventReporter, @Nonnull final PMETEventReporter pmetEventReporter,
                                        @Nullable AloysiusTimedTextReporter aloysiusTimedTextReporter) {
        // Both QoS and PMET reporters are required up front, so later calls can use them without
        // null checks.
        mQosEventReporter = Preconditions.checkNotNull(qosEventReporter, "eventReporter");
        mPmetEventReporter = Preconditions.checkNotNull(pmetEventReporter, "pmetEventReporter");
        // May be null; in that case reportTimedTextEventToAloysius builds nothing to send and
        // drops the event.
        mAloysiusTimedTextReporter = aloysiusTimedTextReporter;
    }

    /**
     * A null subtitleLanguage yields a null language code, type and subtype together, as in a
     * subtitles-off event. The type and subtype are derived before the null check on the Aloysius
     * reporter, so that work happens even when nothing is sent.
     */
    public void reportTimedTextEventToAloysius(boolean enabled, @Nullable SubtitleLanguage subtitleLanguage) {
        String languageCode = subtitleLanguage == null ? null : subtitleLanguage.getLanguageCode();
        TimedTextChangedEvent.AloysiusTimedTextType aloysiusTimedTextType = getAloysiusSubtitleType(subtitleLanguage);
        TimedTextChangedEvent.AloysiusTimedTextSubtype aloysiusTimedTextSubtype = getAloysiusSubtitleSubtype(subtitleLanguage);
        if (mAloysiusTimedTextReporter != null) {
            mAloysiusTimedTextReporter.handleTimedTextEvent(new TimedTextChangedEvent(enabled, languageCode, aloysiusTimedTextType, aloysiusTimedTextSubtype));
        }
    }

    /**
     * Order matters: forced is tested before caption, so a forced caption track is reported as
     * ForcedNarrative rather than Caption. Anything neither forced nor CAPTION falls through to
     * Subtitle.
     */
    @Nullable
    private TimedTextChangedEvent.AloysiusTimedTextType getAloysiusSubtitleType(@Nullable final SubtitleLanguage subtitleLanguage) {
        if (subtitleLanguage == null) {
            return null;
        }

        if (subtitleLanguage.isForced()) {
            return TimedTextChangedEvent.AloysiusTimedTextType.ForcedNarrative;
        }

        if (subtitleLanguage.getSubtitleType() == SubtitleType.CAPTION) {
            return TimedTextChangedEvent.AloysiusTimedTextType.Caption;
        }

        return TimedTextChangedEvent.AloysiusTimedTextType.Subtitle;
    }

    /**
     * Returns null when there is no language or no subtype. COMMENTARY and DESCRIPTIVE map
     * directly, and any other subtype value falls to Dialog.
     */
    @Nullable
    private TimedTextChangedEvent.AloysiusTimedTextSubtype getAloysiusSubtitleSubtype(@Nullable final SubtitleLanguage subtitleLanguage) {
        if (subtitleLanguage == null || subtitleLanguage.getSubtitleSubtype() == null) {
            return null;
        }

        switch (subtitleLanguage.getSubtitleSubtype()) {
            case COMMENTARY:
                return TimedTextChangedEvent.AloysiusTimedTextSubtype.Commentary;
            case DESCRIPTIVE:
                return TimedTextChangedEvent.AloysiusTimedTextSubtype.Descriptive;
            default:
                return TimedTextChangedEvent.AloysiusTimedTextSubtype.Dialog;
        }
    }

    /**
     * Sends an event to QoS to indicate the plugin availability.
     */
    public void reportPluginAvailability(final boolean isAvailable) {
        mQosEventReporter.reportPluginAvailability(SUBTITLE_PLUGIN_NAME, isAvailable);
    }

    public void sendSubtitleStateQosEvent(final SubtitleChangeEvent changeEvent, final @Nullable String assetId) {
        // assetId lands in the parameter MetricEventReporter.reportSubtitleChange calls language,
        // which it forwards as the event details. When the change is an enable, that method first
        // appends a subtitleLanguage reporting tag.
        mQosEventReporter.reportSubtitleChange(SUBTITLE_PLUGIN_NAME, changeEvent, assetId);
    }

    /**
     * Subtitle matching failure. The language is not available in the given source.
     * @param asin The video asset identifier.
     * @param subtitleLanguage The subtitle that should have been downloaded.
     * @param source The source in which the supported language is missing.
     */
    public void reportMissingLanguage(
            @Nonnull final String asin,
            @Nonnull final SubtitleLanguage subtitleLanguage,
            @Nonnull final String source) {
        Preconditions.checkNotNull(asin, "asin");
        Preconditions.checkNotNull(subtitleLanguage, "languageCode");
        Preconditions.checkNotNull(source, "source");
        // Uses the five-argument nonterminal reportError: the formatted text is the event details,
        // the subtitle's code the language, and the asin the message. For example, a source of
        // "manifest" gives "supported language is missing from manifest". Locale.US keeps the
        // formatting independent of the device locale.
        mQosEventReporter.reportError(
                SUBTITLE_PLUGIN_NAME,
                String.format(Locale.US, MISSING_LANGUAGE_MESSAGE, source),
                subtitleLanguage.getLanguageCode(),
                asin,
                /* isFatal= */false);
    }

    /**
     * Provide failed presets request information.
     * @param requestInfo failed presets request info
     */
    public void reportPresetsDownloadFailed(@Nonnull final String requestInfo) {
        Preconditions.checkNotNull(requestInfo, "errorMessage");
        // The event type becomes "TimedText" plus the DOWNLOAD subtype. reportPluginError forwards
        // requestInfo as the error's event details, and the fixed description travels in its
        // language argument.
        mQosEventReporter.reportPluginError(
                SUBTITLE_PLUGIN_NAME,
                PluginErrorType.DOWNLOAD,
                requestInfo,
                "Presets download failure");
    }

    /**
     * Same report shape as the presets failure; only the fixed description differs.
     */
    public void reportUrlDownloadFailed(@Nonnull final String requestInfo) {
        Preconditions.checkNotNull(requestInfo, "errorMessage");
        mQosEventReporter.reportPluginError(
                SUBTITLE_PLUGIN_NAME,
                PluginErrorType.DOWNLOAD,
                requestInfo,
                "Subtitle urls download failure");
    }

    /**
     * errorType is dereferenced for its enum name, so a null there throws before either report
     * goes out. The PMET counter is sent before the QoS error.
     */
    public void reportSubtitleFileDownloadFailed(@Nonnull final PluginLogConstants.DownloadError errorType, @Nonnull final String requestInfo) {
        Preconditions.checkNotNull(requestInfo, "errorMessage");
        mPmetEventReporter.reportCounterMetric(new SimpleCounterMetric(SUBTITLE_FILE_DOWNLOAD_FAILED_COUNTER_NAME,
                ImmutableList.of("Error", errorType.name()),
                EVENT_DATA));
        mQosEventReporter.reportPluginError(
                SUBTITLE_PLUGIN_NAME,
                PluginErrorType.DOWNLOAD,
                requestInfo,
                "Subtitle files download failure");
    }

    public void reportSubtitleFileDownloadSuccessful(@Nonnull final String locale, @Nonnull final TimeSpan downloadTime) {
        Preconditions.checkNotNull(locale, "languageCode");
        Preconditions.checkNotNull(downloadTime, "downloadTime");
        // Sent as a metric with subtype DownloadSuccessful and the download time as its elapsed
        // value. reportPluginDownloadSuccessful forwards the locale as the event details, not as
        // the language field.
        mQosEventReporter.reportPluginDownloadSuccessful(SUBTITLE_PLUGIN_NAME, downloadTime, locale);
    }

    /**
     * Report when handling errors from the subtitle parser.
     * @param subtitleLangaugeCode corresponds to the subtitle language
     * @param errorMessage parse failure message
     */
    public void reportSubtitleParseFailed(@Nonnull final String subtitleLangaugeCode, @Nonnull final String errorMessage) {
        Preconditions.checkNotNull(subtitleLangaugeCode, "languageCode");
        Preconditions.checkNotNull(errorMessage, "errorMessage");
        // The language code is only embedded in the text; for example, "en" gives "Subtitle en
        // parse failure". The parser's message becomes the event details.
        mQosEventReporter.reportPluginError(
                SUBTITLE_PLUGIN_NAME,
                PluginErrorType.PARSE,
                errorMessage,
                String.format(Locale.US, "Subtitle %s parse failure", subtitleLangaugeCode));
    }

    /**
     * Report time to parse data into Subtitle object
     * @param downloadTimeInMillis The time taken to parse data into Subtitle object
     * @param locale The locale of the parsed subtitle
     */
    public void reportSubtitleParseSucceeded(final long downloadTimeInMillis, @Nonnull final String locale) {
        Preconditions.checkNotNull(locale, "languageCode");
        // The millisecond count is sent as the elapsed time of a TimedTextParseSuccessful metric.
        // The locale appears both in the details, for example "fr-FR parsed successfully", and in
        // the language field.
        mQosEventReporter.reportMetric(
                SUBTITLE_PLUGIN_NAME,
                "TimedTextParseSuccessful",
                TimeSpan.fromMilliseconds(downloadTimeInMillis),
                String.format(Locale.US, "%s parsed successfully", locale),
                locale);
    }

    public void reportSubtitleDownloadFinished(@Nonnull final SubtitlePluginLoadStatus subtitlePluginLoadStatus, @Nonnegative final long pluginDownloadTimeInMillis) {
        Preconditions.checkNotNull(subtitlePluginLoadStatus, "subtitlePluginLoadStatus");
        // Rejects a negative duration before it is converted to a TimeSpan; zero is accepted.
        Preconditions2.checkNonNegative(pluginDownloadTimeInMillis, "pluginDownloadTime");

        final TimeSpan pluginDownloadTime = TimeSpan.fromMilliseconds(pluginDownloadTimeInMillis);
        // The plugin's load log is sent as the details of a TimedTextDownload metric, with no
        // language.
        mQosEventReporter.reportMetric(
                SUBTITLE_PLUGIN_NAME,
                "TimedTextDownload",
                pluginDownloadTime,
                subtitlePluginLoadStatus.getPluginLog(),
                null);
    }

    public void reportFailureToFindMatchingTrackGroupId(@Nonnull final String errorMessage, @Nullable final String audioTrackId) {
        Preconditions.checkNotNull(errorMessage, "errorMessage");
        // Reported as a RUNTIME plugin error. A null audioTrackId is formatted by String.format as
        // the text "null" in the description.
        mQosEventReporter.reportPluginError(
                SUBTITLE_PLUGIN_NAME,
                PluginErrorType.RUNTIME,
                errorMessage,
                String.format(Locale.US, "Unable to find trackGroupId for audioTrackId %s", audioTrackId));
    }

    /**
     * Null is counted first and never reaches isEmpty, so the null and empty counters never both
     * rise on one call. The total counter rises on every call either way.
     */
    public void reportFontMetricsStatus (@Nullable final Paint.FontMetricsInt fontMetricsInt, @Nonnull final Paint.FontMetrics fontMetrics){
        if (fontMetricsInt == null) {
            mNullFontMetricsCounter.incrementAndGet();
        } else if (isEmpty(fontMetricsInt)) {
            mEmptyFontMetricsCounter.incrementAndGet();
        }
        mGetSizeCounter.incrementAndGet();
    }

    public void updateDrawCounter() {
        mDrawCounter.incrementAndGet();
    }
    
    /**
     * Sends a bare metric whose subtype is the caller's name, with no elapsed time, details or
     * language.
     */
    public void reportSubtitleMetric(@Nonnull String metricName) {
        mQosEventReporter.reportMetric(
            SUBTITLE_PLUGIN_NAME,
            metricName,
            null,
            null,
            null);
    }

    /**
     * True for null or when ascent, descent, bottom, top and leading are all zero. A metric with,
     * say, descent 3 and everything else 0 is not empty.
     */
    public boolean isEmpty(final @Nullable Paint.FontMetricsInt fontMetrics) {
        return fontMetrics == null || (fontMetrics.ascent == 0
                && fontMetrics.descent == 0
                && fontMetrics.bottom == 0
                && fontMetrics.top == 0
                && fontMetrics.leading == 0);
    }

    public void reportSubtitleMetricsAnalysis() {
        // Each counter is read separately, so increments from other threads between reads can make
        // the summary and the follow-up events show slightly different numbers.
        String counterResult = String.format("TTMLv2 Subtitle metrics analysis. getSizeCount: %s, drawCount: %s, EmptyFontMetricsCount: %s, NullFontMetricsCount: %S",
                mGetSizeCounter.get(), mDrawCounter.get(), mEmptyFontMetricsCounter.get(), mNullFontMetricsCounter.get());
        mQosEventReporter.reportMetric(SUBTITLE_PLUGIN_NAME, TTMLV2_ANALYSIS, null, counterResult, null);

        // Sent only when at least one empty metric was seen, with its count in the details text.
        if (mEmptyFontMetricsCounter.get() > 0) {
            mQosEventReporter.reportMetric(SUBTITLE_PLUGIN_NAME, EMPTY_FONT_METRICS, null,
                    String.format("FontMetrics passed to GetSize() is Empty. Counter: %s", mEmptyFontMetricsCounter.get()),null);
        }

        // Uses the same EmptyFontMetrics subtype as the block above; only the text says "null".
        if (mNullFontMetricsCounter.get() > 0) {
            mQosEventReporter.reportMetric(SUBTITLE_PLUGIN_NAME, EMPTY_FONT_METRICS, null,
                    String.format("FontMetrics passed to GetSize() is null. Counter: %s", mNullFontMetricsCounter.get()), null);
        }
    }
}
