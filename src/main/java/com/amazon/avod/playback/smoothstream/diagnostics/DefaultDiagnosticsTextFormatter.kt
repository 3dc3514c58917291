/*
 * Builds the one-line diagnostics summary for a playback session, plus a few extra labelled
 * sections. formattedDiagnosticsString calls sixteen section formatters in a fixed order and joins
 * their results with " | ". Each formatter reads only the collector, the session context reached
 * through collector.context, the device resources or the playback config, and returns a labelled
 * fragment. Most formatters fall back to a placeholder such as "-", "N/A" or an empty string when
 * data is missing. The only state the object holds is the compiled heuristics pattern.
 */
package com.amazon.avod.playback.smoothstream.diagnostics

import android.os.Build

import com.amazon.avod.content.ContentSessionContext
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig
import com.amazon.avod.content.smoothstream.manifest.QualityLevel
import com.amazon.avod.content.smoothstream.manifest.StreamIndex
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel
import com.amazon.avod.content.urlvending.ContentUrl
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.playback.ContentType
import com.amazon.avod.playback.capability.DeviceResources
import com.amazon.avod.playback.player.LiveManifestUrlParser
import com.amazon.avod.util.DataUnit
import com.google.common.base.Strings

import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

object DefaultDiagnosticsTextFormatter : DiagnosticsTextFormatter {
    /**
     * Splits a settings id of the form first--second_rest, where group 1 is the text before "--"
     * and group 2 is the text between "--" and the following "_". For example, "abc--west_v2"
     * gives group 1 "abc" and group 2 "west".
     */
    private val MIYAGI_INFO_REGEX = Pattern.compile("(\\S+)--(\\S+)_\\S+")

    /**
     * Every section is computed when this is called, in the order of the placeholders, so a new
     * section needs both a "%s" in the pattern and an argument in the same position.
     */
    override fun formattedDiagnosticsString(
        collector: DiagnosticDataCollector,
        deviceResources: DeviceResources,
        config: SmoothStreamingPlaybackConfig
    ): String =
        String.format(
            Locale.US, "Diagnostics: %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s | %s",
            formattedDeliveryProtocolText(collector.context),
            formattedVideoStreamText(collector, deviceResources),
            formattedAudioStreamText(collector),
            formattedBufferingCountText(collector.bufferingCount),
            formattedJavaHeapText(deviceResources),
            formattedNativeHeapText(deviceResources),
            formattedDroppedFramesText(collector),
            formattedUpscalerDiagnosticText(collector),
            formattedRendererDrmSchemeText(collector),
            formattedDeviceProfileNameText(deviceResources),
            formattedDeviceModelText(Build.MANUFACTURER, Build.MODEL),
            formattedSessionTypeText(collector.context),
            formattedCdnInfoText(collector),
            formattedContentTypeText(deviceResources, config),
            formattedHeuristicText(collector.context, deviceResources),
            formattedManifestUrlText(collector.context))

    /**
     * Live content gets extra detail in parentheses. The config threshold is held in milliseconds
     * and is converted through TimeSpan so it can be compared with the manifest period in seconds;
     * for example, 30000 ms shows as 30.
     */
    override fun formattedContentTypeText(deviceResources: DeviceResources, config: SmoothStreamingPlaybackConfig): String =
        String.format(
                Locale.US, "Content Type: %s",
                if (ContentType.isLive(deviceResources.contentType)) {
                    // The "%d" placeholders require integral values, so changing the types of
                    // these properties to floating point would make the format call throw.
                    String.format(
                            Locale.US, "%s (DBL: %d, MinUpdPeriod: manifest %d /config %d, RefreshForLegacy: %s)",
                            deviceResources.contentType.name,
                            deviceResources.delayBehindLiveHeadInSeconds,
                            deviceResources.minimumUpdatePeriodInSeconds,
                            TimeSpan.fromMilliseconds(config.minUpdatePeriodToEnableManifestRefreshThresholdMillis.toLong()).totalSeconds,
                            config.multiPeriodManifestSupportForLegacyLiveStreamsEnabled.toString())
                } else {
                    deviceResources.contentType.name
                })

    override fun formattedSessionTypeText(context: ContentSessionContext): String =
        String.format(
            "Session Type: %s", context.sessionType
        )

    /**
     * A missing selector, content URL or URL is passed as an empty string. Any URL that isDashUrl
     * does not accept is reported as "smooth".
     */
    override fun formattedDeliveryProtocolText(context: ContentSessionContext): String {
        val url = context.contentUrlSelector?.currentContentUrl?.url
        return String.format(
            "Delivery Protocol: %s", if (ContentUrl.isDashUrl(url.orEmpty())) "dash" else "smooth"
        )
    }

    override fun formattedBufferingCountText(count: Int): String = "Buffering Count: $count"

    /**
     * The CDN comes from the most recent CDN switch if there has been one. Otherwise it comes from
     * the current content URL's cdnName, and then from "N/A". Rate and latency stay "-" until at
     * least one diagnostic data point exists.
     */
    override fun formattedCdnInfoText(collector: DiagnosticDataCollector): String {
        val context = collector.context
        val diagnosticDataPoints = collector.diagnosticDataPoints
        val cdnSwitchDataPoints = collector.cdnSwitchedDataPoints
        var downloadRate = "-"
        var latency = "-"

        // The emptiness check and last() run under the list's own lock, so the list cannot be
        // emptied between the check and the read.
        val cdnSwitchedDataPoint = synchronized(cdnSwitchDataPoints) {
            if (cdnSwitchDataPoints.isEmpty()) null else cdnSwitchDataPoints.last()
        }
        val cdn = if (cdnSwitchedDataPoint != null) {
            cdnSwitchedDataPoint.newCdn
        } else {
            context.contentUrlSelector?.currentContentUrl?.cdnName ?: "N/A"
        }

        // This uses the same lock pattern as the CDN switch list, so only the newest data point is
        // read.
        val diagnosticDataPoint = synchronized(diagnosticDataPoints) {
            if (diagnosticDataPoints.isEmpty()) null else diagnosticDataPoints.last()
        }
        if (diagnosticDataPoint != null) {
            val rate = diagnosticDataPoint.downloadRate
            val latencyDiagnostic = diagnosticDataPoint.timeToFirstByteInNanos
            // The kilobit value is truncated with toLong, and latency is truncated to whole
            // milliseconds; for example, 2,500,000 ns shows as 2 ms.
            downloadRate = DataUnit.BITS.toKiloBits(rate.toFloat()).toLong().toString()
            latency = TimeUnit.NANOSECONDS.toMillis(latencyDiagnostic).toString()
        }
        return String.format(Locale.US, "CDN: %s (%s Kbps, %s ms)", cdn, downloadRate, latency)
    }

    override fun formattedDeviceModelText(manufacturer: String, model: String): String = String.format("Device Model: %s %s", manufacturer, model)

    override fun formattedDeviceProfileNameText(deviceResources: DeviceResources): String = String.format("Device Profile Name: %s", deviceResources.deviceProfileName.orEmpty())

    /**
     * The used and maximum values are already in megabytes and are printed with two decimals.
     */
    override fun formattedJavaHeapText(deviceResources: DeviceResources): String {
        return String.format(
                Locale.US, "Java heap: %.2f MB / %.2f MB",
                deviceResources.currentApplicationMemoryUsageInMB,
                deviceResources.applicationMaxHeapSizeMaxHeapSizeInMB)
    }

    /**
     * Native heap sizes arrive in bytes and are converted to megabytes through DataUnit before
     * formatting.
     */
    override fun formattedNativeHeapText(deviceResources: DeviceResources): String {
        return String.format(
                Locale.US, "Native heap: %.2f MB / %.2f MB",
                DataUnit.BYTES.toMegaBytes(deviceResources.nativeHeapUsedSizeInBytes.toFloat()),
                DataUnit.BYTES.toMegaBytes(deviceResources.nativeHeapMaxSizeInBytes.toFloat()))
    }

    override fun formattedManifestUrlText(context: ContentSessionContext): String =
        String.format(
            "Manifest URL: %s", context.contentUrlSelector?.currentContentUrl?.url.orEmpty()
        )

    /**
     * An empty manifest URL returns early with a fixed message. Otherwise an insertion label from
     * isEMT is combined with a timeshift suffix.
     */
    override fun formattedManifestTypeText(context: ContentSessionContext): String {
        val manifestUrl = context.contentUrlSelector?.currentContentUrl?.url.orEmpty()
        if (manifestUrl == "") {
            return String.format(Locale.US, "Manifest Type: No manifest url")
        }

        val hasDai = if (LiveManifestUrlParser.isEMT(manifestUrl)) "DAI" else "No DAI"

        // Accumulating is tested before live, so an accumulating URL always reads "-
        // Timeshifting". When neither test matches, the suffix is empty and the result ends with a
        // trailing space.
        val timeshift = if (LiveManifestUrlParser.isAccumulating(manifestUrl)) {
            "- Timeshifting"
        } else if (LiveManifestUrlParser.isLive(manifestUrl)) {
            "- No timeshifting"
        } else {
            ""
        }

        return String.format(Locale.US, "Manifest Type: %s %s", hasDai, timeshift)
    }

    /**
     * The lookback metadata is printed through its own string form when present, and a fixed
     * placeholder is used when it is null.
     */
    override fun formattedLiveLookbackMetadataText(collector: DiagnosticDataCollector): String {
        val lookbackMetadata = collector.liveLookbackMetadata
        if (lookbackMetadata != null) {
            return String.format(Locale.US, "Live Lookback Metadata: %s", lookbackMetadata)
        }
        return String.format(Locale.US, "Live Lookback Metadata: No Lookback Data")
    }

    /**
     * The decoder and renderer drop counts are added together, so the two sources cannot be told
     * apart in the output.
     */
    override fun formattedDroppedFramesText(collector: DiagnosticDataCollector): String =
        String.format(
            Locale.US,
            "Frames Dropped: %d",
            collector.totalDecoderDroppedCount + collector.totalRendererDroppedCount)

    override fun formattedRendererFPSText(collector: DiagnosticDataCollector): String =
        String.format(Locale.US, "Renderer FPS: %.2f", collector.rendererFPS)

    /**
     * A configured upscaler supplies its whole text through toString, with no "Upscaler:" label
     * added here.
     */
    override fun formattedUpscalerDiagnosticText(collector: DiagnosticDataCollector): String {
        val upscalerDiagnostic = collector.upscalerDiagnostics
        return if (upscalerDiagnostic == null) {
            String.format(Locale.US, "Upscaler: Not configured")
        } else {
            upscalerDiagnostic.toString()
        }
    }

    /**
     * Null schemes and info become empty strings. The pattern has its own " | " separators, so
     * this one argument shows as three sections in the summary.
     */
    override fun formattedRendererDrmSchemeText(collector: DiagnosticDataCollector): String =
        String.format(
            Locale.US,
            "Renderer Scheme: %s | Drm Scheme: %s | Diagnostic: %s",
            collector.rendererScheme.orEmpty(),
            collector.drmScheme.orEmpty(),
            collector.rendererDiagnosticInfo.orEmpty())

    /**
     * The algorithm comes from device resources, while the Miyagi name and the cluster come from
     * the session heuristics' settings id. The timeout and review strategies are lower-cased with
     * a fixed locale.
     */
    override fun formattedHeuristicText(context: ContentSessionContext, deviceResources: DeviceResources): String {
        var cluster = "Legacy"
        // Without heuristics, the id "NA" contains no "_" or "--", so the result reads Miyagi "NA"
        // and Cluster "Legacy".
        val settingsIds = context.heuristics?.settingsId ?: "NA"
        val matcher = MIYAGI_INFO_REGEX.matcher(settingsIds)
        // The default Miyagi name is the text before the first "_", or the whole id when there is
        // none. For example, "abc_v2" gives "abc" and keeps the "Legacy" cluster.
        var miyagiHeuristic = settingsIds.split("_")[0]

        // When the pattern matches, its groups replace both defaults. For example, "abc--west_v2"
        // gives Miyagi "abc" and Cluster "west".
        if (matcher.find()) {
            miyagiHeuristic = matcher.group(1).orEmpty()
            if (matcher.groupCount() > 1 && !Strings.isNullOrEmpty(matcher.group(2))) {
                cluster = matcher.group(2).orEmpty()
            }
        }

        return String.format(Locale.US, "Heuristics: %s, Miyagi: %s, Cluster: %s, Timeout: %s, Review: %s",
                deviceResources.heuristicAlgorithm, miyagiHeuristic, cluster, deviceResources.timeoutStrategy.lowercase(Locale.US),
                deviceResources.reviewProgressStrategy.lowercase(Locale.US))
    }

    /**
     * The quality level is looked up at the audio stream's consumption head, using the last audio
     * bitrate the collector recorded.
     */
    override fun formattedAudioStreamText(collector: DiagnosticDataCollector): String {
        val context = collector.context
        val audioStream = context.streamSelections.audioStream
        val bitrate = collector.lastAudioBitrate
        val fragmentIndex = context.state.getConsumptionHead(audioStream.index)
        val quality = audioStream.getQualityLevelGreaterThanEqual(context.state.getConsumptionHead(audioStream.index), bitrate)
        return String.format(Locale.US, "A: %s", qualityStringFormat(quality, audioStream, fragmentIndex, bitrate))
    }

    /**
     * Only a VideoQualityLevel carries the resolution, so any other level type yields "V: Invalid
     * Quality" in place of the full line.
     */
    override fun formattedVideoStreamText(collector: DiagnosticDataCollector, deviceResources: DeviceResources): String {
        val context = collector.context
        val videoStream = context.streamSelections.videoStream
        val streamIndex = videoStream.index
        val bitrate = collector.lastVideoBitrate
        val fragmentIndex = context.state.getConsumptionHead(streamIndex)
        val fps = collector.framesPerSecond
        val quality = videoStream.getQualityLevelGreaterThanEqual(context.state.getConsumptionHead(streamIndex), bitrate)

        if (quality is VideoQualityLevel) {
            // An example result is "V: <fourCC> 3000 kbps (4/6) 1920x1080 SDR 29.970 fps",
            // followed by the tunneled playback info. The frame rate is printed with three
            // decimals.
            return String.format(Locale.US, "V: %s %dx%d %s %.3f fps %s",
                    qualityStringFormat(quality, videoStream, fragmentIndex, bitrate), quality.maxWidth, quality.maxHeight,
                    if (videoStream.isHdr) "HDR" else "SDR", fps, deviceResources.tunneledPlaybackInfo)
        } else {
            return "V: Invalid Quality"
        }
    }

    /**
     * Integer division truncates the bitrate, so 2,499,999 bps shows as 2499 kbps. The bracket
     * shows the level's position against the number of sorted levels at that fragment, for example
     * "(3/5)".
     */
    private fun qualityStringFormat(quality: QualityLevel, stream: StreamIndex, fragmentIndex: Int, bitrate: Int): String =
        String.format(Locale.US, "%s %d kbps (%d/%d)",
            quality.fourCC, bitrate / 1000, findIndex(stream, fragmentIndex, quality), stream.getSortedQualityLevels(fragmentIndex).size)

    // 1-based position of the quality level among the sorted levels, or -1 if it is not among them
    private fun findIndex(stream: StreamIndex, fragmentIndex: Int, quality: QualityLevel): Int {
        // This is an identity match, so an equal but distinct QualityLevel object is not found and
        // gives -1.
        val index = stream.getSortedQualityLevels(fragmentIndex).indexOfFirst { quality === it }
        // A zero-based match is shifted by one, so the first sorted level prints as 1.
        return if (index == -1) -1 else index + 1
    }
}
