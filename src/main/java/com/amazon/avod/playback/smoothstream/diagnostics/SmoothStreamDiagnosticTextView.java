/*
 * Builds a text overlay of playback diagnostics and refreshes it each time the data collector
 * reports an update. The refresh reads the session context, the newest CDN switch and download
 * sample, and the video and audio quality levels at the current consumption heads. It formats
 * these together with memory, frame-drop, renderer, heuristic and device details into a single
 * string joined by " | ". Each helper returns one fragment, and the private TextBuilder skips null
 * or empty fragments so missing data leaves no empty separators. The collector's sorted sets are
 * read under a lock on the set itself, and text styling is applied once, in the constructor.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.TextView;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.playback.capability.DeviceResources;
import com.amazon.avod.util.BetaConfigProvider;
import com.amazon.avod.util.DataUnit;
import com.google.common.base.Strings;

import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.amazon.avod.util.CastUtils.castTo;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Displays the textual diagnostic information for SmoothStreaming.
 */
class SmoothStreamDiagnosticTextView extends TextView implements DiagnosticUpdateListener {

    private static final float TEXTSIZE_SMALL = 11.0f;
    private static final float BACKGROUND_ALPHA = 0.5f;
    /**
     * Captures two runs of non-whitespace separated by "--", followed by "_" and at least one more
     * character; for example "p--q_r" gives group 1 "p" and group 2 "q".
     */
    private static final Pattern MIYAGI_INFO_REGEX = Pattern.compile("(\\S+)--(\\S+)_\\S+");

    private final DeviceResources mDeviceResources;
    private final SmoothStreamingPlaybackConfig mConfig;

    public SmoothStreamDiagnosticTextView(@Nonnull final Context context) {
        // Production constructor that passes the shared device resources and playback config to
        // the injectable constructor below.
        this(context, DeviceResources.getInstance(), SmoothStreamingPlaybackConfig.INSTANCE);
    }

    SmoothStreamDiagnosticTextView(@Nonnull final Context context,
            @Nonnull final DeviceResources deviceResources,
            @Nonnull final SmoothStreamingPlaybackConfig config) {
        super(checkNotNull(context, "context"));
        mDeviceResources = checkNotNull(deviceResources, "deviceResources");
        mConfig = checkNotNull(config, "config");

        // Initialize Text View Format
        this.setTextColor(Color.WHITE);
        this.setBackgroundColor(Color.BLACK);
        // View alpha applies to the whole view, so the text is drawn half transparent along with
        // the black background.
        this.setAlpha(BACKGROUND_ALPHA);
        this.setTextSize(TEXTSIZE_SMALL);
    }

    /**
     * Entry point from the collector; a null collector fails here before any context is read.
     */
    @Override
    public void diagnosticDataUpdated(@Nonnull final DiagnosticDataCollector dataCollector) {
        checkNotNull(dataCollector, "collector");
        updateScreenDebugMessage(dataCollector);
    }

    private void updateScreenDebugMessage(@Nonnull final DiagnosticDataCollector dataCollector) {
        final ContentSessionContext context = dataCollector.getContext();

        // Only the URL form decides the label: "dash" for a DASH URL and "smooth" for anything
        // else.
        final String streamType = ContentUrl.isDashUrl(context.getContentUrl()) ? "dash" : "smooth";

        final TreeSet<CdnSwitchedDataPoint> cdnSwitchedDataPoints = dataCollector.getCdnSwitchedDataPoints();
        final String cdnName;
        // Locks the set while reading because last() throws on an empty TreeSet, so the emptiness
        // check and the read must stay together. The newest switch, last in sort order, wins; with
        // no switch the CDN of the session's own content URL is shown.
        synchronized (cdnSwitchedDataPoints) {
            cdnName = !cdnSwitchedDataPoints.isEmpty()
                    ? cdnSwitchedDataPoints.last().getNewCdn()
                    : context.getContentUrl().getCdnName();
        }

        final ContentUrlSelector contentUrlSelector = context.getContentUrlSelector();
        // With no selector the empty string is dropped by TextBuilder, so the URL fragment
        // disappears rather than leaving an empty slot.
        final String url = contentUrlSelector == null ? "" : contentUrlSelector.getCurrentContentUrl().getUrl();

        final StreamIndex videoStream = context.getStreamSelections().getVideoStream();
        final StreamIndex audioStream = context.getStreamSelections().getAudioStream();

        final int videoBitrate = dataCollector.getLastVideoBitrate();
        final int audioBitrate = dataCollector.getLastAudioBitrate();

        // Picks the quality level at or above the last reported bitrate from the levels valid at
        // this stream's consumption head; the audio stream is looked up the same way.
        final QualityLevel videoActualLevel = videoStream.getQualityLevelGreaterThanEqual(
                context.getState().getConsumptionHead(videoStream.getIndex()), videoBitrate);

        final QualityLevel audioActualLevel = audioStream.getQualityLevelGreaterThanEqual(
                context.getState().getConsumptionHead(audioStream.getIndex()), audioBitrate);

        // The joiner goes after every kept fragment, so the finished text ends with a trailing " |
        // ".
        final TextBuilder sb = new TextBuilder(" | ");
        sb.append(context.getContent())
                .append(context.getSessionType())
                    .append(getCdnInfo(cdnName, dataCollector))
                    .append(streamType)
                    .append(getVideoStringFormat(videoActualLevel, videoStream,
                            context.getState().getConsumptionHead(videoStream.getIndex()), videoBitrate,
                            dataCollector.getFramesPerSecond(), mDeviceResources))
                    .append(getAudioStringFormat(audioActualLevel, audioStream,
                            context.getState().getConsumptionHead(audioStream.getIndex()), audioBitrate))
                    .append(getBufferingStringFormat(dataCollector.getBufferingCount()))
                    .append(getMemoryStringFormat())
                    .append(getNativeMemoryStringFormat())
                    .append(getFrameDropMetrics(dataCollector))
                    .append(getRendererFPSString(dataCollector))
                    .append(getRendererDrmSchemeString(dataCollector))
                    .append(getContentRelatedInfo(dataCollector))
                    .append(getBetaStatusString())
                    .append(appendProfileName(mDeviceResources.getDeviceProfileName()))
                    .append(getHeuristicInfo(context, mDeviceResources))
                    .append(getDeviceCanonicalModel())
                    .append(url);
        this.setText(sb.toString());
        // Requests a redraw so the new text is painted.
        this.invalidate();
    }

    @Nonnull
    private String getCdnInfo(final String cdnName,
            @Nonnull final DiagnosticDataCollector dataCollector) {
        final TreeSet<DiagnosticDataPoint> dataPoints = dataCollector.getDiagnosticDataPoints();
        final DiagnosticDataPoint newestPoint;
        synchronized (dataPoints) {
            if (dataPoints.isEmpty()) {
                // With no download samples yet, dashes stand in for rate and latency while the CDN
                // name is still shown.
                return String.format(Locale.US, " %s (- Kbps, - ms)", cdnName);
            }
            newestPoint = dataPoints.last();
        }
        // The cast to long truncates any fractional kilobits.
        final long downloadRate = (long) DataUnit.BITS.toKiloBits(newestPoint.getDownloadRate()); // default unit = bps
        // Time to first byte is stored in nanoseconds; for example 150,000,000 ns becomes 150 ms.
        final long latencyInMs = TimeUnit.NANOSECONDS.toMillis(newestPoint.getTimeToFirstByteInNanos());
        return String.format(Locale.US, " %s (%s Kbps, %s ms)", cdnName, downloadRate, latencyInMs);
    }

    //If no deviceProfileName is available don't add anything
    static String appendProfileName(@Nullable final String deviceProfileName) {
        String result = "";
        // Returns an empty string for a null or empty name so TextBuilder omits the fragment
        // entirely.
        if ( !Strings.isNullOrEmpty(deviceProfileName) ) {
            result = String.format(Locale.US, "| %s", deviceProfileName);
        }
        return result;
    }

    @Nonnull
    private String getDeviceCanonicalModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    @Nonnull
    static String getHeuristicInfo(@Nonnull final ContentSessionContext context,
            @Nonnull final DeviceResources deviceResources) {
        checkNotNull(deviceResources, "deviceResources");
        final Heuristics heuristics = checkNotNull(context, "context").getHeuristics();
        // "NA" is used when the session has no heuristics, and it then takes the no-match path
        // below.
        final String settingsId = (heuristics != null) ? heuristics.getSettingsId() : "NA";

        final Matcher matcher = MIYAGI_INFO_REGEX.matcher(settingsId);
        final boolean matchFound = matcher.find();

        // Without a regex match the name is the text before the first "_", or the whole id when
        // there is none; "NA" yields "NA" with cluster "Legacy".
        final String miyagiName = matchFound ? matcher.group(1) : settingsId.split("_")[0];
        String clusterName = "Legacy";

        // Cluster comes from group 2 only on a match; for "p--q_r" it is "q", otherwise it stays
        // "Legacy".
        if (matchFound && matcher.groupCount() > 1 && !Strings.isNullOrEmpty(matcher.group(2))) {
            clusterName = matcher.group(2);
        }

        // These fragments are joined with ", " and nested as a single fragment of the outer " | "
        // line, including their own trailing ", ".
        final TextBuilder sb = new TextBuilder(", ");
        sb
            .append(String.format(Locale.US, "Heuristics: %s", deviceResources.getHeuristicAlgorithm()))
            .append(String.format(Locale.US, "Miyagi: %s", miyagiName))
            .append(String.format(Locale.US, "Cluster: %s", clusterName))
            .append(String.format(Locale.US, "Timeout: %s", deviceResources.getTimeoutStrategy().toLowerCase(Locale.US)))
            .append(String.format(Locale.US, "Review: %s", deviceResources.getReviewProgressStrategy().toLowerCase(Locale.US)));

        return sb.toString();
    }

    /**
     * Accumulates fragments and appends the joiner after each non-empty one, so callers can pass
     * optional values without checking them first.
     */
    private static class TextBuilder {
        private final StringBuilder sb = new StringBuilder();
        private final String mJoiner;

        TextBuilder(@Nonnull final String joiner) {
            mJoiner = checkNotNull(joiner, "joiner");
        }

        @Nonnull
        TextBuilder append(@Nullable final Object text) {
            // Any object is rendered through toString(); a null object, or one whose text is
            // empty, adds nothing, not even a joiner.
            final String textString = (text != null) ? text.toString() : null;
            if (!Strings.isNullOrEmpty(textString)) {
                sb.append(textString).append(mJoiner);
            }
            return this;
        }

        @Override
        @Nonnull
        public String toString() {
            return sb.toString();
        }
    }

    @Nonnull
    private String getContentRelatedInfo(@Nonnull final DiagnosticDataCollector dataCollector) {
        // Live content adds delay-behind-live, the manifest and configured minimum update periods,
        // and the legacy refresh flag; any other type shows only its name.
        if ( ContentType.isLive(mDeviceResources.getContentType()) ) {
            // The config threshold is stored in milliseconds and is converted so it prints in
            // seconds next to the manifest value.
            final TimeSpan minUpdatePeriodThreshold =
                    TimeSpan.fromMilliseconds(mConfig.getMinUpdatePeriodToEnableManifestRefreshThresholdMillis());
            return String.format(Locale.US, "%s (DBL: %d, MinUpdPeriod: manifest %d /config %d,"
                    + " RefreshForLegacy: %s)",
                    mDeviceResources.getContentType().name(),
                    mDeviceResources.getDelayBehindLiveHeadInSeconds(),
                    mDeviceResources.getMinimumUpdatePeriodInSeconds(),
                    minUpdatePeriodThreshold.getTotalSeconds(),
                    Boolean.toString(mConfig.getMultiPeriodManifestSupportForLegacyLiveStreamsEnabled()));
        }

        return mDeviceResources.getContentType().name();
    }

    @Nonnull
    private static String getRendererDrmSchemeString(@Nonnull final DiagnosticDataCollector dataCollector) {
        final String rendererScheme = dataCollector.getRendererScheme();
        final String drmScheme = dataCollector.getDrmScheme();
        final String rendererDiagnosticInfo = dataCollector.getRendererDiagnosticInfo();

        // Null values print as empty strings, so this fragment is never empty and is always shown.
        return String.format(Locale.US,
                "Renderer Scheme: %s | Drm Scheme: %s | Diagnostic: %s",
                rendererScheme == null ? "" : rendererScheme,
                drmScheme == null ? "" : drmScheme,
                rendererDiagnosticInfo == null ? "" : rendererDiagnosticInfo);
    }

    private static String getBufferingStringFormat(final int bufferingCount) {
        return String.format(Locale.US, "Buffering count: %s", bufferingCount);
    }

    private static String getVideoStringFormat(final QualityLevel videoActual,
                                                      final StreamIndex videoStream,
                                                      final int consumptionHeadMillis,
                                                      final int videoBitrate,
                                                      final double fps,
                                                      @Nonnull final DeviceResources deviceResources) {
        // Dimensions come from the level re-resolved here as a VideoQualityLevel, while codec,
        // bitrate and position come from the level passed by the caller.
        final VideoQualityLevel videoActualLevel = castTo(videoStream
                        .getQualityLevelGreaterThanEqual(consumptionHeadMillis, videoBitrate),
                VideoQualityLevel.class);

        if (videoActualLevel == null) {
            // Shown whenever the cast yields null, in place of the whole video fragment.
            return "V: Invalid quality";
        }

        return String.format(Locale.US,
                "V: %s %dx%d %s %.3f fps %s",
                getQualityStringFormat(videoActual, videoStream, consumptionHeadMillis, videoBitrate),
                videoActualLevel.getMaxWidth(),
                videoActualLevel.getMaxHeight(),
                videoStream.isHdr() ? "HDR" : "SDR",
                fps,
                deviceResources.getTunneledPlaybackInfo());
    }

    private static String getAudioStringFormat(final QualityLevel audioActual,
                                               final StreamIndex audioStream,
                                               final int videoConsumptionHeadMillis,
                                               final int audioBitrate) {
        // The head passed in is the audio stream's consumption head, as supplied by the caller.
        return String.format(Locale.US,
                "A: %s",
                getQualityStringFormat(
                        audioActual, audioStream, videoConsumptionHeadMillis, audioBitrate));
    }

    private static String getQualityStringFormat(final QualityLevel actual,
                                                 final StreamIndex stream,
                                                 final int consumptionHeadMillis,
                                                 final int bitrate) {
        // Prints the codec, then the bitrate with integer division to kbps (2,999,999 bps shows as
        // 2999), then the level's 1-based position out of the count of levels valid at that head.
        return String.format(Locale.US, "%s %d kbps (%d/%d)",
                actual.getFourCC(),
                bitrate / 1000,
                findIndex(stream, consumptionHeadMillis, actual),
                stream.getSortedQualityLevels(consumptionHeadMillis).length);
    }

    /**
     * Compares by reference, so the level must be the same instance held by the stream's sorted
     * array; it returns a 1-based position, or -1 when the level is absent.
     */
    private static int findIndex(final StreamIndex stream,
                                 final int consumptionHeadMillis,
                                 final QualityLevel actual) {
        for (int i = 0; i < stream.getSortedQualityLevels(consumptionHeadMillis).length; ++i) {
            if (actual == stream.getSortedQualityLevels(consumptionHeadMillis)[i]) {
                return i + 1;
            }
        }
        return -1;
    }

    public String getMemoryStringFormat() {
        // Shows current application memory usage against the maximum heap size, both in megabytes
        // with two decimals.
        return String.format(Locale.US, "Java heap: %.2f MB / %.2f MB",
                mDeviceResources.getCurrentApplicationMemoryUsageInMB(),
                mDeviceResources.getApplicationMaxHeapSizeMaxHeapSizeInMB());
    }

    public String getNativeMemoryStringFormat() {
        // Native heap values arrive in bytes and are converted to megabytes before formatting.
        return String.format(Locale.US, "Native heap: %.2f MB / %.2f MB",
                DataUnit.BYTES.toMegaBytes(mDeviceResources.getNativeHeapUsedSizeInBytes()),
                DataUnit.BYTES.toMegaBytes(mDeviceResources.getNativeHeapMaxSizeInBytes()));
    }

    public String getBetaStatusString() {
        // Reads the beta flag on every refresh, so a change in the provided config appears on the
        // next update.
        return "Beta Status: " + BetaConfigProvider.getInstance().provideBetaConfig().isInternalBeta();
    }

    public String getFrameDropMetrics(final DiagnosticDataCollector dataCollector) {
        // Shows one total that adds the decoder and renderer drop counts.
        return String.format(Locale.US,
                "Frames Dropped: %d",
                dataCollector.getTotalDecoderDroppedCount() + dataCollector.getTotalRendererDroppedCount());
    }

    @Nonnull
    public String getRendererFPSString(final DiagnosticDataCollector dataCollector) {
        return String.format(Locale.US, "Renderer FPS: %.2f", dataCollector.getRendererFPS());
    }
}
