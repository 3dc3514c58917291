package com.amazon.avod.playback.smoothstream.diagnostics

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.Typeface
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.framework.config.MediaConfigBase
import java.util.TreeSet
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Plots historical [QualityScoreDataPoint] graph from [QualityScoreView] handler.
 */
class QualityScorePlotter : GraphPlotter() {

    private val config = QualityScoreConfig
    private val maxQualityScore: Double = config.maxQualityScore.toDouble()
    private val minQualityScore: Double = config.minQualityScore.toDouble()

    //paint objects to draw things on canvas: text, rectangles, lines and points
    private lateinit var qualityScorePaint: Paint
    private lateinit var qualityScorePointPaint: Paint
    private lateinit var avgBitratePaint: Paint
    private lateinit var axisTextPaint: Paint
    private lateinit var axisLinePaint: Paint
    private lateinit var rectPaint: Paint

    //this height is used to plot quality scores from bottom to top
    private var qualityScoreHeight: Int = 0
    //this width is used to plot quality scores from left to right
    private var qualityScoreWidth: Int = 0

    /**
     * initBase runs first because the sizes below use height and width; draw needs init, as every
     * Paint is lateinit.
     */
    public override fun init(lowerLeft: PointF, upperRight: PointF, isCompactViewEnabled: Boolean) {
        super.initBase(lowerLeft, upperRight, BOTTOM_AXIS_MARGIN)

        // set graph height and width, leaving some margins for labels
        qualityScoreHeight = (height - (BOTTOM_AXIS_MARGIN + TOP_AXIS_MARGIN))
        // The 50 px matches how far the background rectangle in drawAxes starts left of mOrigin.x,
        // so the plot area ends at the rectangle's right edge.
        qualityScoreWidth = width - 50

        // Paint objects for title, points, axes, background and bitrate text
        qualityScorePaint = Paint()
        qualityScorePaint.color = Color.WHITE
        qualityScorePaint.textSize = 25f
        qualityScorePaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        qualityScorePointPaint = Paint()
        qualityScorePointPaint.color = COLOR_QUALITY_SCORE
        qualityScorePointPaint.style = Paint.Style.FILL_AND_STROKE

        axisTextPaint = Paint()
        axisTextPaint.color = Color.WHITE
        axisTextPaint.textSize = 14f

        rectPaint = Paint()
        rectPaint.color = Color.BLACK
        // 100 of 255 keeps the backdrop partly see-through.
        rectPaint.alpha = 100
        rectPaint.style = Paint.Style.FILL

        axisLinePaint = Paint()
        axisLinePaint.color = Color.GRAY
        axisLinePaint.strokeWidth = 2f

        avgBitratePaint = Paint()
        avgBitratePaint.color = COLOR_VIOLET
        avgBitratePaint.typeface = Typeface.MONOSPACE
        avgBitratePaint.textSize = 20f
    }


    /**
     * Draw bounding rectangle and axes, then title, bitrate text and graph when data is available.
     */
    override fun draw(canvas: Canvas, diagnosticDataCollector: DiagnosticDataCollector?) {
        // Drawn even with a null collector, so the translucent backdrop is always painted.
        drawAxes(canvas)

        diagnosticDataCollector?.let {
            drawTitle(canvas, it)
            drawVideoBitrateText(canvas, it)

            drawGraphs(canvas, it)
        }

    }

    private fun drawGraphs(canvas: Canvas, diagnosticDataCollector: DiagnosticDataCollector) {
        val latestTimeStamp = TimeSpan(diagnosticDataCollector.getPlayHeadInNanos())

        // Acquire lock to iterate over shared data structure
        val qualityScoreDataPoints = diagnosticDataCollector.getQualityScoreDataPoints()
        synchronized(qualityScoreDataPoints) {
            // Emptiness is checked inside the lock because next() on an empty set's iterator
            // throws NoSuchElementException.
            if (!qualityScoreDataPoints.isEmpty()) {
                // draw quality score
                drawQualityScore(canvas, latestTimeStamp, qualityScoreDataPoints)

                // draw labels for the X axis based on latest time stamp in graph
                val startingIterator = findStartingIterator(qualityScoreDataPoints, latestTimeStamp)
                // Uses the same starting point as drawQualityScore, so the first label lines up
                // with xOrigin there.
                val firstTimeStamp = (startingIterator.next() as QualityScoreDataPoint).timeStamp.totalMilliseconds
                drawLabels(canvas, firstTimeStamp)
            }
        }

    }

    private fun drawQualityScore(canvas: Canvas,
                                 playHeadTimeStamp: TimeSpan,
                                 qualityScoreDataPoints: TreeSet<QualityScoreDataPoint>) {
        val startingIterator = findStartingIterator(qualityScoreDataPoints, playHeadTimeStamp)
        val firstPoint = startingIterator.next()
        // Every x is measured from the first visible point's time, so the curve scrolls as that
        // point advances.
        val xOrigin = firstPoint.timeStamp.totalMilliseconds

        // The point returned by drawLineSegment becomes the start of the next segment, so skipped
        // points leave a line from the last drawn point to the next visible one.
        var currentQualityScorePoint = createQualityScorePoint(
                getXLocationFromTimeStamp(firstPoint.timeStamp, xOrigin), firstPoint.qualityScore)

        while (startingIterator.hasNext()) {
            val point = startingIterator.next()
            val nextXLocation = getXLocationFromTimeStamp(point.timeStamp, xOrigin)

            // Only draw lines that fit within the graph.
            if (nextXLocation > mFirstXLocation && nextXLocation < mFirstXLocation + qualityScoreWidth) {
                val nextQualityScorePoint = createQualityScorePoint(
                        nextXLocation, point.qualityScore)

                currentQualityScorePoint = drawLineSegment(canvas, nextQualityScorePoint,
                        currentQualityScorePoint, qualityScorePaint, qualityScorePointPaint)
            }
        }
    }

    private fun createQualityScorePoint(
            xPointLocation: Float, qualityScore: Double): PointF {

        // Scores above max clamp to the top edge; scores below min are not clamped and land below
        // mOrigin.y. With min 80, max 100 and height 248, a score of 90 gives y = mOrigin.y - 10 /
        // 20 * 248 = mOrigin.y - 124. Max must exceed min, or the division is by zero.
        val yPointLocation = mOrigin.y - (Math.min(maxQualityScore, qualityScore) -
                minQualityScore).toFloat() / (maxQualityScore -
                minQualityScore) * (qualityScoreHeight)
        return PointF(xPointLocation, yPointLocation.toFloat())
    }

    /**
     * Draw labels for x axis on bottom of graph.
     *
     * @param canvas        canvas reference
     * @param firstXStamp time stamp of first (leftmost) data point/column
     */
    private fun drawLabels(canvas: Canvas, firstXStamp: Long) {
        // setup quality score graph for x axis labels
        // X axis labels start at the time stamp of the first data point
        // this allows the X axis labels to move across the screen

        var firstXStamp = firstXStamp
        var firstXLabel = mOrigin.x
        axisTextPaint.textAlign = Paint.Align.CENTER

        val xAxisIncrements = 10

        // X axis increments labels by 30 seconds
        val timeIncrement: Long = 30000

        for (i in 0 until xAxisIncrements) {
            val rightPointLabel = PointF(firstXLabel, mOrigin.y)
            val xAxisLabel = String.format(Locale.US, "%ds", TimeUnit.MILLISECONDS.toSeconds(firstXStamp))
            drawXAxisLabel(canvas,
                    rightPointLabel,
                    xAxisLabel,
                    axisTextPaint)

            firstXStamp += timeIncrement
            // Each label adds 30 s and (qualityScoreWidth - 5) / 10 px; with width 550 that is
            // 54.5 px, so the tenth label sits 490.5 px right of mOrigin.x.
            firstXLabel += (qualityScoreWidth - 5f) / xAxisIncrements.toFloat()
        }
    }


    /**
     * Draws title at top of quality score graph.
     *
     * @param canvas    canvas reference
     */
    private fun drawTitle(canvas: Canvas, diagnosticDataCollector: DiagnosticDataCollector) {
        val title = QUALITY_SCORE + diagnosticDataCollector.getMaxQualityScore()
        val bounds = Rect()
        qualityScorePaint.getTextBounds(title, 0, title.length, bounds)
        // Centres the title: half the plot width right of mOrigin.x, minus half the text width.
        val adjustedTitleStartX = mOrigin.x + (qualityScoreWidth / 2) -
                (abs(bounds.left - bounds.right) / 2)
        val titleStartY = mOrigin.y - qualityScoreHeight - 50
        canvas.drawText(title, adjustedTitleStartX, titleStartY, qualityScorePaint)

    }


    private fun drawVideoBitrateText(canvas: Canvas, diagnosticDataCollector: DiagnosticDataCollector) {
        // With no data only the label is shown; otherwise the value comes from last(), the highest
        // element in the set's ordering.
        val qualityScoreDataPoints = diagnosticDataCollector.getQualityScoreDataPoints()
        val videoBitrateText = synchronized(qualityScoreDataPoints) {
            if (qualityScoreDataPoints.isEmpty()) {
                AVG_MEDIA_BITRATE
            } else {
                val lastDataPoint = qualityScoreDataPoints.last()
                "%s: %s Mbps".format(AVG_MEDIA_BITRATE, lastDataPoint.avgMediaBitrateMbps)
            }
        }
        val startX = mOrigin.x
        val startY = mOrigin.y - qualityScoreHeight - 20
        canvas.drawText(videoBitrateText, startX, startY, avgBitratePaint)
    }


    /**
     * Draw axes, bounding rectangle and labels for y axis. Note x axis labels
     * shift with the passage of time and are drawn in the DrawLabels method above.
     *
     * @param canvas    canvas reference
     */
    private fun drawAxes(canvas: Canvas) {
        // Draw a rectangle to "blank out" previous drawings
        canvas.drawRect(mOrigin.x - 50, mOrigin.y + BOTTOM_AXIS_MARGIN - height,
                mOrigin.x - 50 + width, mOrigin.y + BOTTOM_AXIS_MARGIN, rectPaint)

        // setup quality score graph for y axis labels
        // Y axis spans minQualityScore to maxQualityScore
        // Only need increments for labeling, Y axis won't scroll.
        val yAxisIncrements = NUM_Y_LABELS
        // axisTextPaint is shared with drawLabels, which sets CENTER, so each method sets its own
        // alignment. RIGHT makes labels end at mOrigin.x, inside the 50 px left margin.
        axisTextPaint.textAlign = Paint.Align.RIGHT

        // Inclusive range: 15 intervals give 16 lines. With 80 to 100 the step is about 1.33,
        // labelled 80.0, 81.3, 82.7 up to 100.0.
        for (i in 0..yAxisIncrements) {
            val leftPointLabel = PointF(mOrigin.x, mOrigin.y - i / yAxisIncrements.toFloat() * qualityScoreHeight)
            val yAxisLabel = String.format("%.1f",
                    (minQualityScore + (maxQualityScore - minQualityScore) / (yAxisIncrements.toDouble()) * i).toFloat())
            drawHorizontalAxis(canvas, leftPointLabel, yAxisLabel, "",
                    axisLinePaint, axisTextPaint)
        }
    }

    object QualityScoreConfig : MediaConfigBase() {
        /**
         * .value is read once when the object initializes, so the range stays fixed for the
         * process.
         */
        val maxQualityScore: Float = newFloatConfigValue("qualityScore_maxScore", 100.0f).value
        val minQualityScore: Float = newFloatConfigValue("qualityScore_minScore", 80.0f).value
    }

    companion object {

        private val COLOR_SKY_BLUE = Color.rgb(135, 206, 250)
        private val COLOR_QUALITY_SCORE = COLOR_SKY_BLUE

        private val COLOR_VIOLET = Color.rgb(238, 130, 238)
        private const val AVG_MEDIA_BITRATE = "Avg Media Bitrate"

        private const val MAX_QUALITY_SCORE = 100.0f
        private const val MIN_QUALITY_SCORE = 80.0f

        //  Graph margins and labels values
        private const val TOP_AXIS_MARGIN = 100
        private const val BOTTOM_AXIS_MARGIN = 30
        /**
         * Number of intervals, not lines.
         */
        private const val NUM_Y_LABELS = 15

        // title prefix for the quality score graph
        private const val QUALITY_SCORE = "Target Quality Score:"
    }
}
