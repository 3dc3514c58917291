/*
 * Plots, for each downloaded video fragment, the buffer ahead and the play-head gap from the
 * diagnostic data points. The samples are read under the lock of the collector's sorted set and
 * scaled into a fixed 0 to 60 second band. init must run before draw: it sets the origin, the
 * drawable height and the paints, and draw does nothing while the origin is unset.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.media.TimeSpan;

import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Graph of the video buffer in the diagnostics overlay, drawn above the bandwidth graph: for each downloaded video
 * fragment, how far the download ran ahead of the last decoded sample (the buffer ahead, a line) and how far the
 * play head was from the last decoded sample (dots), in seconds, over the same time window as the bandwidth graph.
 */
class BufferGraphPlotter extends GraphPlotter {
    /** Seconds at the top of the y axis; larger values are pinned to it. */
    private static final int MAX_BUFFER_SECONDS = 60;
    /**
     * These pixels are kept free above the plotted band, giving room for the axis label.
     */
    private static final int TOP_AXIS_MARGIN = 10;

    private Paint mBufferAheadLine;
    private Paint mBufferAheadPoint;
    private Paint mPlayHeadGapPoint;
    private float mLineGraphHeight;
    private boolean mIsCompactView;

    @Override
    public void init(final PointF startPoint, final PointF endPoint, final boolean compactView) {
        // The x axis sits on the bottom edge of this graph's area.
        super.initBase(startPoint, endPoint, 0);
        mIsCompactView = compactView;
        // The plotted band is the graph area minus the top margin. createPoint scales values into
        // this height, not into the full height.
        mLineGraphHeight = getHeight() - TOP_AXIS_MARGIN;

        mBufferAheadLine = new Paint();
        mBufferAheadLine.setColor(Color.GREEN);
        mBufferAheadLine.setStrokeWidth(mMediumStrokeWidth);
        mBufferAheadPoint = new Paint();
        mBufferAheadPoint.setColor(Color.GREEN);
        mBufferAheadPoint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPlayHeadGapPoint = new Paint();
        mPlayHeadGapPoint.setColor(Color.CYAN);
        mPlayHeadGapPoint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    public void draw(@Nonnull final Canvas canvas, @Nonnull final DiagnosticDataCollector dataCollector) {
        // draw can be called before init, and then nothing is drawn.
        if (mOrigin == null) {
            return;
        }
        drawAxis(canvas, MAX_BUFFER_SECONDS, (int) mLineGraphHeight);
        if (!mIsCompactView) {
            canvas.drawText(String.format(Locale.US, "Buffer (s), max %d", MAX_BUFFER_SECONDS),
                    mOrigin.x + 5, mOrigin.y - mLineGraphHeight + mYAxisTextPaint.getTextSize(), mXAxisTextPaint);
        }

        final TreeSet<DiagnosticDataPoint> dataPoints = dataCollector.getDiagnosticDataPoints();
        // The collector's set is locked while it is iterated, so writers that lock the same set
        // cannot change it during the draw.
        synchronized (dataPoints) {
            if (dataPoints.isEmpty()) {
                return;
            }
            final TimeSpan playHead = new TimeSpan(dataCollector.getPlayHeadInNanos());
            final Iterator<DiagnosticDataPoint> iterator = findStartingIterator(dataPoints, playHead);
            DiagnosticDataPoint dataPoint = iterator.next();
            // X positions are measured from the first point's timestamp, as in the bandwidth graph.
            final long startTime = dataPoint.getTimeStamp().getTotalMilliseconds();
            // This holds the previous buffer-ahead point, so that each new point is joined to it
            // by a line. It starts as null because the first point has no predecessor.
            PointF lastBufferAhead = null;
            while (iterator.hasNext()) {
                // Non-video points are skipped for plotting, but the iterator still advances past
                // them.
                if (dataPoint.getStreamType() == StreamType.VIDEO) {
                    final float x = getXLocationFromTimeStamp(dataPoint.getTimeStamp(), startTime);
                    lastBufferAhead = drawLineSegment(canvas, createPoint(x, dataPoint.getTimeToBufferInNanos()),
                            lastBufferAhead, mBufferAheadLine, mBufferAheadPoint);
                    // A null previous point and a null line paint make the play-head gap a series
                    // of dots with no connecting line.
                    drawLineSegment(canvas, createPoint(x, dataPoint.getTimeFromBufferInNanos()), null, null,
                            mPlayHeadGapPoint);
                }
                dataPoint = iterator.next();
            }
        }
    }

    @Nonnull
    private PointF createPoint(final float x, final long nanos) {
        // Nanoseconds are turned into seconds and capped at the axis maximum. For example,
        // 30,000,000,000 ns gives 30 s, which is half of 60, so the point is drawn half the band
        // height above the origin. A value of 90 s is capped to 60 and drawn at the top of the
        // band.
        final float seconds = Math.min(MAX_BUFFER_SECONDS, nanos / (float) TimeUnit.SECONDS.toNanos(1));
        return new PointF(x, mOrigin.y - (seconds / MAX_BUFFER_SECONDS) * mLineGraphHeight);
    }
}
