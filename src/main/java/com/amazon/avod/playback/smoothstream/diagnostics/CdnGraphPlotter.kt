/*
 * Draws the CDN diagnostics overlay: a translucent panel with grid lines, a QoE or bandwidth curve
 * plus a latency curve, header readouts and time labels along the bottom. init must run before
 * draw, since it sizes the plot area from the base class bounds and creates every Paint that draw
 * uses. Each draw call paints the axes, then the text, then the curves, so readouts and curves sit
 * on top of the panel. Curve data comes from the collector's aggregated TreeSet, read while
 * holding a lock on that set. Config values choose whether QoE or bandwidth is shown and fix the
 * value ranges the y axis spans.
 */
package com.amazon.avod.playback.smoothstream.diagnostics

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.Typeface
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.framework.config.MediaConfigBase
import com.amazon.avod.util.DataUnit
import java.util.TreeSet
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.min

/**
 * Graph that shows CDN metrics in the Diagnostics UI Overlay. The metrics are
 * latency, bandwidth and QoE.
 */
class CdnGraphPlotter : GraphPlotter() {
    private val config: CdnGraphConfig = CdnGraphConfig

    /**
     * Plot area size in pixels, set by init: the base height minus the bottom and top margins, and
     * the base width minus the 50 px strip left of the origin that holds the y labels.
     */
    private var cdnGraphWidth: Int = 0
    private var cdnGraphHeight: Int = 0

    /**
     * Created in init, so calling draw before init throws on these lateinit fields. Each series'
     * text paint shares its color with its point paint.
     */
    private lateinit var latencyPaint: Paint
    private lateinit var latencyPointPaint: Paint
    private lateinit var bandwidthPaint: Paint
    private lateinit var bandwidthPointPaint: Paint
    private lateinit var qoePaint: Paint
    private lateinit var qoePointPaint: Paint
    private lateinit var axisTextPaint: Paint
    private lateinit var cdnPaint: Paint
    private lateinit var rectPaint: Paint
    private lateinit var axisLinePaint: Paint

    /**
     * Scaling bounds copied from config when the plotter is built. Points are clamped only at the
     * max, so values under the min plot below the origin.
     */
    private val maxLatency = config.maxLatency
    private val minLatency = config.minLatency
    private val maxBandwidth = config.maxBandwidth
    private val minBandwidth = config.minBandwidth
    private val maxQoe = config.maxQoe
    private val minQoe = config.minQoe

    /**
     * The base class sets width, height and mOrigin from the two corners. The plot area then gets
     * what is left after the margins, so with a base height of 330 the plot height is 330 - (30 +
     * 100) = 200.
     */
    override fun init(lowerLeft: PointF, upperRight: PointF, isCompactViewEnabled: Boolean) {
        super.initBase(lowerLeft, upperRight, BOTTOM_AXIS_MARGIN)
        this.cdnGraphHeight = height - (BOTTOM_AXIS_MARGIN + TOP_AXIS_MARGIN)
        this.cdnGraphWidth = width - 50

        latencyPaint = Paint()
        latencyPaint.color = COLOR_LATENCY
        latencyPaint.typeface = Typeface.MONOSPACE
        latencyPaint.textSize = 20.0f

        latencyPointPaint = Paint()
        latencyPointPaint.color = COLOR_LATENCY
        latencyPointPaint.style = Paint.Style.FILL_AND_STROKE

        bandwidthPaint = Paint()
        bandwidthPaint.color = COLOR_BANDWIDTH
        bandwidthPaint.typeface = Typeface.MONOSPACE
        bandwidthPaint.textSize = 20.0f

        bandwidthPointPaint = Paint()
        bandwidthPointPaint.color = COLOR_BANDWIDTH
        bandwidthPointPaint.style = Paint.Style.FILL_AND_STROKE

        qoePaint = Paint()
        qoePaint.color = COLOR_QOE
        qoePaint.typeface = Typeface.MONOSPACE
        qoePaint.textSize = 20.0f

        qoePointPaint = Paint()
        qoePointPaint.color = COLOR_QOE
        qoePointPaint.style = Paint.Style.FILL_AND_STROKE

        axisTextPaint = Paint()
        axisTextPaint.color = Color.WHITE
        axisTextPaint.textSize = 14.0f

        rectPaint = Paint()
        rectPaint.color = Color.BLACK
        rectPaint.alpha = 100
        rectPaint.style = Paint.Style.FILL

        axisLinePaint = Paint()
        axisLinePaint.color = Color.GRAY
        axisLinePaint.strokeWidth = 2.0f

        cdnPaint = Paint()
        cdnPaint.color = Color.WHITE
        cdnPaint.textSize = 25.0f
        cdnPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }

    /**
     * The order matters: the translucent panel from drawAxes has to go down first, or it would
     * cover the text and curves.
     */
    override fun draw(canvas: Canvas, collector: DiagnosticDataCollector) {
        drawAxes(canvas)
        drawText(canvas, collector)
        drawGraphs(canvas, collector)
    }

    private fun drawGraphs(canvas: Canvas, collector: DiagnosticDataCollector) {
        val playHeadTimeStamp = TimeSpan(collector.getPlayHeadInNanos())
        // With no collection nothing is plotted, but the axes and header texts have already been
        // drawn.
        val aggregatedDataPoints = collector.getAggregatedDataPoints() ?: return

        // The monitor stays held through all drawing, so the emptiness check still holds for the
        // unguarded iter.next() calls in each draw method, given writers lock the same set.
        synchronized(aggregatedDataPoints) {
            if (!aggregatedDataPoints.isEmpty()) {
                // Only one of QoE or bandwidth is drawn per frame, which lets their colors match.
                // Latency is drawn after, so it lies on top.
                if (config.graphType === CdnGraphType.SHOW_BANDWIDTH) {
                    drawBandwidthGraph(canvas, playHeadTimeStamp, aggregatedDataPoints)
                } else {
                    drawQoeGraph(canvas, playHeadTimeStamp, aggregatedDataPoints)
                }
                drawLatencyGraph(canvas, playHeadTimeStamp, aggregatedDataPoints)

                // The time labels start from the same first point that the curves use as their
                // time zero.
                drawLabels(canvas,
                        this.findStartingIterator(aggregatedDataPoints, playHeadTimeStamp).next().timeStamp.totalMilliseconds)
            }
        }
    }

    private fun drawQoeGraph(
        canvas: Canvas, playHeadTimeStamp: TimeSpan,
        aggregatedDataPoints: TreeSet<AggregatedDataPoint>,
    ) {
        // The curve starts at the first point findStartingIterator yields and measures every x
        // from that point's timestamp, so all curves and the time labels share one origin.
        val iter = this.findStartingIterator(aggregatedDataPoints, playHeadTimeStamp)

        // This seed point is not range checked; it only serves as the start of the first segment.
        var previousDataPoint: AggregatedDataPoint = iter.next()
        val startTimeStamp = previousDataPoint.timeStamp.totalMilliseconds
        var previousLocation = getXLocationFromTimeStamp(previousDataPoint.timeStamp, startTimeStamp)
        var previousPoint: PointF = createQoePoint(previousLocation, previousDataPoint.qoeValue)

        while (iter.hasNext()) {
            previousDataPoint = iter.next()
            previousLocation = getXLocationFromTimeStamp(previousDataPoint.timeStamp, startTimeStamp)
            // Points on or beyond either edge of the plot area are skipped without touching
            // previousPoint, so the next drawn segment joins the last point that was drawn.
            if (previousLocation <= mFirstXLocation || previousLocation >= mFirstXLocation + this.cdnGraphWidth) {
                continue
            }

            val qoePoint = createQoePoint(previousLocation, previousDataPoint.qoeValue)
            // The value drawLineSegment returns becomes the start of the next segment.
            previousPoint = drawLineSegment(canvas, qoePoint, previousPoint, qoePaint, qoePointPaint)
        }
    }

    private fun drawLatencyGraph(
        canvas: Canvas, playHeadTimeStamp: TimeSpan,
        aggregatedDataPoints: TreeSet<AggregatedDataPoint>,
    ) {
        // Same walk as drawQoeGraph, with y taken from aggregatedLatencyMillis.
        val iter = this.findStartingIterator(aggregatedDataPoints, playHeadTimeStamp)

        var previousDataPoint: AggregatedDataPoint = iter.next()
        val startTimeStamp = previousDataPoint.timeStamp.totalMilliseconds
        var previousLocation = getXLocationFromTimeStamp(previousDataPoint.timeStamp, startTimeStamp)
        var previousPoint: PointF = createLatencyPoint(previousLocation, previousDataPoint.aggregatedLatencyMillis)

        while (iter.hasNext()) {
            previousDataPoint = iter.next()
            previousLocation = getXLocationFromTimeStamp(previousDataPoint.timeStamp, startTimeStamp)
            if (previousLocation <= mFirstXLocation || previousLocation >= mFirstXLocation + this.cdnGraphWidth) {
                continue
            }

            val latencyPoint = createLatencyPoint(previousLocation, previousDataPoint.aggregatedLatencyMillis)
            previousPoint = drawLineSegment(canvas, latencyPoint, previousPoint, latencyPaint, latencyPointPaint)
        }
    }

    private fun drawBandwidthGraph(
        canvas: Canvas,
        playHeadTimeStamp: TimeSpan,
        aggregatedDataPoints: TreeSet<AggregatedDataPoint>,
    ) {
        // Same walk as drawQoeGraph, with y taken from aggregatedBandwidthBps after conversion to
        // kilobits.
        val iter = this.findStartingIterator(aggregatedDataPoints, playHeadTimeStamp)

        var previousDataPoint: AggregatedDataPoint = iter.next()
        val startTimeStamp = previousDataPoint.timeStamp.totalMilliseconds
        var previousLocation = getXLocationFromTimeStamp(previousDataPoint.timeStamp, startTimeStamp)
        var previousPoint: PointF = createBandwidthPoint(previousLocation, previousDataPoint.aggregatedBandwidthBps)

        while (iter.hasNext()) {
            previousDataPoint = iter.next()
            previousLocation = getXLocationFromTimeStamp(previousDataPoint.timeStamp, startTimeStamp)
            if (previousLocation <= mFirstXLocation || previousLocation >= mFirstXLocation + this.cdnGraphWidth) {
                continue
            }

            val bandwidthPoint = createBandwidthPoint(previousLocation, previousDataPoint.aggregatedBandwidthBps)
            previousPoint = drawLineSegment(canvas, bandwidthPoint, previousPoint, bandwidthPaint, bandwidthPointPaint)
        }
    }

    private fun createBandwidthPoint(xPointLocation: Float, bandwidth: Int): PointF {
        // Bits per second become kilobits, truncated to Int, then capped at maxBandwidth so a
        // spike stops at the top edge.
        val bandwidthKbps = min(maxBandwidth, DataUnit.BITS.toKiloBits(bandwidth.toFloat()).toInt())
        var yPointLocation = mOrigin.y
        // Canvas y grows downward, so height is subtracted from the origin. With the default
        // 0..50000 range and a plot height of 200, 25000 kbps gives origin.y - 0.5 * 200 =
        // origin.y - 100.
        yPointLocation -= (bandwidthKbps - minBandwidth).toFloat() / (maxBandwidth - minBandwidth) * this.cdnGraphHeight
        return PointF(xPointLocation, yPointLocation)
    }

    private fun createLatencyPoint(xPointLocation: Float, latency: Int): PointF {
        val latencyMillis = min(maxLatency, latency)
        var yPointLocation = mOrigin.y
        // With the default 0..500 ms range and a plot height of 200, a latency of 250 ms plots at
        // origin.y - 100; 900 ms is capped to 500 and plots at the top.
        yPointLocation -= (latencyMillis - minLatency).toFloat() / (maxLatency - minLatency) * this.cdnGraphHeight
        return PointF(xPointLocation, yPointLocation)
    }

    private fun createQoePoint(xPointLocation: Float, qoeValue: Float): PointF {
        val scaledQoeValue = min(maxQoe, qoeValue)
        var yPointLocation = mOrigin.y
        // With the default -3..3 range, a QoE of 1.5 gives (1.5 + 3) / 6 = 0.75 of the height; a
        // QoE of 0 sits halfway up.
        yPointLocation -= (scaledQoeValue - minQoe) / (maxQoe - minQoe) * this.cdnGraphHeight
        return PointF(xPointLocation, yPointLocation)
    }

    private fun drawAxes(canvas: Canvas) {
        // The panel spans the full base width and height. It starts 50 px left of the origin for
        // the y labels and reaches BOTTOM_AXIS_MARGIN below it for the time labels.
        val left = mOrigin.x - 50.0f
        val top = mOrigin.y + BOTTOM_AXIS_MARGIN - height
        val right = mOrigin.x - 50.0f + width
        val bottom = mOrigin.y + BOTTOM_AXIS_MARGIN
        canvas.drawRect(left, top, right, bottom, rectPaint)

        axisTextPaint.textAlign = Paint.Align.RIGHT
        // The range is inclusive, so 11 grid lines are drawn. The latency and bandwidth steps use
        // integer division: the defaults give 50 ms and 5000 kbps per line, while QoE steps by
        // 0.6.
        for (i in 0..NUM_Y_LABELS) {
            val latency = minLatency + (maxLatency - minLatency) / NUM_Y_LABELS * i
            val qoeVal = String.format("%.2f", minQoe + (maxQoe - minQoe) / NUM_Y_LABELS * i.toFloat())
            val bandwidth = minBandwidth + (maxBandwidth - minBandwidth) / NUM_Y_LABELS * i

            // Line i sits i/10 of the plot height above the origin, the same scaling the
            // create*Point methods use, so each label matches the values plotted at that height.
            val lineLocation = PointF(mOrigin.x, mOrigin.y - i.toFloat() / NUM_Y_LABELS * this.cdnGraphHeight)
            if (config.graphType === CdnGraphType.SHOW_BANDWIDTH) {
                drawHorizontalAxis(canvas, lineLocation, bandwidth.toString(), latency.toString(), axisLinePaint, axisTextPaint)
            } else {
                drawHorizontalAxis(canvas, lineLocation, qoeVal, latency.toString(), axisLinePaint, axisTextPaint)
            }
        }
    }

    private fun drawText(canvas: Canvas, collector: DiagnosticDataCollector) {
        if (config.graphType === CdnGraphType.SHOW_BANDWIDTH) {
            drawBandwidthText(canvas, collector)
        } else {
            drawQoeText(canvas, collector)
        }
        drawLatencyText(canvas, collector)
        drawCdnText(canvas, collector)
    }

    private fun drawQoeText(canvas: Canvas, collector: DiagnosticDataCollector) {
        val lastDataPoint = lastAggregatedDataPoint(collector)
        val qoeText: String = if (lastDataPoint == null) {
            QOE
        } else {
            String.format("%s%.2f", QOE, lastDataPoint.qoeValue)
        }
        // The left readout sits 20 px above the top of the plot area, inside the top margin.
        val boardOffset = 20.0f
        canvas.drawText(qoeText, mOrigin.x, mOrigin.y - this.cdnGraphHeight - boardOffset, qoePaint)
    }

    private fun drawBandwidthText(canvas: Canvas, collector: DiagnosticDataCollector) {
        val lastDataPoint = lastAggregatedDataPoint(collector)
        val bandwidthText: String = if (lastDataPoint == null) {
            BANDWIDTH
        } else {
            // The readout prints the unrounded Float kilobit value, while the curve uses the
            // truncated Int.
            String.format("%s%s Kbps", BANDWIDTH, DataUnit.BITS.toKiloBits(lastDataPoint.aggregatedBandwidthBps.toFloat()))
        }
        val boardOffset = 20.0f
        canvas.drawText(bandwidthText, mOrigin.x, mOrigin.y - this.cdnGraphHeight - boardOffset, bandwidthPaint)
    }

    private fun drawLatencyText(canvas: Canvas, collector: DiagnosticDataCollector) {
        val lastDataPoint = lastAggregatedDataPoint(collector)
        val latencyText: String = if (lastDataPoint == null) {
            LATENCY
        } else {
            String.format("%s%s ms", LATENCY, lastDataPoint.aggregatedLatencyMillis)
        }
        val bounds = Rect()
        latencyPaint.getTextBounds(latencyText, 0, latencyText.length, bounds)
        val boardOffset = 20.0f
        val padding = 3.0f
        // The measured text width is used to right-align the readout against the right end of the
        // plot area, 3 px in from it.
        val textWidth = abs(bounds.left - bounds.right)
        canvas.drawText(latencyText, mOrigin.x + this.cdnGraphWidth - textWidth - padding, mOrigin.y - this.cdnGraphHeight - boardOffset, latencyPaint)
    }

    /**
     * The newest aggregated point, read under the lock the collector takes on the set, or null
     * when there is none.
     */
    private fun lastAggregatedDataPoint(collector: DiagnosticDataCollector): AggregatedDataPoint? {
        val aggregatedDataPoints = collector.getAggregatedDataPoints() ?: return null
        return synchronized(aggregatedDataPoints) {
            if (aggregatedDataPoints.isEmpty()) null else aggregatedDataPoints.last()
        }
    }

    private fun drawCdnText(canvas: Canvas, collector: DiagnosticDataCollector) {
        val selector = collector.getContext().getContentUrlSelector()
        var cdnText: String = CDN
        // With no selector, only the label prefix is shown.
        if (selector != null) {
            cdnText = CDN + selector.getCurrentContentUrl().cdnName
        }
        val bounds = Rect()
        cdnPaint.getTextBounds(cdnText, 0, cdnText.length, bounds)

        val boardOffset = 40.0f
        // Half the text width is subtracted to center the name over the plot. The Int division in
        // both halves drops any odd pixel.
        val padding = abs(bounds.left - bounds.right) / 2
        // It is placed 40 px above the plot top, higher than the 20 px readouts, so the name sits
        // above them.
        canvas.drawText(cdnText, mOrigin.x + this.cdnGraphWidth / 2 - padding, mOrigin.y - this.cdnGraphHeight - boardOffset, cdnPaint)
    }

    private fun drawLabels(canvas: Canvas, originMillis: Long) {
        var i = 0
        var x = mOrigin.x
        var millis = originMillis
        axisTextPaint.textAlign = Paint.Align.CENTER
        // Ten time labels, 30 seconds apart.
        while (i < 10) {
            val labelLocation = PointF(x, mOrigin.y)
            // The label shows whole seconds, truncated: an origin of 65400 ms reads "65s", and the
            // next label reads "95s".
            val timeLabel = String.format(Locale.US, "%ds", TimeUnit.MILLISECONDS.toSeconds(millis))

            drawXAxisLabel(canvas, labelLocation, timeLabel, axisTextPaint)

            // The step is a tenth of the plot width less 5 px, so the tenth label lands at nine
            // steps in, short of the right edge.
            x += (this.cdnGraphWidth - 5).toFloat() / 10.0f
            millis += 30000L
            i++
        }
    }

    /**
     * Configuration values for the CDN graph.
     */
    internal object CdnGraphConfig : MediaConfigBase() {
        /**
         * Each config value is read through .value once, when this object is first initialized,
         * and then stays fixed in the val. QoE is the default graph type.
         */
        val graphType: CdnGraphType =
            newEnumConfigValue("cdnGraph_graphType", CdnGraphType.SHOW_QOE, CdnGraphType::class.java).value

        val maxLatency: Int =
            newIntConfigValue("cdnGraph_maxLatency", MAX_LATENCY).value

        val minLatency: Int =
            newIntConfigValue("cdnGraph_minLatency", MIN_LATENCY).value

        val maxBandwidth: Int =
            newIntConfigValue("cdnGraph_maxBandwidth", MAX_BANDWIDTH).value

        val minBandwidth: Int =
            newIntConfigValue("cdnGraph_minBandwidth", MIN_BANDWIDTH).value

        val maxQoe: Float =
            newFloatConfigValue("cdnGraph_maxQoe", MAX_QOE).value

        val minQoe: Float =
            newFloatConfigValue("cdnGraph_minQoe", MIN_QOE).value
    }

    /**
     * The type of cdn graph that can be shown
     */
    internal enum class CdnGraphType {
        SHOW_QOE,
        SHOW_BANDWIDTH
    }

    companion object {
        private const val MAX_LATENCY = 500
        private const val MIN_LATENCY = 0
        private const val MAX_BANDWIDTH = 50000
        private const val MIN_BANDWIDTH = 0
        private const val MAX_QOE = 3.0f
        private const val MIN_QOE = -3.0f

        private val COLOR_VIOLET = Color.rgb(238, 130, 238)
        private val COLOR_SKY_BLUE = Color.rgb(135, 206, 250)
        // For latency graph.
        private val COLOR_LATENCY = COLOR_VIOLET
        // For bandwidth graph.
        private val COLOR_BANDWIDTH = COLOR_SKY_BLUE
        // For qoe graph.
        private val COLOR_QOE = COLOR_BANDWIDTH

        private const val QOE = "QoE Value: "
        private const val LATENCY = "Avg Latency: "
        private const val BANDWIDTH = "Avg Bandwidth: "
        private const val CDN = "CDN: "

        private const val NUM_Y_LABELS = 10
        /**
         * The bottom margin leaves room for the time labels and is passed to initBase. The top
         * margin leaves room for the readouts drawn 20 and 40 px above the plot.
         */
        private const val BOTTOM_AXIS_MARGIN = 30
        private const val TOP_AXIS_MARGIN = 100
    }
}
