/*
 * Defines a fixed set of playback counter templates. Each template pairs four things: a
 * MetricNameTemplate built from a PlaybackPmetMetric name, optionally followed by parameter
 * classes such as Separator, ReportableString or TitleIdPivot; a MetricValueTemplates built from
 * labelled pivot classes; a MetricPriority; and the same PlaybackPmetMetric's MinervaEventData. A
 * caller picks a constant and calls one of the two format overloads with name parameters and
 * nested value parameters, and each overload formats both templates into a ValidatedCounterMetric
 * tagged with the PLAYBACK component. Several events come as a triple sharing one base name: a
 * content-type variant, a CDN-and-origin variant, and a title-id variant that carries content
 * type, CDN and origin together. The nested Pivot class holds the label strings used as keys in
 * the value templates.
 */
package com.amazon.avod.pmet;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.framework.error.MediaInternalErrorCode;
import com.amazon.avod.metrics.InPlaybackRatingMetrics;
import com.amazon.avod.metrics.pmet.EnumeratedCounterMetricTemplate;
import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.metrics.pmet.PlaybackVoiceControls;
import com.amazon.avod.metrics.pmet.PlayerMetricComponent;
import com.amazon.avod.metrics.pmet.internal.MetricNameTemplate;
import com.amazon.avod.metrics.pmet.internal.MetricValueTemplates;
import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric;
import com.amazon.avod.metrics.pmet.util.ReportableInteger;
import com.amazon.avod.metrics.pmet.util.ReportableString;
import com.amazon.avod.metrics.pmet.util.Separator;
import com.amazon.avod.perf.MetricPriority;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.playback.BufferType;
import com.amazon.avod.playback.BufferingAnalysis;
import com.amazon.avod.qos.reporter.ContentTypeForReporting;
import com.amazon.avod.upscaler.UpscalerDeviceType;
import com.amazon.avod.upscaler.UpscalerStatus;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * A set of common playback metrics whose names contain multiple components.
 */
public enum EnumeratedPlaybackPmetMetrics implements EnumeratedCounterMetricTemplate {
    /**
     * Content-type variant of the session-playing event at NORMAL priority. It starts from
     * defaultBuilder, while its CDN/origin and title-id siblings start from emptyBuilder, so
     * anything defaultBuilder contributes appears only in this member of the triple.
     */
    PLAYBACK_SESSION_PLAYING_PRIORITY_NORMAL(
        new MetricNameTemplate(PlaybackPmetMetric.SESSION_PLAYING.getMetricName()),
            MetricValueTemplates.defaultBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .build(), MetricPriority.NORMAL, PlaybackPmetMetric.SESSION_PLAYING.getMinervaEventData()),
    /**
     * Same base name and event data as the constant above, but the value carries only the CDN and
     * Origin pivots with no content type. Because the name template is identical, the two are told
     * apart only by their value templates.
     */
    PLAYBACK_SESSION_PLAYING_PRIORITY_NORMAL_CDN_ORIGIN(
        new MetricNameTemplate(PlaybackPmetMetric.SESSION_PLAYING.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                    .add(Pivot.CDN, CdnPivot.class)
                    .add(Pivot.ORIGIN, OriginPivot.class)
                    .build(),
            MetricPriority.NORMAL,
            PlaybackPmetMetric.SESSION_PLAYING.getMinervaEventData()),
    /**
     * TitleIdPivot follows the base name as a name parameter, which puts the title id into the
     * formatted name rather than the value. The value then holds content type, CDN and origin in
     * that order, so nameTemplateParameters must supply a title-id parameter for this constant.
     */
    PLAYBACK_SESSION_PLAYING_PRIORITY_NORMAL_TITLEID_CDN_ORIGIN(
            new MetricNameTemplate(PlaybackPmetMetric.SESSION_PLAYING.getMetricName(),
                    ImmutableList.of(TitleIdPivot.class)),
            MetricValueTemplates.emptyBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .add(Pivot.CDN, CdnPivot.class)
                    .add(Pivot.ORIGIN, OriginPivot.class)
                    .build(),
            MetricPriority.NORMAL,
            PlaybackPmetMetric.SESSION_PLAYING.getMinervaEventData()),
    /**
     * HIGH-priority twin of PLAYBACK_SESSION_PLAYING_PRIORITY_NORMAL. The name, value template and
     * event data match exactly, so the only thing that differs in the resulting
     * ValidatedCounterMetric is mPriority.
     */
    PLAYBACK_SESSION_PLAYING_PRIORITY_HIGH(
            new MetricNameTemplate(PlaybackPmetMetric.SESSION_PLAYING.getMetricName()),
            MetricValueTemplates.defaultBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .build(),
            MetricPriority.HIGH, PlaybackPmetMetric.SESSION_PLAYING.getMinervaEventData()),
    /**
     * HIGH-priority twin of the NORMAL CDN/origin session-playing constant, built from
     * emptyBuilder with the CDN and Origin pivots only.
     */
    PLAYBACK_SESSION_PLAYING_PRIORITY_HIGH_CDN_ORIGIN(
            new MetricNameTemplate(PlaybackPmetMetric.SESSION_PLAYING.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                    .add(Pivot.CDN, CdnPivot.class)
                    .add(Pivot.ORIGIN, OriginPivot.class)
                    .build(),
            MetricPriority.HIGH,
            PlaybackPmetMetric.SESSION_PLAYING.getMinervaEventData()),
    /**
     * HIGH-priority twin of the NORMAL title-id constant. It keeps TitleIdPivot in the name and
     * content type, CDN and origin in the value, in the same order.
     */
    PLAYBACK_SESSION_PLAYING_PRIORITY_HIGH_TITLEID_CDN_ORIGIN(
            new MetricNameTemplate(PlaybackPmetMetric.SESSION_PLAYING.getMetricName(),
                    ImmutableList.of(TitleIdPivot.class)),
            MetricValueTemplates.emptyBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .add(Pivot.CDN, CdnPivot.class)
                    .add(Pivot.ORIGIN, OriginPivot.class)
                    .build(),
            MetricPriority.HIGH,
            PlaybackPmetMetric.SESSION_PLAYING.getMinervaEventData()),
    /**
     * Takes no name parameters and puts PresentationMetrics into the value without a Pivot label,
     * so the presentation type is reported through the value template alone.
     */
    PLAYBACK_PRESENTATION_TYPE_METRICS(
            new MetricNameTemplate(PlaybackPmetMetric.PRESENTATION_TYPE_METRICS.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                    .add("", PresentationMetrics.class)
                    .build(),
            MetricPriority.NORMAL, PlaybackPmetMetric.PRESENTATION_TYPE_METRICS.getMinervaEventData()),
    /**
     * Content-type variant of the unexpected-buffer event. Like the rest of the unexpected-buffer
     * family, it is reported at HIGH priority.
     */
    PLAYBACK_UNEXPECTED_BUFFER(
            new MetricNameTemplate(PlaybackPmetMetric.UNEXPECTED_BUFFER.getMetricName()),
            MetricValueTemplates.defaultBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .build(),
            MetricPriority.HIGH, PlaybackPmetMetric.UNEXPECTED_BUFFER.getMinervaEventData()),
    /**
     * CDN/origin variant of the unexpected-buffer event, starting from emptyBuilder and leaving
     * content type out of the value.
     */
    PLAYBACK_UNEXPECTED_BUFFER_CDN_ORIGIN(
            new MetricNameTemplate(PlaybackPmetMetric.UNEXPECTED_BUFFER.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                    .add(Pivot.CDN, CdnPivot.class)
                    .add(Pivot.ORIGIN, OriginPivot.class)
                    .build(),
            MetricPriority.HIGH,
            PlaybackPmetMetric.UNEXPECTED_BUFFER.getMinervaEventData()),
    /**
     * Title-id variant of the unexpected-buffer event. TitleIdPivot is the only name parameter,
     * and the value carries content type, CDN and origin.
     */
    PLAYBACK_UNEXPECTED_BUFFER_TITLEID_CDN_ORIGIN(
            new MetricNameTemplate(PlaybackPmetMetric.UNEXPECTED_BUFFER.getMetricName(),
                    ImmutableList.of(TitleIdPivot.class)),
            MetricValueTemplates.emptyBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .add(Pivot.CDN, CdnPivot.class)
                    .add(Pivot.ORIGIN, OriginPivot.class)
                    .build(),
            MetricPriority.HIGH,
            PlaybackPmetMetric.UNEXPECTED_BUFFER.getMinervaEventData()),
    /**
     * Appends Separator and then BufferingAnalysis.BufferType to the unexpected-buffer name. This
     * is the BufferType nested in BufferingAnalysis, not the com.amazon.avod.playback.BufferType
     * used by the BUFFER_FULLNESS_BREACH constants, so the two families expect different parameter
     * types.
     */
    PLAYBACK_UNEXPECTED_BUFFER_TYPE(
            new MetricNameTemplate(PlaybackPmetMetric.UNEXPECTED_BUFFER.getMetricName(),
                    ImmutableList.of(Separator.class, BufferingAnalysis.BufferType.class)),
            MetricValueTemplates.defaultBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .build(),
            MetricPriority.HIGH, PlaybackPmetMetric.UNEXPECTED_BUFFER.getMinervaEventData()),
    /**
     * Same Separator and BufferingAnalysis.BufferType name suffix as the constant above, but the
     * value holds CDN and Origin instead of content type.
     */
    PLAYBACK_UNEXPECTED_BUFFER_CDN_ORIGIN_TYPE(
            new MetricNameTemplate(PlaybackPmetMetric.UNEXPECTED_BUFFER.getMetricName(),
                    ImmutableList.of(Separator.class, BufferingAnalysis.BufferType.class)),
            MetricValueTemplates.emptyBuilder()
                    .add(Pivot.CDN, CdnPivot.class)
                    .add(Pivot.ORIGIN, OriginPivot.class)
                    .build(),
            MetricPriority.HIGH,
            PlaybackPmetMetric.UNEXPECTED_BUFFER.getMinervaEventData()),
    /**
     * Name parameters are declared as Separator, BufferingAnalysis.BufferType and then
     * TitleIdPivot, so the title id comes after the buffer type. The value carries content type,
     * CDN and origin.
     */
    PLAYBACK_UNEXPECTED_BUFFER_TITLEID_CDN_ORIGIN_TYPE(
            new MetricNameTemplate(PlaybackPmetMetric.UNEXPECTED_BUFFER.getMetricName(),
                    ImmutableList.of(Separator.class, BufferingAnalysis.BufferType.class, TitleIdPivot.class)),
            MetricValueTemplates.emptyBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .add(Pivot.CDN, CdnPivot.class)
                    .add(Pivot.ORIGIN, OriginPivot.class)
                    .build(),
            MetricPriority.HIGH,
            PlaybackPmetMetric.UNEXPECTED_BUFFER.getMinervaEventData()),
    /**
     * Has no name parameters. The value holds the origin pivot plus an AdClipType label whose
     * content is a free-form ReportableString, so any clip-type text a caller passes is reported
     * as given.
     */
    PLAYBACK_AD_SKIP(
            new MetricNameTemplate(PlaybackPmetMetric.PLAYBACK_AD_SKIP.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                    .add(Pivot.ORIGIN, OriginPivot.class)
                    .add(Pivot.AD_CLIP_TYPE, ReportableString.class)
                    .build(), MetricPriority.NORMAL,
            PlaybackPmetMetric.PLAYBACK_AD_SKIP.getMinervaEventData()),
    /**
     * Value carries only the AdClipType ReportableString, with no content type, CDN or origin
     * breakdown.
     */
    PLAYBACK_START_FROM_BEGINNING(
            new MetricNameTemplate(
                PlaybackPmetMetric.START_FROM_BEGINNING.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                    .add(Pivot.AD_CLIP_TYPE, ReportableString.class)
                    .build(),
            MetricPriority.NORMAL, 
            PlaybackPmetMetric.START_FROM_BEGINNING.getMinervaEventData()),
    /**
     * The Separator plus ReportableString suffix puts a free-form detail string into the formatted
     * name, while content type goes into the value. The ad-break and subtitle error constants
     * below share this shape.
     */
    PLAYBACK_AD_CLIP_ERROR(
            new MetricNameTemplate(PlaybackPmetMetric.AD_CLIP_ERROR.getMetricName(),
                    ImmutableList.of(Separator.class, ReportableString.class)),
            MetricValueTemplates.defaultBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .build(),
            MetricPriority.NORMAL,
            PlaybackPmetMetric.AD_CLIP_ERROR.getMinervaEventData()),
    /**
     * Same shape as PLAYBACK_AD_CLIP_ERROR, but formatted from the AD_BREAK_ERROR name and event
     * data.
     */
    PLAYBACK_AD_BREAK_ERROR(
            new MetricNameTemplate(PlaybackPmetMetric.AD_BREAK_ERROR.getMetricName(),
                    ImmutableList.of(Separator.class, ReportableString.class)),
            MetricValueTemplates.defaultBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .build(),
            MetricPriority.NORMAL,
            PlaybackPmetMetric.AD_BREAK_ERROR.getMinervaEventData()),
    /**
     * Subtitle error counter. A ReportableString after a Separator extends the name, and content
     * type goes into the value.
     */
    PLAYBACK_SUBTITLE_ERROR(
            new MetricNameTemplate(PlaybackPmetMetric.SUBTITLE_ERROR.getMetricName(),
                    ImmutableList.of(Separator.class, ReportableString.class)),
            MetricValueTemplates.defaultBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .build(),
            MetricPriority.NORMAL,
            PlaybackPmetMetric.SUBTITLE_ERROR.getMinervaEventData()),
    /**
     * Subtitle metrics follow the same Separator plus ReportableString name pattern as subtitle
     * errors, but take their base name and event data from SUBTITLE_METRICS.
     */
    PLAYBACK_SUBTITLE_METRICS(
            new MetricNameTemplate(PlaybackPmetMetric.SUBTITLE_METRICS.getMetricName(), 
                    ImmutableList.of(Separator.class, ReportableString.class)),
            MetricValueTemplates.defaultBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .build(),
            MetricPriority.NORMAL, 
            PlaybackPmetMetric.SUBTITLE_METRICS.getMinervaEventData()),
    /**
     * The name is extended by a ReportableString after a Separator. The value is defaultBuilder
     * with nothing added, so this constant adds no pivots of its own.
     */
    VOD_AD_BEACON_METRICS(
            new MetricNameTemplate(PlaybackPmetMetric.VOD_AD_BEACON_REPORTED.getMetricName(), 
                    ImmutableList.of(Separator.class, ReportableString.class)),
            MetricValueTemplates.defaultBuilder()
                    .build(),
            MetricPriority.NORMAL, 
            PlaybackPmetMetric.VOD_AD_BEACON_REPORTED.getMinervaEventData()),
    /**
     * DownloadPmetMetrics sits in the name after a Separator, so the specific download metric
     * becomes part of the formatted name. The value adds nothing beyond defaultBuilder.
     */
    DOWNLOADS_METRICS(
            new MetricNameTemplate(PlaybackPmetMetric.DOWNLOADS_MISC_METRICS.getMetricName(),
                    ImmutableList.of(Separator.class, DownloadPmetMetrics.class)),
            MetricValueTemplates.defaultBuilder()
                    .build(),
            MetricPriority.NORMAL,
            PlaybackPmetMetric.DOWNLOADS_MISC_METRICS.getMinervaEventData()),
    /**
     * CardStitchingMetrics is the name suffix after a Separator. Like the downloads constant, the
     * value adds nothing beyond defaultBuilder.
     */
    CARD_STITCHING_METRICS(
            new MetricNameTemplate(PlaybackPmetMetric.CARD_STITCHING_METRICS.getMetricName(),
                    ImmutableList.of(Separator.class, CardStitchingMetrics.class)),
            MetricValueTemplates.defaultBuilder()
                    .build(),
            MetricPriority.NORMAL,
                PlaybackPmetMetric.CARD_STITCHING_METRICS.getMinervaEventData()),
    /**
     * Takes no name parameters and puts RapidRecapMetrics into the value without a Pivot label,
     * built from emptyBuilder.
     */
    RAPID_RECAP_METRICS(
                new MetricNameTemplate(PlaybackPmetMetric.RAPID_RECAP.getMetricName()),
                MetricValueTemplates.emptyBuilder()
                    .add("", RapidRecapMetrics.class)
                        .build(), MetricPriority.NORMAL,
                        PlaybackPmetMetric.RAPID_RECAP.getMinervaEventData()),
    /**
     * Same shape as RAPID_RECAP_METRICS, using LiveLookbackMetrics as the value class and the
     * LIVE_LOOKBACK name and event data.
     */
    LIVE_LOOKBACK_METRICS(
            new MetricNameTemplate(PlaybackPmetMetric.LIVE_LOOKBACK.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                    .add("", LiveLookbackMetrics.class)
                    .build(), MetricPriority.NORMAL,
                    PlaybackPmetMetric.LIVE_LOOKBACK.getMinervaEventData()),
    /**
     * SlateMetric follows a Separator in the name, and the value carries a free-form SlateType
     * string. Both a SlateMetric and a string parameter are therefore needed to format it.
     */
    SLATE_METRICS(
        new MetricNameTemplate(
            PlaybackPmetMetric.RAPID_RECAP.getMetricName(), 
                        ImmutableList.of(Separator.class, SlateMetric.class)),
        MetricValueTemplates.emptyBuilder()
                .add(Pivot.SLATE_TYPE, ReportableString.class)
                .build(),
        MetricPriority.NORMAL,
        PlaybackPmetMetric.RAPID_RECAP.getMinervaEventData()),
    /**
     * ServerInsertedStreamPmetMetrics is the only value class, built from emptyBuilder with no
     * name parameters.
     */
    PLAYBACK_SERVER_INSERTED_STREAM_METRICS(
            new MetricNameTemplate(PlaybackPmetMetric.SERVER_INSERTED_STREAM_METRICS.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                    .add("", ServerInsertedStreamPmetMetrics.class)
                    .build(), MetricPriority.NORMAL,
                    PlaybackPmetMetric.SERVER_INSERTED_STREAM_METRICS.getMinervaEventData()),
    /**
     * Content-type variant of the fatal-error event, reported at HIGH priority like the rest of
     * its triple.
     */
    PLAYBACK_FATAL_ERROR(
            new MetricNameTemplate(PlaybackPmetMetric.FATAL_ERROR.getMetricName()),
            MetricValueTemplates.defaultBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .build(),
            MetricPriority.HIGH, PlaybackPmetMetric.FATAL_ERROR.getMinervaEventData()),
    /**
     * CDN/origin variant of the fatal-error event, built from emptyBuilder.
     */
    PLAYBACK_FATAL_ERROR_CDN_ORIGIN(
            new MetricNameTemplate(PlaybackPmetMetric.FATAL_ERROR.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                    .add(Pivot.CDN, CdnPivot.class)
                    .add(Pivot.ORIGIN, OriginPivot.class)
                    .build(),
            MetricPriority.HIGH,
            PlaybackPmetMetric.FATAL_ERROR.getMinervaEventData()),
    /**
     * Title-id variant of the fatal-error event. TitleIdPivot is in the name, and content type,
     * CDN and origin are in the value.
     */
    PLAYBACK_FATAL_ERROR_TITLEID_CDN_ORIGIN(
            new MetricNameTemplate(PlaybackPmetMetric.FATAL_ERROR.getMetricName(),
                    ImmutableList.of(TitleIdPivot.class)),
            MetricValueTemplates.emptyBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .add(Pivot.CDN, CdnPivot.class)
                    .add(Pivot.ORIGIN, OriginPivot.class)
                    .build(),
            MetricPriority.HIGH,
            PlaybackPmetMetric.FATAL_ERROR.getMinervaEventData()),
    /**
     * A MediaErrorCode after a Separator extends the CRSM_ERROR name, so each error code produces
     * its own formatted name. Content type goes into the value.
     */
    PLAYBACK_CRSM_ERROR_CODE(
        new MetricNameTemplate(PlaybackPmetMetric.CRSM_ERROR.getMetricName(),
            ImmutableList.of(Separator.class, MediaErrorCode.class)),
                    MetricValueTemplates.defaultBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .build(),
        MetricPriority.NORMAL,
        PlaybackPmetMetric.CRSM_ERROR.getMinervaEventData()),    
    /**
     * Same MediaErrorCode name pattern as the CRSM constant, formatted from the AVSM_ERROR name
     * and event data.
     */
    PLAYBACK_AVSM_ERROR_CODE(
        new MetricNameTemplate(PlaybackPmetMetric.AVSM_ERROR.getMetricName(),
            ImmutableList.of(Separator.class, MediaErrorCode.class)),
                    MetricValueTemplates.defaultBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .build(),
            MetricPriority.NORMAL,
        PlaybackPmetMetric.AVSM_ERROR.getMinervaEventData()),
    /**
     * VDSM counterpart of the CRSM and AVSM error-code constants, with a MediaErrorCode suffix in
     * the name.
     */
    PLAYBACK_VDSM_ERROR_CODE(
        new MetricNameTemplate(PlaybackPmetMetric.VDSM_ERROR.getMetricName(),
            ImmutableList.of(Separator.class, MediaErrorCode.class)),
                    MetricValueTemplates.defaultBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .build(),
        MetricPriority.NORMAL,
        PlaybackPmetMetric.VDSM_ERROR.getMinervaEventData()), 
    /**
     * Shares the VDSM_ERROR base name and event data with PLAYBACK_VDSM_ERROR_CODE. The two differ
     * only in whether the name suffix is a MediaErrorCode or a free-form ReportableString.
     */
    PLAYBACK_VDSM_ERROR(
        new MetricNameTemplate(PlaybackPmetMetric.VDSM_ERROR.getMetricName(),
            ImmutableList.of(Separator.class, ReportableString.class)),
                    MetricValueTemplates.defaultBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .build(),
        MetricPriority.NORMAL,
        PlaybackPmetMetric.VDSM_ERROR.getMinervaEventData()),
    /**
     * Content-type variant of the stale-same-manifest event. Unlike the buffer and fatal-error
     * triples, this triple is reported at NORMAL priority.
     */
    PLAYBACK_STALE_SAME_MANIFEST(new MetricNameTemplate(PlaybackPmetMetric.STALE_SAME_MANIFEST.getMetricName()),
            MetricValueTemplates.defaultBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .build(),
            MetricPriority.NORMAL,
            PlaybackPmetMetric.STALE_SAME_MANIFEST.getMinervaEventData()),
    /**
     * CDN/origin variant of the stale-same-manifest event, built from emptyBuilder.
     */
    PLAYBACK_STALE_SAME_MANIFEST_CDN_ORIGIN(new MetricNameTemplate(PlaybackPmetMetric.STALE_SAME_MANIFEST.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                    .add(Pivot.CDN, CdnPivot.class)
                    .add(Pivot.ORIGIN, OriginPivot.class)
                    .build(),
            MetricPriority.NORMAL,
            PlaybackPmetMetric.STALE_SAME_MANIFEST.getMinervaEventData()),
    /**
     * Title-id variant of the stale-same-manifest event, with TitleIdPivot in the name and content
     * type, CDN and origin in the value.
     */
    PLAYBACK_STALE_SAME_MANIFEST_TITLEID_CDN_ORIGIN(new MetricNameTemplate(PlaybackPmetMetric.STALE_SAME_MANIFEST.getMetricName(),
            ImmutableList.of(TitleIdPivot.class)),
            MetricValueTemplates.emptyBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .add(Pivot.CDN, CdnPivot.class)
                    .add(Pivot.ORIGIN, OriginPivot.class)
                    .build(),
            MetricPriority.NORMAL,
            PlaybackPmetMetric.STALE_SAME_MANIFEST.getMinervaEventData()),
    

    /**
     * A ReportableString after a Separator extends the name, and the value is defaultBuilder with
     * nothing added. It is reported at HIGH priority.
     */
    PLAYBACK_FRAGMENT_URL_RESOLUTION_ERROR(new MetricNameTemplate(PlaybackPmetMetric.FRAGMENT_URL_RESOLUTION_ERROR.getMetricName(),
        ImmutableList.of(Separator.class, ReportableString.class)),
        MetricValueTemplates.defaultBuilder().build(),
        MetricPriority.HIGH, PlaybackPmetMetric.FRAGMENT_URL_RESOLUTION_ERROR.getMinervaEventData()),

    /**
     * Content-type variant of the stale-old-manifest event at NORMAL priority.
     */
    PLAYBACK_STALE_OLD_MANIFEST(new MetricNameTemplate(PlaybackPmetMetric.STALE_OLD_MANIFEST.getMetricName()),
            MetricValueTemplates.defaultBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .build(),
            MetricPriority.NORMAL,
            PlaybackPmetMetric.STALE_OLD_MANIFEST.getMinervaEventData()),
    /**
     * CDN/origin variant of the stale-old-manifest event.
     */
    PLAYBACK_STALE_OLD_MANIFEST_CDN_ORIGIN(new MetricNameTemplate(PlaybackPmetMetric.STALE_OLD_MANIFEST.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                    .add(Pivot.CDN, CdnPivot.class)
                    .add(Pivot.ORIGIN, OriginPivot.class)
                    .build(),
            MetricPriority.NORMAL,
            PlaybackPmetMetric.STALE_OLD_MANIFEST.getMinervaEventData()),
    /**
     * Title-id variant of the stale-old-manifest event, with TitleIdPivot as the only name
     * parameter.
     */
    PLAYBACK_STALE_OLD_MANIFEST_TITLEID_CDN_ORIGIN(new MetricNameTemplate(PlaybackPmetMetric.STALE_OLD_MANIFEST.getMetricName(),
            ImmutableList.of(TitleIdPivot.class)),
            MetricValueTemplates.emptyBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .add(Pivot.CDN, CdnPivot.class)
                    .add(Pivot.ORIGIN, OriginPivot.class)
                    .build(),
            MetricPriority.NORMAL,
            PlaybackPmetMetric.STALE_OLD_MANIFEST.getMinervaEventData()),

    /**
     * Content-type variant of the slow-manifest event at NORMAL priority.
     */
    PLAYBACK_SLOW_MANIFEST(new MetricNameTemplate(PlaybackPmetMetric.SLOW_MANIFEST.getMetricName()),
         MetricValueTemplates.defaultBuilder()
                  .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                  .build(),
         MetricPriority.NORMAL,
         PlaybackPmetMetric.SLOW_MANIFEST.getMinervaEventData()),
    /**
     * CDN/origin variant of the slow-manifest event, built from emptyBuilder.
     */
    PLAYBACK_SLOW_MANIFEST_CDN_ORIGIN(new MetricNameTemplate(PlaybackPmetMetric.SLOW_MANIFEST.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                  .add(Pivot.CDN, CdnPivot.class)
                  .add(Pivot.ORIGIN, OriginPivot.class)
                  .build(),
         MetricPriority.NORMAL,
          PlaybackPmetMetric.SLOW_MANIFEST.getMinervaEventData()),
    /**
     * Title-id variant of the slow-manifest event, carrying content type, CDN and origin in the
     * value.
     */
    PLAYBACK_SLOW_MANIFEST_TITLEID_CDN_ORIGIN(new MetricNameTemplate(PlaybackPmetMetric.SLOW_MANIFEST.getMetricName(),
              ImmutableList.of(TitleIdPivot.class)),
            MetricValueTemplates.emptyBuilder()
                  .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                  .add(Pivot.CDN, CdnPivot.class)
                  .add(Pivot.ORIGIN, OriginPivot.class)
                   .build(),
             MetricPriority.NORMAL,
             PlaybackPmetMetric.SLOW_MANIFEST.getMinervaEventData()),

    /**
     * VideoResolution.ResolutionBand after a Separator puts the resolution band into the name, and
     * content type goes into the value.
     */
    PLAYBACK_FRAGMENT_QUALITY(new MetricNameTemplate(PlaybackPmetMetric.FRAGMENT_QUALITY.getMetricName(),
            ImmutableList.of(Separator.class, VideoResolution.ResolutionBand.class)),
            MetricValueTemplates.defaultBuilder()
                .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                .build(),
            MetricPriority.NORMAL,
            PlaybackPmetMetric.FRAGMENT_QUALITY.getMinervaEventData()),
    /**
     * Same ResolutionBand name suffix as the constant above, with CDN and Origin in the value
     * instead of content type.
     */
    PLAYBACK_FRAGMENT_QUALITY_CDN_ORIGIN(new MetricNameTemplate(PlaybackPmetMetric.FRAGMENT_QUALITY.getMetricName(),
           ImmutableList.of(Separator.class, VideoResolution.ResolutionBand.class)),
            MetricValueTemplates.emptyBuilder()
                .add(Pivot.CDN, CdnPivot.class)
                .add(Pivot.ORIGIN, OriginPivot.class)
                .build(),
           MetricPriority.NORMAL,
           PlaybackPmetMetric.FRAGMENT_QUALITY.getMinervaEventData()),
    /**
     * Name parameters are declared as Separator, ResolutionBand and then TitleIdPivot, and the
     * value carries content type, CDN and origin.
     */
    PLAYBACK_FRAGMENT_QUALITY_TITLEID_CDN_ORIGIN(new MetricNameTemplate(PlaybackPmetMetric.FRAGMENT_QUALITY.getMetricName(),
            ImmutableList.of(Separator.class, VideoResolution.ResolutionBand.class, TitleIdPivot.class)),
            MetricValueTemplates.emptyBuilder()
            .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
            .add(Pivot.CDN, CdnPivot.class)
            .add(Pivot.ORIGIN, OriginPivot.class)
            .build(),
            MetricPriority.NORMAL,
            PlaybackPmetMetric.FRAGMENT_QUALITY.getMinervaEventData()),
    /**
     * Player restart counter with a free-form ReportableString reason after a Separator in the
     * name, and content type in the value.
     */
    PLAYBACK_PLAYER_RESTART(new MetricNameTemplate(PlaybackPmetMetric.PLAYER_RESTART.getMetricName(),
           ImmutableList.of(Separator.class, ReportableString.class)),
            MetricValueTemplates.defaultBuilder()
            .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
            .build(),
            MetricPriority.NORMAL,
            PlaybackPmetMetric.PLAYER_RESTART.getMinervaEventData()),
    /**
     * Keeps the same ReportableString name suffix as the constant above, with CDN and Origin as
     * the value pivots.
     */
    PLAYBACK_PLAYER_RESTART_CDN_ORIGIN(new MetricNameTemplate(PlaybackPmetMetric.PLAYER_RESTART.getMetricName(),
            ImmutableList.of(Separator.class, ReportableString.class)),
            MetricValueTemplates.emptyBuilder()
            .add(Pivot.CDN, CdnPivot.class)
            .add(Pivot.ORIGIN, OriginPivot.class)
            .build(),
            MetricPriority.NORMAL,
            PlaybackPmetMetric.PLAYER_RESTART.getMinervaEventData()),
    /**
     * TitleIdPivot follows the ReportableString suffix in the name, and the value has content
     * type, CDN and origin.
     */
    PLAYBACK_PLAYER_RESTART_TITLEID_CDN_ORIGIN(new MetricNameTemplate(PlaybackPmetMetric.PLAYER_RESTART.getMetricName(),
            ImmutableList.of(Separator.class, ReportableString.class, TitleIdPivot.class)),
            MetricValueTemplates.emptyBuilder()
            .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
            .add(Pivot.CDN, CdnPivot.class)
            .add(Pivot.ORIGIN, OriginPivot.class)
            .build(),
            MetricPriority.NORMAL,
            PlaybackPmetMetric.PLAYER_RESTART.getMinervaEventData()),
    /**
     * A ReportableString after a Separator extends the name. The value is built only from
     * MediaInternalErrorCode without a Pivot label.
     */
    PLAYBACK_HARDWARE_ACCELERATION(new MetricNameTemplate(
            PlaybackPmetMetric.HARDWARE_ACCELERATION.getMetricName(), ImmutableList.of(Separator.class, ReportableString.class)),
            MetricValueTemplates.emptyBuilder()
                    .add("", MediaInternalErrorCode.class)
                    .build(),
                    MetricPriority.NORMAL,
            PlaybackPmetMetric.HARDWARE_ACCELERATION.getMinervaEventData()),
    /**
     * Same shape as PLAYBACK_HARDWARE_ACCELERATION, with a ReportableString name suffix and a
     * MediaInternalErrorCode value, under the UPSCALER_TOGGLE name and event data.
     */
    PLAYBACK_UPSCALER_TOGGLE(new MetricNameTemplate(
            PlaybackPmetMetric.UPSCALER_TOGGLE.getMetricName(), ImmutableList.of(Separator.class, ReportableString.class)),
            MetricValueTemplates.emptyBuilder()
                    .add("", MediaInternalErrorCode.class)
                    .build(),
            MetricPriority.NORMAL,
            PlaybackPmetMetric.UPSCALER_TOGGLE.getMinervaEventData()),
    /**
     * MediaCodecAvailabilityPivot is the only value class, and there are no name parameters.
     */
    MEDIACODEC_AVAILABILITY(
            new MetricNameTemplate(PlaybackPmetMetric.MEDIACODEC_AVAILABILITY.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                    .add("", MediaCodecAvailabilityPivot.class)
                    .build(), MetricPriority.NORMAL,
            PlaybackPmetMetric.MEDIACODEC_AVAILABILITY.getMinervaEventData()),
    /**
     * RendererSchemeAvailabilityPivot is the only value class, and there are no name parameters.
     */
    PLAYBACK_RENDERER_SCHEME_AVAILABILITY(
            new MetricNameTemplate(PlaybackPmetMetric.RENDERER_SCHEME_AVAILABILITY.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                    .add("", RendererSchemeAvailabilityPivot.class)
                    .build(),
            MetricPriority.NORMAL,
            PlaybackPmetMetric.RENDERER_SCHEME_AVAILABILITY.getMinervaEventData()),
    /**
     * PlaybackVoiceControls is the only value class, built from emptyBuilder.
     */
    PLAYBACK_VOICE_CONTROL(
                    new MetricNameTemplate(PlaybackPmetMetric.PLAYBACK_VOICE_CONTROL.getMetricName()),
                    MetricValueTemplates.emptyBuilder()
                            .add("", PlaybackVoiceControls.class)
                            .build(),
                            MetricPriority.NORMAL,
                            PlaybackPmetMetric.PLAYBACK_VOICE_CONTROL.getMinervaEventData()),
    /**
     * InPlaybackRatingMetrics is the only value class, with no name parameters.
     */
    PLAYBACK_RATING(
            new MetricNameTemplate(PlaybackPmetMetric.IN_PLAYBACK_RATING.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                    .add("", InPlaybackRatingMetrics.class)
                    .build(), MetricPriority.NORMAL,
            PlaybackPmetMetric.IN_PLAYBACK_RATING.getMinervaEventData()),
    /**
     * Shares the IMAGE_DOWNLOADER name and event data with IMAGE_DOWNLOADER_SERIAL. The two differ
     * only in the value label, MULTIPASS: here versus SERIAL: there, each applied to
     * ImageDownloaderCounterMetrics.
     */
    IMAGE_DOWNLOADER_MULTIPASS(
        new MetricNameTemplate(
            PlaybackPmetMetric.IMAGE_DOWNLOADER.getMetricName()),
                MetricValueTemplates.emptyBuilder()
                            .add(Pivot.IMAGE_DOWNLOAD_STRATEGY_MULTIPASS, LiveTrickplayMetrics.ImageDownloaderCounterMetrics.class)
                            .build(),
                MetricPriority.NORMAL,
                PlaybackPmetMetric.IMAGE_DOWNLOADER.getMinervaEventData()),
    /**
     * Serial-strategy counterpart of IMAGE_DOWNLOADER_MULTIPASS, labelled with
     * Pivot.IMAGE_DOWNLOAD_STRATEGY_SERIAL.
     */
    IMAGE_DOWNLOADER_SERIAL(
                new MetricNameTemplate(
                        PlaybackPmetMetric.IMAGE_DOWNLOADER.getMetricName()),
                        MetricValueTemplates.emptyBuilder()
                        .add(Pivot.IMAGE_DOWNLOAD_STRATEGY_SERIAL, LiveTrickplayMetrics.ImageDownloaderCounterMetrics.class)
                        .build(),
                        MetricPriority.NORMAL,
                        PlaybackPmetMetric.IMAGE_DOWNLOADER.getMinervaEventData()),
    /**
     * ContentStoreType after a Separator extends the name, and content type goes into the value.
     */
    PLAYBACK_CONTENT_STORE(
            new MetricNameTemplate(
                    PlaybackPmetMetric.CONTENT_STORE_TYPE.getMetricName(),
                    ImmutableList.of(Separator.class, ContentStoreType.class)),
                    MetricValueTemplates.defaultBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .build(), MetricPriority.NORMAL,
                    PlaybackPmetMetric.CONTENT_STORE_TYPE.getMinervaEventData()),
    /**
     * Shares its name template with PLAYBACK_SESSION_TOKEN_HEARTBEAT_TOTAL_SKIPPED, using a
     * Separator plus BookmarkType suffix. The two are told apart only by the inline value label,
     * Counter: here versus TimeoutsPerSession: there, each applied to TokenStatus.
     */
    PLAYBACK_SESSION_TOKEN_HEARTBEAT_COUNTER(
            new MetricNameTemplate(PlaybackPmetMetric.UPDATE_STREAM_WITH_SESSION_TOKEN.getMetricName(),
                    ImmutableList.of(Separator.class, SessionTokenHeartbeatMetrics.BookmarkType.class)),
                    MetricValueTemplates.emptyBuilder()
                            .add("Counter:", SessionTokenHeartbeatMetrics.TokenStatus.class)
                            .build(), MetricPriority.NORMAL,
                    PlaybackPmetMetric.UPDATE_STREAM_WITH_SESSION_TOKEN.getMinervaEventData()),
    /**
     * Same name template and event data as the heartbeat counter above, with TokenStatus reported
     * under the inline TimeoutsPerSession: label.
     */
    PLAYBACK_SESSION_TOKEN_HEARTBEAT_TOTAL_SKIPPED(
                    new MetricNameTemplate(PlaybackPmetMetric.UPDATE_STREAM_WITH_SESSION_TOKEN.getMetricName(),
                            ImmutableList.of(Separator.class, SessionTokenHeartbeatMetrics.BookmarkType.class)),
                            MetricValueTemplates.emptyBuilder()
                                    .add("TimeoutsPerSession:", SessionTokenHeartbeatMetrics.TokenStatus.class)
                                    .build(), MetricPriority.NORMAL,
                            PlaybackPmetMetric.UPDATE_STREAM_WITH_SESSION_TOKEN.getMinervaEventData()),
    /**
     * Uses com.amazon.avod.playback.BufferType as the name suffix, not the
     * BufferingAnalysis.BufferType used by the unexpected-buffer constants. It is reported at HIGH
     * priority with content type in the value.
     */
    BUFFER_FULLNESS_BREACH(
            new MetricNameTemplate(PlaybackPmetMetric.BUFFER_FULLNESS_BREACH.getMetricName(),
                    ImmutableList.of(Separator.class, BufferType.class)),
            MetricValueTemplates.defaultBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .build(),
            MetricPriority.HIGH, PlaybackPmetMetric.BUFFER_FULLNESS_BREACH.getMinervaEventData()),
    /**
     * CDN/origin variant of the buffer-fullness breach, keeping the same playback BufferType name
     * suffix.
     */
    BUFFER_FULLNESS_BREACH_CDN_ORIGIN(
            new MetricNameTemplate(PlaybackPmetMetric.BUFFER_FULLNESS_BREACH.getMetricName(),
                    ImmutableList.of(Separator.class, BufferType.class)),
            MetricValueTemplates.emptyBuilder()
                    .add(Pivot.CDN, CdnPivot.class)
                    .add(Pivot.ORIGIN, OriginPivot.class)
                    .build(),
            MetricPriority.HIGH,
            PlaybackPmetMetric.BUFFER_FULLNESS_BREACH.getMinervaEventData()),
    /**
     * Name parameters are declared as Separator, BufferType and then TitleIdPivot, and the value
     * carries content type, CDN and origin at HIGH priority.
     */
    BUFFER_FULLNESS_BREACH_TITLEID_CDN_ORIGIN_TYPE(
            new MetricNameTemplate(PlaybackPmetMetric.BUFFER_FULLNESS_BREACH.getMetricName(),
                    ImmutableList.of(Separator.class, BufferType.class, TitleIdPivot.class)),
            MetricValueTemplates.emptyBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                    .add(Pivot.CDN, CdnPivot.class)
                    .add(Pivot.ORIGIN, OriginPivot.class)
                    .build(),
            MetricPriority.HIGH,
            PlaybackPmetMetric.BUFFER_FULLNESS_BREACH.getMinervaEventData()),
    /**
     * MiroCarouselCounterMetrics is the only value class, built from emptyBuilder with no name
     * parameters.
     */
    MIRO_CAROUSEL_COUNTER(
            new MetricNameTemplate(PlaybackPmetMetric.MIRO_CAROUSEL.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                    .add("", MiroCarouselMetrics.MiroCarouselCounterMetrics.class)
                    .build(),
            MetricPriority.NORMAL, 
            PlaybackPmetMetric.MIRO_CAROUSEL.getMinervaEventData()),
    /**
     * TimeHopCarouselCounterMetrics is the only value class, with the same shape as the Miro
     * carousel counter.
     */
    TIME_HOP_CAROUSEL_COUNTER(
            new MetricNameTemplate(PlaybackPmetMetric.TIME_HOP_CAROUSEL.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                    .add("", TimeHopCarouselMetrics.TimeHopCarouselCounterMetrics.class)
                    .build(),
            MetricPriority.NORMAL, 
            PlaybackPmetMetric.TIME_HOP_CAROUSEL.getMinervaEventData()),
    /**
     * HighFrameRatePerfEvaluatorMetrics.CounterMetric is the only value class, with no name
     * parameters.
     */
    HFR_PERF_EVALUATOR_COUNTER(
            new MetricNameTemplate(PlaybackPmetMetric.HFR_PERF_EVALUATOR.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                    .add("", HighFrameRatePerfEvaluatorMetrics.CounterMetric.class)
                    .build(),
            MetricPriority.NORMAL, 
            PlaybackPmetMetric.HFR_PERF_EVALUATOR.getMinervaEventData()),
    /**
     * UpscalerStatus is the only value class, so the status reaches the metric through the value
     * template.
     */
    UPSCALER_STATUS_METRICS(
            new MetricNameTemplate(PlaybackPmetMetric.UPSCALER_STATUS.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                    .add("", UpscalerStatus.class)
                    .build(),
            MetricPriority.NORMAL, 
            PlaybackPmetMetric.UPSCALER_STATUS.getMinervaEventData()),
    /**
     * UpscalerDeviceType is the only value class, under the UPSCALER_DEVICE_TYPE name and event
     * data.
     */
    UPSCALER_DEVICE_TYPE(
                new MetricNameTemplate(PlaybackPmetMetric.UPSCALER_DEVICE_TYPE.getMetricName()),
                MetricValueTemplates.emptyBuilder()
                        .add("", UpscalerDeviceType.class)
                        .build(),
                MetricPriority.NORMAL,
                PlaybackPmetMetric.UPSCALER_DEVICE_TYPE.getMinervaEventData()),
    /**
     * Has no name parameters and a defaultBuilder value with nothing added, so the formatted
     * metric carries only the base name and whatever defaultBuilder supplies.
     */
    AUDIO_TRACK_RECOVERY(
                new MetricNameTemplate(PlaybackPmetMetric.AUDIO_TRACK_RECOVERY.getMetricName()),
                MetricValueTemplates.defaultBuilder()
                        .build(), 
                MetricPriority.NORMAL,
                PlaybackPmetMetric.AUDIO_TRACK_RECOVERY.getMinervaEventData()),
    /**
     * Uses the CONTENT_TYPE label but with ContentTypeForReporting rather than ContentTypePivot,
     * and starts from emptyBuilder. Callers therefore pass a different content-type class here
     * than for the playback triples.
     */
    AUDIO_TRACK_CHANGE(
            new MetricNameTemplate(PlaybackPmetMetric.AUDIO_TRACK_CHANGE.getMetricName()),
            MetricValueTemplates.emptyBuilder()
                    .add(Pivot.CONTENT_TYPE, ContentTypeForReporting.class)
                    .build(),
                    MetricPriority.NORMAL,
            PlaybackPmetMetric.AUDIO_TRACK_CHANGE.getMinervaEventData()),
    /**
     * Built only from the base name and an empty defaultBuilder value, with no parameters of its
     * own.
     */
    CARD_CACHE_TIMER(
                    new MetricNameTemplate(PlaybackPmetMetric.CARD_CACHE_TIMER.getMetricName()),
                    MetricValueTemplates.defaultBuilder().build(),
                    MetricPriority.NORMAL,
                    PlaybackPmetMetric.CARD_CACHE_TIMER.getMinervaEventData()),
    /**
     * CardCacheCounterMetrics is reported under the CardCacheCounter: label, built from
     * emptyBuilder.
     */
    CARD_CACHE_COUNTER(
                    new MetricNameTemplate(PlaybackPmetMetric.CARD_CACHE_COUNTER.getMetricName()),
                    MetricValueTemplates.emptyBuilder()
                            .add(Pivot.CARD_CACHE_COUNTER, CardCacheMetrics.CardCacheCounterMetrics.class)
                            .build(),
                    MetricPriority.NORMAL,
                    PlaybackPmetMetric.CARD_CACHE_COUNTER.getMinervaEventData()),
    /**
     * PrivacyPassAttestationMetrics after a Separator extends the name, and content type goes into
     * the value.
     */
    PRIVACYPASS_DEVICE_ATTESTATION(
                    new MetricNameTemplate(PlaybackPmetMetric.PRIVACY_PASS.getMetricName(),
                            ImmutableList.of(Separator.class, PrivacyPassAttestationMetrics.class)),
                    MetricValueTemplates.defaultBuilder()
                            .add(Pivot.CONTENT_TYPE, ContentTypePivot.class)
                            .build(), MetricPriority.NORMAL,
                    PlaybackPmetMetric.PRIVACY_PASS.getMinervaEventData()),
    /**
     * ContinuousPlayMetrics after a Separator extends the name, and the value adds content type to
     * defaultBuilder.
     */
    CONTINUOUS_PLAY(new MetricNameTemplate(PlaybackPmetMetric.CONTINUOUS_PLAY.getMetricName(),
                    ImmutableList.of(Separator.class, ContinuousPlayMetrics.class)),
                    MetricValueTemplates.defaultBuilder().add(Pivot.CONTENT_TYPE, ContentTypePivot.class).build(),
                    MetricPriority.NORMAL,
                    PlaybackPmetMetric.CONTINUOUS_PLAY.getMinervaEventData()),
    /**
     * A ReportableInteger after a Separator puts a number into the name. The value carries
     * ContentTypeForReporting under the CONTENT_TYPE label rather than ContentTypePivot.
     */
    BITRATE_SELECTED(new MetricNameTemplate(PlaybackPmetMetric.BITRATE_SELECTED.getMetricName(),
                    ImmutableList.of(Separator.class, ReportableInteger.class)), 
                    MetricValueTemplates.emptyBuilder().add(Pivot.CONTENT_TYPE, ContentTypeForReporting.class).build(), 
                    MetricPriority.NORMAL,
                    PlaybackPmetMetric.BITRATE_SELECTED.getMinervaEventData()),
    /**
     * SkipScenePmetMetrics after a Separator extends the name, and the value adds nothing beyond
     * defaultBuilder. This constant ends the list with the semicolon, so a new constant must go
     * before it or take the semicolon over.
     */
    SKIP_ELEMENT_METRICS(
            new MetricNameTemplate(PlaybackPmetMetric.PLAYBACK_SKIP_ELEMENT.getMetricName(),
                    ImmutableList.of(Separator.class, SkipScenePmetMetrics.class)),
                    MetricValueTemplates.defaultBuilder().build(),
                    MetricPriority.NORMAL,
            PlaybackPmetMetric.PLAYBACK_SKIP_ELEMENT.getMinervaEventData());

    /**
     * Formatted with nameTemplateParameters by both format overloads. It is package-private and
     * final, assigned once per constant by the constructor.
     */
    final MetricNameTemplate mNameTemplate;
    /**
     * Formatted with valueTemplateParameters by both format overloads. It holds the labelled pivot
     * classes declared for this constant.
     */
    final MetricValueTemplates mValueTemplates;
    /**
     * Passed unchanged to every ValidatedCounterMetric this constant produces. Only the PLAYBACK_*
     * buffer, fatal-error, fragment-URL, session-playing HIGH and BUFFER_FULLNESS_BREACH constants
     * use HIGH.
     */
    final MetricPriority mPriority;
    /**
     * Taken from the same PlaybackPmetMetric whose name seeds mNameTemplate for almost every
     * constant, and passed through to ValidatedCounterMetric unchanged.
     */
    final MinervaEventData mMinervaEventData;

    /**
     * Defines a template for playback counters.
     */
    private EnumeratedPlaybackPmetMetrics(@Nonnull MetricNameTemplate nameTemplate,
            @Nonnull MetricValueTemplates valueTemplates,
            @Nonnull MetricPriority priority,
            @Nonnull MinervaEventData eventData) {
        // Each argument is null-checked in declaration order. Because enum constants are built
        // during class initialisation, a null argument in any constant throws NullPointerException
        // naming that argument there, and the whole enum fails to initialise rather than failing
        // later at format time.
        mNameTemplate = Preconditions.checkNotNull(nameTemplate, "nameTemplate");
        mValueTemplates = Preconditions.checkNotNull(valueTemplates, "valueTemplates");
        mPriority = Preconditions.checkNotNull(priority, "priority");
        mMinervaEventData = Preconditions.checkNotNull(eventData, "eventData");
    }

    /**
     * Uses the given name and value template parameters to generate a ValidatedCounterMetric.
     */
    @Override
    public ValidatedCounterMetric format(
            final ImmutableList<MetricParameter> nameTemplateParameters,
            final ImmutableList<ImmutableList<MetricParameter>> valueTemplateParameters) {
        // Formats the name template first and the value templates second, then wraps both with the
        // fixed PLAYBACK component, this constant's priority and its event data. The counter value
        // is left to ValidatedCounterMetric's constructor without an explicit count.
        return new ValidatedCounterMetric(
                mNameTemplate.format(nameTemplateParameters),
                        mValueTemplates.format(valueTemplateParameters), 
                        PlayerMetricComponent.PLAYBACK,
                        mPriority,
                        mMinervaEventData);
    }

    /**
     * Same as above, with an explicit counter value.
     */
    @Override
    @Nonnull
    public ValidatedCounterMetric format(@Nonnull final ImmutableList<MetricParameter> nameTemplateParameters,
                                         @Nonnull final ImmutableList<ImmutableList<MetricParameter>> valueTemplateParameters, final long value) {
        // Identical to the other overload except that the caller's count is passed to
        // ValidatedCounterMetric between the formatted value templates and the component.
        return new ValidatedCounterMetric(
                mNameTemplate.format(nameTemplateParameters),
                mValueTemplates.format(valueTemplateParameters),
                value,
                PlayerMetricComponent.PLAYBACK,
                mPriority,
                mMinervaEventData);
    }

    /**
     * Pivot names.
     */
    public static class Pivot {
        /**
         * Labels used as value-template keys by the constants above. Each label except COUNTER
         * ends with a colon.
         */
        public static final String AD_CLIP_TYPE = "AdClipType:";
        public static final String CARD_CACHE_COUNTER = "CardCacheCounter:";
        public static final String CDN = "CDN:";
        public static final String CONTENT_TYPE = "ContentType:";
        /**
         * Unlike every other label in Pivot, this one has no trailing colon.
         */
        public static final String COUNTER = "Counter";
        /**
         * These two labels are the only difference between IMAGE_DOWNLOADER_MULTIPASS and
         * IMAGE_DOWNLOADER_SERIAL, which otherwise share one name template and one value class.
         */
        public static final String IMAGE_DOWNLOAD_STRATEGY_MULTIPASS = "MULTIPASS:";
        public static final String IMAGE_DOWNLOAD_STRATEGY_SERIAL = "SERIAL:";
        public static final String ORIGIN = "Origin:";
        // DRM type used by the renderer.
        public static final String RENDERER_DRM_TYPE = "RendererDrm:";
        public static final String SLATE_TYPE = "SlateType:";
        public static final String UPSCALER = "Upscaler:";
        public static final String UPSCALER_PATH = "UpscalerPath:";
    }

    /**
     * Image downloading strategies for trickplay.
     */
    public static class IMAGE_DOWNLOAD_STRATEGY {
        /**
         * Holds the same words as Pivot.IMAGE_DOWNLOAD_STRATEGY_MULTIPASS and
         * Pivot.IMAGE_DOWNLOAD_STRATEGY_SERIAL, but without the trailing colon.
         */
        public static final String MULTIPASS = "MULTIPASS";
        public static final String SERIAL = "SERIAL";
    }
}
