/*
 * Plots a diagnostics chart of stream bitrates against time onto an Android Canvas, on a linear,
 * logarithmic or equally spaced Y scale. init sizes the graph and creates the paints, and
 * setAxisScale chooses the scale. Each draw call first builds per-session tables from the manifest
 * once: axis maxima, log constants, and bitrate-to-index and bitrate-to-height maps. It then draws
 * the axes, the key and the data. The axis pass fills mBitrateYMap and mSpaceBetweenYLabels, which
 * the equally spaced mapping reads, so axes must be drawn before data. Collector sets are read
 * inside synchronized blocks, and every overlay shares the X origin taken from the first plotted
 * diagnostic point.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.dash.quality.heuristic.FragmentType;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.media.AudioStreamType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.util.DataUnit;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builds on GraphPlotter, whose origin, X mapping, axis drawing and stroke widths it uses. The
 * fields below are filled by init and initForSession and then read on each draw.
 */
class BandwidthGraphPlotter extends GraphPlotter {

    /**
     * Headroom in kilobits added above the highest video bitrate to get the Y axis maximum for
     * each scale. For example, a 6000 kbps top level gives 6500 for the linear scale and 10000 for
     * the other two scales.
     */
    private static final int PADDING_ABOVE_MAX_BITRATE_KILOBITS_LINEAR = 500;
    private static final int PADDING_ABOVE_MAX_BITRATE_KILOBITS_LOGARITHMIC = 4000;
    private static final int PADDING_ABOVE_MAX_BITRATE_KILOBITS_EQUALLY_SPACED = 4000;
    /**
     * Pixels reserved above and below the plotted area. With a 465 px tall graph the line graph
     * gets 465 - 25 - 40 = 400 px.
     */
    private static final int TOP_AXIS_MARGIN = 25;
    private static final int BOTTOM_AXIS_MARGIN = 40;
    /**
     * Places the CDN text 60 px below the top of the line graph and 5 px right of the origin. The
     * X offset also indents every row of the key.
     */
    private static final float CDN_TEXT_Y_AXIS_OFFSET = 60f;
    private static final float CDN_TEXT_X_AXIS_OFFSET = 5f;
    /**
     * Each CDN-switch dash is this long and is followed by a gap of the same length.
     */
    private static final float DOTTED_LINE_LENGTH = 15f;
    /**
     * Manifest refresh ticks start halfway up the line graph and rise by the offset below.
     */
    private static final float MANIFEST_REFRESH_MARKER_POSITION_RATIO = 0.5f;
    private static final float MANIFEST_REFRESH_MARKER_Y_AXIS_OFFSET = 10f;
    /**
     * Fraction of the graph height used as the stroke width and circle radius for error and
     * buffering markers.
     */
    private static final float THICK_STROKE_WIDTH_RATIO = 0.01f;
    /* Text labels for key */
    private static final String BANDWIDTH = "Bandwidth:    ";
    private static final String VIDEO_BITRATE = "Video Bitrate:";
    private static final String BITRATE_CAP = "Cap:";
    private static final String AUDIO_BITRATE = "Audio Bitrate:";
    /**
     * Resolution band names for the key's legend row. Every entry but the last carries a trailing
     * " ," separator, because the five are written side by side.
     */
    private static final String SUB_SD = String.format(Locale.US, "%s ,", VideoResolution.ResolutionBand.SUB_SD.name());
    private static final String SD = String.format(Locale.US, "%s ,", VideoResolution.ResolutionBand.SD.name());
    private static final String HD = String.format(Locale.US, "%s ,", VideoResolution.ResolutionBand.HD.name());
    private static final String HD_1080P = String.format(Locale.US, "%s ,", VideoResolution.ResolutionBand.HD_1080P.name());
    private static final String UHD = String.format(Locale.US, "%s", VideoResolution.ResolutionBand.ULTRA_HD.name());
    /**
     * These colors are shared by the key text, the point paints and the resolution color map, so a
     * band's legend text and its axis text match.
     */
    private static final int COLOR_LIGHT_BULE = Color.rgb(62, 112, 166);
    private static final int COLOR_GOLD_YELLOW = Color.rgb(191, 157, 41);
    private static final int COLOR_DARK_PINK = Color.rgb(167, 27, 64);
    private boolean mIsCompactViewEnabled;
    // Height for plotting line graph data points (shorter than full Y axis to provide room for text)
    private int mLineGraphHeight = 0;
    // High/low values of bitrates
    private int mMaxBitrate;
    /**
     * Lower Y bound in kbps for the logarithmic scale: three quarters of the lowest video or audio
     * bitrate.
     */
    private int mMinBitrate;
    // Height of Y axis that will never be exceeded, will sync with max Bitrate above in the
    // init function
    private int mMaxBitrateLinear;
    // Height of Y axis that will never be exceeded, will sync with max Bitrate above in the
    // logarithmic scale
    private int mMaxBitrateLogarithmic;
    /**
     * Y axis maximum for the equally spaced scale. Whichever maximum is current also becomes the
     * topmost index entry in mBitrateIndexMap.
     */
    private int mMaxBitrateEqualSpacedBandwidth;
    // Current graph axis scale
    private DiagnosticsController.BandwidthScale mScale;
    // Used for logarithmic scale
    private double mLogMin;
    /**
     * mLogMin is log10 of mMinBitrate. mHeightRatio rescales heights so that
     * mMaxBitrateLogarithmic lands at the top of the line graph; see createPoint.
     */
    private double mHeightRatio;
    // The sorted list of video quality levels for this stream
    private QualityLevel[] mSortedVideoQualityLevels;
    /**
     * Count of video levels. The equally spaced scale divides the line graph into this many slots
     * plus one.
     */
    private int mNumQualityLevels;
    // Distance between two subsequent Y axis labels
    private float mSpaceBetweenYLabels;
    /**
     * Set in init to one percent of the graph height. It is the stroke width of error and
     * buffering lines and the radius of error circles.
     */
    private float thickStrokeWidth;
    /**
     * Paint for the data plotted on the bitrate data line graph. Colors correspond to the quality
     * level labels shown on the graph:
     *
     * kbps for bit rates (Red)
     * upgraded quality level bit rates (Blue)
     * playback baseline quality level bit rates (Yellow)
     * audio data (Dark Pink)
     */
    /* Paint for the data points represents the bitrate */
    private Paint mBitratePoint = null;
    /* Paint for the data points represents the upgrade bitrate */
    private Paint mUpgradeBitratePoint = null;
    /* Paint for the data points represents the baseline bitrate */
    private Paint mBaselineBitratePoint = null;
    /* Paint for the data points represents the audio bitrate */
    private Paint mAudioBitratePoint = null;
    /* Lines and key text of the bitrate data */
    private Paint mBitrateLine = null;
    private Paint mBitrateCapLine = null;
    private Paint mUpgradeBitrateLine = null;
    private Paint mBaselineBitrateLine = null;
    private Paint mAudioBitrateLine = null;
    private Paint mAudioBitrateCapLine = null;
    private Paint mResolutionSchemeLine = null;
    /* Black rectangle in the compact view */
    private Paint mRectPaint = null;
    /* Paint for the bandwidth data points */
    private Paint mBandwidthPoint = null;
    /**
     * Half-transparent magenta paint. It draws both the full-height error line and the circle at
     * the point's bitrate.
     */
    private Paint mBandwidthErrorPoint = null;
    /* Paint for the CDN switched data points */
    private Paint mCdnSwitchedLine = null;
    /**
     * Red dashes mark CDN switches whose failover rule id is "qoe"; other switches use the white
     * mCdnSwitchedLine.
     */
    private Paint mQoeTriggeredCdnSwitchedLine = null;
    private Paint mCdnSwitchedText = null;
    /* Paint for buffering data points */
    private Paint mBufferingPoint = null;
    /* The bandwidth data line */
    private Paint mBandwidthLine = null;
    private Paint mManifestRefreshLine = null;
    /* Green line & text for the play head */
    private Paint mPlayHeadLine = null;
    private Paint mPlayHeadText = null;
    // Resolution axis label
    private Paint mResolutionPaint = null;
    // Whether data structures have been initialized for session's manifest
    private boolean mInitForSession = false;
    // Maps each quality level bitrate (in Kbps) to its index on the equispaced scale
    private final TreeMap<Integer, Integer> mBitrateIndexMap = Maps.newTreeMap();
    // Maps each of the resolutions to a color
    private final TreeMap<Integer, Integer> mResolutionColorSchemeMap = Maps.newTreeMap();
    // Maps bitrate (in Kbps) to Y axis point, populated after drawing the axes
    private final Map<Integer, Float> mBitrateYMap = Maps.newHashMap();
    // Maps a given bitrate (in Kbps) to it's respective maxHeight.
    private final Map<Integer, Integer> mBitrateResolutionMap = Maps.newHashMap();
    /**
     * Draws an error point as a full-height line plus a circle at its bitrate in kbps. The bitrate
     * is capped at mMaxBitrate so out-of-range values stay inside the graph, and createPoint gives
     * its Y on the current scale.
     */
    private final DataPointDrawer<ErrorDataPoint> mBandwidthErrorDataDrawer = new DataPointDrawer<ErrorDataPoint>() {
        @Override
        public void drawDataPoint(@Nonnull final Canvas canvas,
                                  @Nonnull final ErrorDataPoint dataPoint,
                                  final float xLocation) {
            // maxY is the top of the line graph: Y grows downward on a Canvas, so subtracting the
            // height moves up from the origin.
            float maxY = mOrigin.y - mLineGraphHeight;
            float minY = mOrigin.y;
            canvas.drawLine(xLocation, minY, xLocation, maxY, mBandwidthErrorPoint);
            PointF downloadRatePoint = createPoint(xLocation, Math.min(mMaxBitrate,
                    DataUnit.BITS.toKiloBits(dataPoint.getBitrate())));
            canvas.drawCircle(xLocation, downloadRatePoint.y, thickStrokeWidth, mBandwidthErrorPoint);
        }
    };
    /**
     * Buffering events are plain full-height cyan lines at the event's X position.
     */
    private final DataPointDrawer<BufferingDataPoint> mBufferingDataDrawer = new DataPointDrawer<BufferingDataPoint>() {
        @Override
        public void drawDataPoint(@Nonnull final Canvas canvas,
                                  @Nonnull final BufferingDataPoint dataPoint,
                                  final float xLocation) {
            float maxY = mOrigin.y - mLineGraphHeight;
            float minY = mOrigin.y;
            canvas.drawLine(xLocation, minY, xLocation, maxY, mBufferingPoint);
        }
    };
    private final DataPointDrawer<CdnSwitchedDataPoint> mCdnSwitchedDataDrawer = new DataPointDrawer<CdnSwitchedDataPoint>() {
        @Override
        public void drawDataPoint(@Nonnull final Canvas canvas,
                                  @Nonnull final CdnSwitchedDataPoint dataPoint,
                                  final float xLocation) {
            // Draws a dashed line from the origin up the line graph: each pass draws a 15 px dash
            // and steps 30 px. A 400 px graph therefore gets 14 dashes, starting at 0, 30, ... 390
            // px above the origin.
            for (float pt = mOrigin.y; pt > mOrigin.y - mLineGraphHeight; pt = pt - (DOTTED_LINE_LENGTH * 2)) {
                // Switches made by the "qoe" rule use the red paint. Any other rule id, including
                // null, uses white.
                if ("qoe".equals(dataPoint.getFailoverRuleId())) {
                    canvas.drawLine(xLocation, pt, xLocation, pt - DOTTED_LINE_LENGTH, mQoeTriggeredCdnSwitchedLine);
                } else {
                    canvas.drawLine(xLocation, pt, xLocation, pt - DOTTED_LINE_LENGTH, mCdnSwitchedLine);
                }
            }
        }
    };
    /**
     * A manifest refresh is a short green tick running from half the line graph height to 10 px
     * above that.
     */
    private final DataPointDrawer<ManifestRefreshDataPoint> mManifestRefreshDataDrawer = new DataPointDrawer<ManifestRefreshDataPoint>() {
        @Override
        public void drawDataPoint(@Nonnull final Canvas canvas,
                                  @Nonnull final ManifestRefreshDataPoint dataPoint,
                                  final float xLocation) {
            float minY = mOrigin.y - mLineGraphHeight * MANIFEST_REFRESH_MARKER_POSITION_RATIO;
            canvas.drawLine(xLocation, minY, xLocation, minY - MANIFEST_REFRESH_MARKER_Y_AXIS_OFFSET, mManifestRefreshLine);
        }
    };

    /**
     * Must run before any draw: it fixes the line graph height and stroke width and creates the
     * paints. The base class gets this plotter's bottom margin, and getHeight and
     * mMediumStrokeWidth, read below, come from the base.
     */
    @Override
    public void init(final PointF origin, final PointF corner, final boolean isCompactViewEnabled) {
        // pass margin to GraphPlotter base class
        super.initBase(origin, corner, BOTTOM_AXIS_MARGIN);
        mIsCompactViewEnabled = isCompactViewEnabled;
        final int lightBlue = COLOR_LIGHT_BULE;
        final int goldYellow = COLOR_GOLD_YELLOW;
        final int darkPink = COLOR_DARK_PINK;
        mLineGraphHeight = getHeight() - TOP_AXIS_MARGIN - BOTTOM_AXIS_MARGIN;
        thickStrokeWidth = getHeight() * THICK_STROKE_WIDTH_RATIO;
        mBitratePoint = new Paint();
        mBitratePoint.setColor(Color.RED);
        mBitratePoint.setStyle(Paint.Style.FILL_AND_STROKE);
        mUpgradeBitratePoint = new Paint();
        mUpgradeBitratePoint.setColor(lightBlue);
        mUpgradeBitratePoint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBaselineBitratePoint = new Paint();
        mBaselineBitratePoint.setColor(goldYellow);
        mBaselineBitratePoint.setStyle(Paint.Style.FILL_AND_STROKE);
        mAudioBitratePoint = new Paint();
        mAudioBitratePoint.setColor(darkPink);
        mAudioBitratePoint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBitrateLine = new Paint();
        mBitrateLine.setColor(Color.RED);
        mBitrateLine.setTypeface(Typeface.MONOSPACE);
        mBitrateLine.setTextSize(16f);
        mBitrateCapLine = new Paint();
        mBitrateCapLine.setColor(Color.BLUE);
        mBitrateCapLine.setTypeface(Typeface.MONOSPACE);
        mBitrateCapLine.setTextSize(16f);
        mUpgradeBitrateLine = new Paint();
        mUpgradeBitrateLine.setColor(lightBlue);
        mUpgradeBitrateLine.setTextSize(16f);
        mBaselineBitrateLine = new Paint();
        mBaselineBitrateLine.setColor(goldYellow);
        mBaselineBitrateLine.setTextSize(16f);
        mAudioBitrateLine = new Paint();
        mAudioBitrateLine.setColor(darkPink);
        mAudioBitrateLine.setTypeface(Typeface.MONOSPACE);
        mAudioBitrateLine.setTextSize(16f);
        mAudioBitrateCapLine = new Paint();
        mAudioBitrateCapLine.setColor(Color.CYAN);
        mAudioBitrateCapLine.setTypeface(Typeface.MONOSPACE);
        mAudioBitrateCapLine.setTextSize(16f);
        mBandwidthPoint = new Paint();
        mBandwidthPoint.setColor(Color.YELLOW);
        // The alpha is set after the color because Paint.setColor also replaces the alpha channel.
        // This yields half-transparent bandwidth dots over the bitrate lines.
        mBandwidthPoint.setAlpha(128);
        mBandwidthPoint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBandwidthErrorPoint = new Paint();
        mBandwidthErrorPoint.setColor(Color.MAGENTA);
        mBandwidthErrorPoint.setAlpha(128);
        mBandwidthErrorPoint.setStrokeWidth(thickStrokeWidth);
        mBandwidthErrorPoint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBufferingPoint = new Paint();
        mBufferingPoint.setColor(Color.CYAN);
        mBufferingPoint.setAlpha(128);
        mBufferingPoint.setStrokeWidth(thickStrokeWidth);
        mBandwidthLine = new Paint();
        mBandwidthLine.setColor(Color.YELLOW);
        mBandwidthLine.setStrokeWidth(2f);
        mBandwidthLine.setTypeface(Typeface.MONOSPACE);
        mBandwidthLine.setTextSize(16f);
        mCdnSwitchedLine = new Paint();
        mCdnSwitchedLine.setColor(Color.WHITE);
        mCdnSwitchedLine.setAlpha(128);
        mCdnSwitchedLine.setStyle(Paint.Style.FILL_AND_STROKE);
        mCdnSwitchedLine.setStrokeWidth(mMediumStrokeWidth);
        mQoeTriggeredCdnSwitchedLine = new Paint();
        mQoeTriggeredCdnSwitchedLine.setColor(Color.RED);
        mQoeTriggeredCdnSwitchedLine.setAlpha(128);
        mQoeTriggeredCdnSwitchedLine.setStyle(Paint.Style.FILL_AND_STROKE);
        mQoeTriggeredCdnSwitchedLine.setStrokeWidth(mMediumStrokeWidth);
        mCdnSwitchedText =  new Paint();
        mCdnSwitchedText.setColor(Color.WHITE);
        mCdnSwitchedText.setAlpha(255);
        mCdnSwitchedText.setStrokeWidth(2f);
        mCdnSwitchedText.setTextSize(16f);
        mManifestRefreshLine = new Paint();
        mManifestRefreshLine.setColor(Color.GREEN);
        mManifestRefreshLine.setStrokeWidth(mMediumStrokeWidth);
        mPlayHeadLine = new Paint();
        mPlayHeadLine.setColor(Color.GREEN);
        mPlayHeadLine.setStrokeWidth(mMediumStrokeWidth);
        mPlayHeadText = new Paint();
        mPlayHeadText.setColor(Color.GREEN);
        mPlayHeadText.setTextSize(16f);
        mPlayHeadText.setTextAlign(Paint.Align.CENTER);
        mResolutionPaint = new Paint();
        mResolutionPaint.setTextSize(14f);
        mResolutionPaint.setTextAlign(Paint.Align.RIGHT);
        mResolutionSchemeLine = new Paint();
        mResolutionSchemeLine.setStrokeWidth(mMediumStrokeWidth);
        mResolutionSchemeLine.setTypeface(Typeface.MONOSPACE);
        mResolutionSchemeLine.setTextSize(16f);
        // The translucent rectangle paint exists only in compact view, and drawAxis reads it only
        // in that mode.
        if (mIsCompactViewEnabled) {
            mRectPaint = new Paint();
            mRectPaint.setColor(Color.BLACK);
            mRectPaint.setAlpha(100);
            mRectPaint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Selects the Y maximum for the chosen scale; mMaxBitrate then sets the axis height in
     * drawAxis and caps plotted values. Until initForSession has run, all three maxima are still
     * zero.
     */
    public void setAxisScale(@Nonnull final DiagnosticsController.BandwidthScale bandwidthScale) {
        mScale = bandwidthScale;
        switch (mScale) {
            case LINEAR:
                mMaxBitrate = mMaxBitrateLinear;
                break;
            case LOGARITHMIC:
                mMaxBitrate = mMaxBitrateLogarithmic;
                break;
            case EQUISPACED:
                mMaxBitrate = mMaxBitrateEqualSpacedBandwidth;
        }
    }

    /**
     * Initialize data structures used by the plotter for this ContentSessionContext.
     *
     * @param context Source of session and manifest information
     * @return true if the data structures were initialized successfully
     */
    private boolean initForSession(@Nonnull final ContentSessionContext context) {
        final Manifest manifest = context.getManifest();
        // Runs once per plotter: after the first pass, mInitForSession makes later calls return at
        // once. The tables below therefore reflect the manifest and consumption heads seen on the
        // first draw.
        if (mInitForSession) {
            return true;
        }
        // Video levels are read at the video stream's current consumption head; the same head is
        // used to resolve each level's height below.
        final StreamIndex videoStream = manifest.getVideoStream();
        final QualityLevel[] videoQualityLevels = videoStream.getSortedQualityLevels(
                context.getState().getConsumptionHead(videoStream.getIndex()));
        mSortedVideoQualityLevels = videoQualityLevels;
        mBitrateResolutionMap.clear();
        int consumptionHead = context.getState().getConsumptionHead(videoStream.getIndex());
        for (final QualityLevel qualityLevel : videoQualityLevels) {
            // Looks up the level with a bitrate at or above this one and records its max height
            // under the bitrate in kbps, cast to int. drawAxis reads this map for each level's
            // resolution label and color.
            VideoQualityLevel videoQuality = (VideoQualityLevel) videoStream.getQualityLevelGreaterThanEqual(consumptionHead, qualityLevel.getBitrate());
            mBitrateResolutionMap.put((int) DataUnit.BITS.toKiloBits(qualityLevel.getBitrate()), videoQuality.getMaxHeight());
        }
        // Video levels set both bounds. bitrateMin starts at Integer.MAX_VALUE so that the first
        // level always replaces it.
        int bitrateMax = 0;
        int bitrateMin = Integer.MAX_VALUE;
        for (final QualityLevel qualityLevel : videoQualityLevels) {
            bitrateMax = Math.max(bitrateMax, qualityLevel.getBitrate());
            bitrateMin = Math.min(bitrateMin, qualityLevel.getBitrate());
        }
        // Audio streams of these four codecs only lower the minimum, so the logarithmic scale
        // reaches down to audio bitrates. They never raise the maximum.
        final List<String> audioTypes = Lists.newArrayList(
                AudioStreamType.AACH.getFourCC(),
                AudioStreamType.AACHV2.getFourCC(),
                AudioStreamType.AACL.getFourCC(),
                AudioStreamType.DDP.getFourCC()
        );

        for (final String audioType : audioTypes) {
            final StreamIndex audioStream = manifest.getAudioStream(audioType, null);
            if (audioStream == null) {
                continue;
            }

            final QualityLevel[] audioQualityLevels = audioStream.getSortedQualityLevels(
                    context.getState().getConsumptionHead(audioStream.getIndex()));

            // Only the first entry of each sorted audio list is compared; a missing stream or an
            // empty list is skipped.
            if (audioQualityLevels.length > 0) {
                bitrateMin = Math.min(bitrateMin, audioQualityLevels[0].getBitrate());
            }
        }
        // Set vertical scale (kbits) to have fixed gap above maximum bitrate
        mMaxBitrateLinear = ((bitrateMax / 1000) + PADDING_ABOVE_MAX_BITRATE_KILOBITS_LINEAR);
        mMaxBitrateEqualSpacedBandwidth = ((bitrateMax / 1000) + PADDING_ABOVE_MAX_BITRATE_KILOBITS_EQUALLY_SPACED);
        mMaxBitrateLogarithmic = ((bitrateMax / 1000) + PADDING_ABOVE_MAX_BITRATE_KILOBITS_LOGARITHMIC);
        // Reapplies the current scale so mMaxBitrate picks up the new maxima. This must come
        // before createBitrateIndexMap, which stores mMaxBitrate as the top index.
        setAxisScale(mScale);
        // Example: a lowest audio rate of 64,000 bps gives 64 kbps, then 0.75 * 64 = 48. With
        // mMaxBitrateLogarithmic 10000, mLogMin = log10(48) ≈ 1.681 and mHeightRatio = 1 / (4 /
        // 1.681 - 1) ≈ 0.725.
        mMinBitrate = (int)(0.75 * (bitrateMin / 1000));
        mLogMin = Math.log10(mMinBitrate);
        mHeightRatio = 1.0 / ((Math.log10(mMaxBitrateLogarithmic) / mLogMin) - 1);
        // Must be set before createBitrateIndexMap, which reads it to place the top index.
        mNumQualityLevels = videoQualityLevels.length;
        createBitrateIndexMap(videoQualityLevels);
        // Emptied here; drawAxis refills the Y positions on every draw.
        mBitrateYMap.clear();
        populateResolutionColorSchemeMap();
        mInitForSession = true;
        return true;
    }

    /**
     * Order matters: drawAxis fills mBitrateYMap and mSpaceBetweenYLabels, which the equally
     * spaced mapping in drawData reads. The key is also drawn over the compact-view rectangle that
     * drawAxis paints.
     */
    @Override
    public void draw(@Nonnull final Canvas canvas, @Nonnull final DiagnosticDataCollector dataCollector) {
        if (!initForSession(dataCollector.getContext())) {
            return;
        }
        drawAxis(canvas, dataCollector.getVideoFragmentQualityCounter());
        drawKey(canvas, dataCollector);
        drawData(canvas, dataCollector);
    }

    /**
     * Builds the key text from the newest data points, then writes rows downward from 20 px below
     * the top of the line graph. In compact view only the bandwidth row is written. Otherwise it
     * adds video bitrate with its cap, audio bitrate with its cap rule, and the resolution color
     * legend.
     */
    private void drawKey(@Nonnull final Canvas canvas, @Nonnull final DiagnosticDataCollector dataCollector) {
        Optional<String> cap = Optional.absent();
        Optional<String> audioCap = Optional.absent();
        String bandwidthString = BANDWIDTH;
        String bitrateString = VIDEO_BITRATE;
        String audioBitrateString = AUDIO_BITRATE;
        long downloadRate = 0;
        final TreeSet<DiagnosticDataPoint> dataPoints = dataCollector.getDiagnosticDataPoints();
        // The collector's set is locked while it is read, so the last element and both descending
        // walks see one consistent state.
        synchronized (dataPoints) {
            if (!dataPoints.isEmpty()) {
                final DiagnosticDataPoint lastPoint = dataPoints.last();
                // The newest point gives the bandwidth row in kbps. For example, 4,321,000 bps
                // becomes 4321, padded on the left to 8 characters.
                downloadRate = lastPoint.getDownloadRate() / 1000;
                bandwidthString = String.format(Locale.US, "%s %s kbps", BANDWIDTH, padLeft(downloadRate, 8));
                // Walks from newest to oldest and stops at the first video point. The cap text is
                // added only when that point carries a cap.
                final Iterator<DiagnosticDataPoint> itor = dataPoints.descendingIterator();
                while (itor.hasNext()) {
                    final DiagnosticDataPoint dataPoint = itor.next();
                    if (dataPoint.getStreamType() == StreamType.VIDEO) {
                        final int bitrate = dataPoint.getBitrate();
                        bitrateString = String.format(Locale.US, "%s %s", VIDEO_BITRATE, padLeft(bitrate, 8));
                        if (dataPoint.getBitrateCap().isPresent()) {
                            final int bitrateCap = dataPoint.getBitrateCap().get();
                            final String ruleDescription = dataPoint.getBitrateCapDescription().or("Unknown");
                            cap = Optional.of(String.format(Locale.US, " (%s%s - %s)", BITRATE_CAP, padLeft(bitrateCap, 8), ruleDescription));
                        }
                        // First value of the descending list will suffice
                        break;
                    }
                }
                // A second walk finds the newest audio point. Unlike video, its cap text is always
                // added, falling back to "Unknown" when no description is present.
                final Iterator<DiagnosticDataPoint> audioItor = dataPoints.descendingIterator();
                while (audioItor.hasNext()) {
                    final DiagnosticDataPoint dataPoint = audioItor.next();
                    if (dataPoint.getStreamType() == StreamType.AUDIO) {
                        final int audioBitRate = dataPoint.getBitrate();
                        audioBitrateString = String.format(Locale.US, "%s %s", AUDIO_BITRATE, padLeft(audioBitRate, 8));
                        audioCap = Optional.of(String.format(Locale.US, " (%s)", dataPoint.getBitrateCapDescription().or("Unknown")));
                        break;
                    }
                }
            }
        }
        // Each writeText returns the measured width and height of its text. X advances by the
        // width within a row, and Y by the height between rows.
        PointF currentPos = new PointF(mOrigin.x + CDN_TEXT_X_AXIS_OFFSET, mOrigin.y - mLineGraphHeight + 20f);
        PointF delta;
        delta = writeText(canvas, bandwidthString, currentPos, mBandwidthLine);
        currentPos.y += delta.y;
        if (!mIsCompactViewEnabled) {
            currentPos.x = mOrigin.x + CDN_TEXT_X_AXIS_OFFSET;
            delta = writeText(canvas, bitrateString, currentPos, mBitrateLine);
            currentPos.x += delta.x;
            final float textHeight = delta.y;
            if (cap.isPresent()) {
                delta = writeText(canvas, cap.get(), currentPos, mBitrateCapLine);
            }
            // Row height is the larger of the cap text and the video text heights, so texts in
            // different paints do not overlap. The video row's textHeight also sets the minimum
            // step after the audio row.
            currentPos.y += Math.max(delta.y, textHeight);
            currentPos.x = mOrigin.x + CDN_TEXT_X_AXIS_OFFSET;
            delta = writeText(canvas, audioBitrateString, currentPos, mAudioBitrateLine);
            currentPos.x += delta.x;
            if (audioCap.isPresent()) {
                writeText(canvas, audioCap.get(), currentPos, mAudioBitrateLine);
            }
            currentPos.y += Math.max(delta.y, textHeight);
            currentPos.x = mOrigin.x + CDN_TEXT_X_AXIS_OFFSET;
            // One paint is recolored before each band name, so the legend colors match
            // populateResolutionColorSchemeMap.
            mResolutionSchemeLine.setColor(Color.CYAN);
            delta = writeText(canvas, SUB_SD, currentPos, mResolutionSchemeLine);
            currentPos.x += delta.x;
            mResolutionSchemeLine.setColor(COLOR_GOLD_YELLOW);
            delta = writeText(canvas, SD, currentPos, mResolutionSchemeLine);
            currentPos.x += delta.x;
            mResolutionSchemeLine.setColor(Color.RED);
            delta = writeText(canvas, HD, currentPos, mResolutionSchemeLine);
            currentPos.x += delta.x;
            mResolutionSchemeLine.setColor(Color.GREEN);
            delta = writeText(canvas, HD_1080P, currentPos, mResolutionSchemeLine);
            currentPos.x += delta.x;
            mResolutionSchemeLine.setColor(COLOR_DARK_PINK);
            writeText(canvas, UHD, currentPos, mResolutionSchemeLine);
        }
    }

    /**
     * Pads on the left with spaces, for example 64 with size 8 gives six spaces then "64". Guava's
     * padStart leaves longer strings unchanged.
     */
    private String padLeft(final long value, final int size) {
        return Strings.padStart(Long.toString(value), size, ' ');
    }

    /**
     * Draws text with its baseline at position and returns the text bounds as (width, height) for
     * drawKey's layout. The bounds are measured from the actual string and paint, so they vary
     * from call to call.
     */
    private PointF writeText(@Nonnull final Canvas canvas,
                             @Nonnull final String text,
                             @Nonnull final PointF position,
                             @Nonnull final Paint paint) {
        canvas.drawText(text, position.x, position.y, paint);
        final Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return new PointF(Math.abs(rect.right - rect.left), Math.abs(rect.top - rect.bottom));
    }

    /**
     * Draws the base axes up to mMaxBitrate, then one horizontal line per video level at its Y on
     * the current scale. Each line is labelled with its kbps, its fragment count and share, and
     * its resolution height, colored by resolution band. It also records each level's Y in
     * mBitrateYMap.
     */
    private void drawAxis(@Nonnull final Canvas canvas, @Nonnull final VideoFragmentQualityCounter fragmentCounter) {
        super.drawAxis(canvas, mMaxBitrate, mLineGraphHeight);
        if (mIsCompactViewEnabled) {
            // In compact view, a translucent black rectangle of the full graph height and width,
            // shifted 50 px left of the origin, is drawn behind the data.
            canvas.drawRect(mOrigin.x - 50f, mOrigin.y + BOTTOM_AXIS_MARGIN - getHeight(), mOrigin.x - 50f + getWidth(), mOrigin.y + BOTTOM_AXIS_MARGIN, mRectPaint);
        }
        final QualityLevel[] videoQualityLevels = mSortedVideoQualityLevels;
        final int sampleCount = fragmentCounter.getTotalSampleCount();
        for (final QualityLevel qualityLevel : videoQualityLevels) {
            final PointF labelPosition = createPoint(mOrigin.x, DataUnit.BITS.toKiloBits(qualityLevel.getBitrate()));
            mBitrateYMap.put((int) DataUnit.BITS.toKiloBits(qualityLevel.getBitrate()), labelPosition.y);
            // initForSession stored a key for each level of this same list, so the lookup finds an
            // entry for every level.
            final int height = mBitrateResolutionMap.get((int)DataUnit.BITS.toKiloBits(qualityLevel.getBitrate()));
            final int hitCount = fragmentCounter.getSampleCountForBitrate(qualityLevel.getBitrate());
            String qualityAxisLabel;
            // The share is an integer percent: 3 hits of 8 samples gives 100 * 3 / 8 = 37,
            // labelled " 3(37%) ". With no samples at all the label reads " No data. ".
            if (sampleCount > 0) {
                qualityAxisLabel = String.format(Locale.US, " %s(%s%%) ", hitCount, (100 * hitCount / sampleCount));
            } else {
                qualityAxisLabel = " No data. ";
            }
            String axisLabel = String.valueOf((int) DataUnit.BITS.toKiloBits(qualityLevel.getBitrate()));
            String resolutionLabel = String.valueOf(height);
            Paint paint = getResolutionPaint(height);
            drawHorizontalAxis(canvas, labelPosition, axisLabel, qualityAxisLabel + "(" + resolutionLabel + ")", mLightAxisPaint, paint);
        }
        // Distance from the origin up to the first level's line. On the equally spaced scale this
        // is one slot, H / (levels + 1), and getEquispacedScalePoint uses it to offset points
        // between levels.
        mSpaceBetweenYLabels = mOrigin.y
                - mBitrateYMap.get((int) DataUnit.BITS.toKiloBits(videoQualityLevels[0].getBitrate()));
    }

    /**
     * Keys are each band's minimum height, so floor and ceiling lookups in getResolutionPaint find
     * the band a height falls in.
     */
    private void populateResolutionColorSchemeMap() {
        mResolutionColorSchemeMap.put(VideoResolution.ResolutionBand.SUB_SD.getMinHeight(), Color.CYAN);
        mResolutionColorSchemeMap.put(VideoResolution.ResolutionBand.SD.getMinHeight(), COLOR_GOLD_YELLOW);
        mResolutionColorSchemeMap.put(VideoResolution.ResolutionBand.HD.getMinHeight(), Color.RED);
        mResolutionColorSchemeMap.put(VideoResolution.ResolutionBand.HD_1080P.getMinHeight(), Color.GREEN);
        mResolutionColorSchemeMap.put(VideoResolution.ResolutionBand.ULTRA_HD.getMinHeight(), COLOR_DARK_PINK);
    }

    /**
     * A height equal to a band minimum takes that band's color; one between two minimums takes the
     * lower band's color. It recolors and returns the single shared mResolutionPaint, so each
     * result holds only until the next call.
     */
    @Nonnull
    private Paint getResolutionPaint(final int height) {
        final Map.Entry<Integer, Integer> floorHeight = mResolutionColorSchemeMap.floorEntry(height);
        final Map.Entry<Integer, Integer> ceilingHeight = mResolutionColorSchemeMap.ceilingEntry(height);
        Integer color = 0;
        if (height < ceilingHeight.getKey()) {
            color = floorHeight.getValue();
        } else {
            color = ceilingHeight.getValue();
        }
        mResolutionPaint.setColor(color);
        return mResolutionPaint;
    }

    /**
     * Gives each level its 1-based position by bitrate in kbps and adds mMaxBitrate one step above
     * the last. For example, levels 300, 600 and 1200 map to 1, 2 and 3, and an equally spaced
     * maximum of 5200 maps to 4. Index 0 corresponds to the origin.
     */
    private void createBitrateIndexMap(final QualityLevel[] qualityLevels) {
        mBitrateIndexMap.clear();
        for (int i = 0; i < qualityLevels.length; i++) {
            mBitrateIndexMap.put((int) DataUnit.BITS.toKiloBits(qualityLevels[i].getBitrate()), i + 1);
        }
        final int lastIndex = mNumQualityLevels + 1;
        final int maxBitrate = mMaxBitrate;
        mBitrateIndexMap.put(maxBitrate, lastIndex);
    }

    /**
     * Finds an appropriate position for a bitrate data point on the equispaced scale
     * @param xLocation The X coordinate where the point should be drawn
     * @param bitrateKb The bitrate at which the data point was taken
     * @return The proper PointF based on the nearest quality levels
     */
    private PointF getEquispacedScalePoint(final float xLocation, final float bitrateKb) {
        final TreeMap<Integer, Integer> bitrateIndexMap = mBitrateIndexMap;
        // Finds the level keys just at or below and at or above the bitrate, which is truncated to
        // int kbps for the lookup.
        final Map.Entry<Integer, Integer> floorEntry = bitrateIndexMap.floorEntry((int)bitrateKb);
        final Map.Entry<Integer, Integer> ceileEntry = bitrateIndexMap.ceilingEntry((int)bitrateKb);
        Integer index = 0;
        if (floorEntry == null || ceileEntry == null) {
            if (floorEntry == null && ceileEntry == null) {
                index = 0;
            } else {
                index = (floorEntry != null) ? floorEntry.getValue() : ceileEntry.getValue();
            }
        } else {
            // With both neighbors present, the closer one wins and ties go to the ceiling. For
            // example, 800 between 600 and 1200 picks 600 (200 < 400), so the index is 2.
            index = (Math.abs(bitrateKb - floorEntry.getKey()) < Math.abs(bitrateKb - ceileEntry.getKey())) ? floorEntry.getValue() : ceileEntry.getValue();
        }
        // Each index is one slot of H / (levels + 1). With three levels and H = 400, index 2 sits
        // 200 px above the origin.
        float dataYLocation = mOrigin.y - (index / (float)(mNumQualityLevels + 1)) * mLineGraphHeight;
        // Handles outlying data points
        Map.Entry<Integer, Integer> lowerEntry = floorEntry;
        Map.Entry<Integer, Integer> upperEntry = ceileEntry;
        // Below the lowest level, the origin with key 0 acts as the lower neighbor. Above the top
        // entry, the upper neighbor collapses to the lower one, so such points get no offset.
        if (floorEntry == null) {
            final TreeMap<Integer, Integer> temp = Maps.newTreeMap();
            temp.put(0, 0);
            lowerEntry = temp.firstEntry();
        }
        if (ceileEntry == null) {
            upperEntry = lowerEntry;
        }
        // The bitrate sits exactly on a quality level, so no offset is needed
        if ((float)lowerEntry.getKey() == upperEntry.getKey()) {
            return new PointF(xLocation, dataYLocation);
        }
        // Offsets from the nearest neighbor, scaled so a full gap between neighbors equals one
        // label spacing. 800 is 200 above 600 in a 600 kbps gap, so with 100 px spacing it rises
        // 200 * 100 / 600 ≈ 33 px. Nearer the upper neighbor the delta is negative: 200 kbps under
        // a 300 kbps lowest level lands 100 * 100 / 300 ≈ 33 px below index 1.
        final float dataDelta = bitrateKb - ((Math.abs(bitrateKb - lowerEntry.getKey())
                < Math.abs(bitrateKb - upperEntry.getKey())) ? lowerEntry.getKey(): upperEntry.getKey());
        dataYLocation -= dataDelta * mSpaceBetweenYLabels / (upperEntry.getKey() - lowerEntry.getKey());
        return new PointF(xLocation, dataYLocation);
    }

    /**
     * The diagnostic series are drawn first because they yield startTime, the time of the first
     * plotted point, or 0 when there are none. Every overlay, the X labels and the play head use
     * startTime as their X origin.
     */
    private void drawData(@Nonnull final Canvas canvas, @Nonnull final DiagnosticDataCollector dataCollector) {
        final TimeSpan playHeadPosition = new TimeSpan(dataCollector.getPlayHeadInNanos());
        final long startTime = drawDiagnosticPoints(canvas, dataCollector, playHeadPosition);
        drawBandwidthErrorDataPoints(canvas, dataCollector, playHeadPosition, startTime);
        drawBufferingDataPoints(canvas, dataCollector, playHeadPosition, startTime);
        drawCdnSwitchedDataPoints(canvas, dataCollector, playHeadPosition, startTime);
        drawManifestRefreshDataPoints(canvas, dataCollector, playHeadPosition, startTime);
        drawLabels(canvas, startTime);
        float playHeadXLocation = getXLocationFromTimeStamp(playHeadPosition, startTime);
        // The play head is kept at or right of mFirstXLocation, so it stays visible even when its
        // time lies before startTime.
        playHeadXLocation = Math.max(mFirstXLocation, playHeadXLocation);
        canvas.drawLine(playHeadXLocation, mOrigin.y, playHeadXLocation, mOrigin.y - mLineGraphHeight, mPlayHeadLine);
        canvas.drawText(playHeadPosition.toString(), playHeadXLocation, mOrigin.y - mLineGraphHeight - 3, mPlayHeadText);
    }

    /**
     * Each series keeps its own last point, so points of one series are joined by lines even when
     * points of other series fall between them. Video points feed the baseline, upgrade or plain
     * series by fragment type, and also add a download-rate dot and an average-rate line segment.
     * Audio points feed only the audio series.
     */
    private long drawDiagnosticPoints(@Nonnull final Canvas canvas, @Nonnull final DiagnosticDataCollector dataCollector, @Nonnull final TimeSpan playHeadPosition) {
        final TreeSet<DiagnosticDataPoint> dataPoints = dataCollector.getDiagnosticDataPoints();
        synchronized (dataPoints) {
            if (dataPoints.isEmpty()) {
                return 0;
            }
            PointF lastBandwidth = null;
            PointF lastBaseline = null;
            PointF lastUpgrade = null;
            PointF lastVideo = null;
            PointF lastAudio = null;
            PointF lastAverage = null;
            // Plotting starts where the base class's iterator for the play head begins; that
            // point's timestamp in milliseconds is returned as startTime.
            Iterator<DiagnosticDataPoint> itor = findStartingIterator(dataPoints, playHeadPosition);
            DiagnosticDataPoint dataPoint = itor.next();
            long startTime = dataPoint.getTimeStamp().getTotalMilliseconds();
            while (itor.hasNext()) {
                final long downloadRate = dataPoint.getDownloadRate();
                final long averageRate = dataPoint.getAverageDownloadRate();
                float dataXLocation = getXLocationFromTimeStamp(dataPoint.getTimeStamp(), startTime);
                final StreamType streamType = dataPoint.getStreamType();
                switch (streamType) {
                    case VIDEO:
                        final FragmentType fragmentType = dataPoint.getFragmentType();
                        switch (fragmentType) {
                            case BASELINE:
                                lastBaseline = drawLineSegment(canvas, dataXLocation, lastBaseline, dataPoint.getBitrate(), mBaselineBitrateLine, mBaselineBitratePoint);
                                break;
                            case UPGRADE:
                                lastUpgrade = drawLineSegment(canvas, dataXLocation, lastUpgrade, dataPoint.getBitrate(), mUpgradeBitrateLine, mUpgradeBitratePoint);
                                break;
                            default:
                                lastVideo = drawLineSegment(canvas, dataXLocation, lastVideo, dataPoint.getBitrate(), mBitrateLine, mBitratePoint);
                                break;
                        }
                        // Download rate is drawn as dots only, since no line paint is passed; the
                        // average is drawn as a line only, since no point paint is passed.
                        lastBandwidth = drawLineSegment(canvas, dataXLocation, lastBandwidth, downloadRate, null, mBandwidthPoint);
                        lastAverage = drawLineSegment(canvas, dataXLocation, lastAverage, averageRate, mBandwidthLine, null);
                        break;
                    case AUDIO:
                        lastAudio = drawLineSegment(canvas, dataXLocation, lastAudio, dataPoint.getBitrate(), mAudioBitrateLine, mAudioBitratePoint);
                        break;
                    default:
                        break;
                }
                dataPoint = itor.next();
            }
            return startTime;
        }
    }

    /**
     * Draws one overlay point at an X already computed by drawDataPoints; each overlay type
     * supplies its own drawer.
     */
    private interface DataPointDrawer<T extends DataPoint> {
        void drawDataPoint(@Nonnull Canvas canvas, @Nonnull T dataPoint, float xLocation);
    }

    private void drawBandwidthErrorDataPoints(
            @Nonnull final Canvas canvas,
            @Nonnull final DiagnosticDataCollector dataCollector,
            @Nonnull final TimeSpan playHeadTime,
            final long startTime) {
        drawDataPoints(canvas, dataCollector.getErrorDataPoints(), playHeadTime, startTime, mBandwidthErrorDataDrawer);
    }

    private void drawBufferingDataPoints(
            @Nonnull final Canvas canvas,
            @Nonnull final DiagnosticDataCollector dataCollector,
            @Nonnull final TimeSpan playHeadTime,
            final long startTime) {
        drawDataPoints(canvas, dataCollector.getBufferingDataPoints(), playHeadTime, startTime, mBufferingDataDrawer);
    }

    private void drawCdnSwitchedDataPoints(
            @Nonnull final Canvas canvas,
            @Nonnull final DiagnosticDataCollector dataCollector,
            @Nonnull final TimeSpan playHeadTime,
            final long startTime) {
        // Draws the dashed markers first, then writes the newest switch's old and new CDN under
        // the key, 60 px below the top of the line graph.
        final TreeSet<CdnSwitchedDataPoint> cdnSwitchedDataPoints = dataCollector.getCdnSwitchedDataPoints();
        drawDataPoints(canvas, cdnSwitchedDataPoints, playHeadTime, startTime, mCdnSwitchedDataDrawer);
        synchronized (cdnSwitchedDataPoints) {
            if (!cdnSwitchedDataPoints.isEmpty()) {
                final PointF bottomText = new PointF(mOrigin.x + CDN_TEXT_X_AXIS_OFFSET, mOrigin.y - mLineGraphHeight + CDN_TEXT_Y_AXIS_OFFSET);
                canvas.drawText("Old CDN: " + cdnSwitchedDataPoints.last().getOldCdn() + " -> New CDN: " +
                        cdnSwitchedDataPoints.last().getNewCdn(), bottomText.x, bottomText.y, mCdnSwitchedText);
            }
        }
    }

    private void drawManifestRefreshDataPoints(@Nonnull final Canvas canvas,
                                               @Nonnull final DiagnosticDataCollector dataCollector,
                                               @Nonnull final TimeSpan playHeadTime,
                                               final long startTime) {
        // A null collector throws NullPointerException with the message "collector" before any
        // drawing.
        Preconditions.checkNotNull(dataCollector, "collector");
        drawDataPoints(canvas, dataCollector.getManifestRefreshDataPoints(), playHeadTime, startTime,
                mManifestRefreshDataDrawer);
    }

    /**
     * Shared loop for the overlay sets: it locks the set and starts from the base class's iterator
     * for the play head. Each point whose X lies strictly right of mFirstXLocation goes to the
     * drawer, and an empty set draws nothing.
     */
    private <T extends DataPoint> void drawDataPoints(
            @Nonnull final Canvas canvas,
            @Nonnull final TreeSet<T> dataPoints,
            @Nonnull final TimeSpan playHeadTime,
            final long startTime,
            @Nonnull final DataPointDrawer<T> dataPointDrawer) {
        synchronized (dataPoints) {
            if (dataPoints.isEmpty()) {
                return;
            }
            Iterator<T> itor = findStartingIterator(dataPoints, playHeadTime);
            while (itor.hasNext()) {
                final T dataPoint = itor.next();
                float dataXLocation = getXLocationFromTimeStamp(dataPoint.getTimeStamp(), startTime);
                if (dataXLocation > mFirstXLocation) {
                    dataPointDrawer.drawDataPoint(canvas, dataPoint, dataXLocation);
                }
            }
        }
    }

    /**
     * Writes ten X labels 30 seconds apart from startTime, spaced evenly over the width less 55
     * px. For example, width 1055 and startTime 12000 give labels from 12000ms to 282000ms, 100 px
     * apart.
     */
    private void drawLabels(final Canvas canvas, final long startTime) {
        float currentXCoordinate = mOrigin.x;
        long labelTime = startTime;
        for (int i = 0; i < 10; i++) {
            drawXAxisLabel(canvas, new PointF(currentXCoordinate, mOrigin.y), String.format(Locale.US, "%dms", labelTime), mXAxisTextPaint);
            labelTime += 30000;
            currentXCoordinate += (getWidth() - 50 - CDN_TEXT_X_AXIS_OFFSET) / 10f;
        }
    }

    /**
     * Plots one sample: the bitrate, converted to kbps and capped at mMaxBitrate, becomes a point
     * via createPoint. A dot is drawn if pointPaint is given, and a line from lastPoint if both it
     * and linePaint are given. Returns the new point, which callers keep as the next lastPoint.
     */
    @Nullable
    private PointF drawLineSegment(@Nonnull final Canvas canvas, final float x, @Nullable final PointF lastPoint, final long bitrate, @Nullable final Paint linePaint, @Nullable final Paint pointPaint) {
        final PointF currentPoint = createPoint(x, Math.min(mMaxBitrate, DataUnit.BITS.toKiloBits(bitrate)));
        if (pointPaint != null) {
            canvas.drawCircle(currentPoint.x, currentPoint.y, mMediumStrokeWidth, pointPaint);
        }
        if (linePaint != null && lastPoint != null) {
            canvas.drawLine(lastPoint.x, lastPoint.y, currentPoint.x, currentPoint.y, linePaint);
        }
        return currentPoint;
    }

    /**
     * Maps a bitrate in kbps to a Y on the current scale. Linear: Y = origin - b /
     * mMaxBitrateLinear * H, so 3250 of 6500 with H = 400 is 200 px up. Logarithmic: height is
     * (log10 b / mLogMin - 1) * H * mHeightRatio, which is zero at mMinBitrate and H at
     * mMaxBitrateLogarithmic. Equally spaced: delegated to getEquispacedScalePoint.
     */
    @Nullable
    private PointF createPoint(float x, float bitrateKb) {
        switch (mScale) {
            case LINEAR:
                return new PointF(x, mOrigin.y - (bitrateKb / (float)mMaxBitrateLinear) * mLineGraphHeight);
            case LOGARITHMIC:
                final double yValue = Math.log10(bitrateKb);
                return new PointF(x, (float)(mOrigin.y - ((yValue / mLogMin) - 1) * mLineGraphHeight * mHeightRatio));
            case EQUISPACED:
                return getEquispacedScalePoint(x, bitrateKb);
        }
        return null;
    }

}
