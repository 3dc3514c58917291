package com.amazon.avod.playback.smoothstream.diagnostics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.graphics.Rect;

import com.amazon.avod.media.TimeSpan;

import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Base class to generate graphs.
 * 
 * Axis layout:
 * <pre>
 * 
 *            ____
 *     ^     |    |
 *     |     |    |
 * ylength   |____|
 *    v      <---->
 *              ^
 *              |
 *          axisLength
 * </pre>
 */
public abstract class GraphPlotter {

    // Allocate 50 pixels left of the axes to display the y-axis labels.
    protected static final int NUM_LABELS = 10;
    /**
     * Subtracted from the view width both for the horizontal axis length and for the time-to-x
     * mapping, so the plot area is the width minus 50 px.
     */
    protected static final int LEFT_AXIS_MARGIN = 50;
    protected static final int RIGHT_AXIS_MARIN = 0;
    /**
     * Visible time window, 300000 ms (five minutes), spanning the plot width from mFirstXLocation
     * to the right end.
     */
    protected static final long GRAPH_SIZE_MS = 300000L;
    /**
     * Shortens the first scan in findStartingIterator to 300000 - 30000 = 270000 ms back from the
     * newest point.
     */
    protected static final long LAST_POINT_MARGIN_MS = 30000L;
    /**
     * Circle radius as a fraction of graph height, e.g. a 400 px graph gives 2.0 px.
     */
    private static final float MEDIUM_STROKE_WIDTH_RATIO = .005F;

    protected PointF mOrigin;
    protected Paint mAxisPaint = null;
    protected Paint mXAxisTextPaint = null;
    protected Paint mYAxisTextPaint = null;
    protected Paint mLightAxisPaint = null;

    protected float mFirstXLocation;
    protected float mMediumStrokeWidth;

    private int mWidth;
    private int mHeight;

    /**
     * Draws the plot on the given canvas.
     * 
     * @param canvas the canvas to draw
     * @param dataCollector the collector of the received data points.
     */
    public abstract void draw(Canvas canvas, DiagnosticDataCollector dataCollector);

    /**
     * Initialize the source and target rectangles.
     */
    public abstract void init(PointF startPoint, PointF endPoint, boolean compactView);

    /**
     * Width and height use absolute differences, so start and end may be given in either order.
     * They are taken from the raw start point before mOrigin is moved to the axes origin.
     */
    protected void initBase(PointF startPoint, PointF endPoint, int axisLength) {
        mOrigin = startPoint;
        mWidth = (int) Math.abs(mOrigin.x - endPoint.x);
        mHeight = (int) Math.abs(mOrigin.y - endPoint.y);
        mOrigin = calculateAxesOrigin(mOrigin, LEFT_AXIS_MARGIN, axisLength);
        // The 5 px gap is matched by the "- 5" in getXLocationFromTimeStamp, so plotted points
        // stay inside the axis length.
        mFirstXLocation = mOrigin.x + 5;
        mAxisPaint = new Paint();
        mAxisPaint.setColor(Color.RED);
        mAxisPaint.setStrokeWidth(2);

        mXAxisTextPaint = new Paint();
        mXAxisTextPaint.setColor(Color.RED);
        mXAxisTextPaint.setTextSize(14);
        mXAxisTextPaint.setTextAlign(Align.CENTER);

        mYAxisTextPaint = new Paint();
        mYAxisTextPaint.setColor(Color.RED);
        mYAxisTextPaint.setTextSize(14);
        mYAxisTextPaint.setTextAlign(Align.RIGHT);

        mLightAxisPaint = new Paint();
        mLightAxisPaint.setColor(Color.GRAY);
        mLightAxisPaint.setStrokeWidth(2);
        // Must follow the mHeight assignment, since getHeight() reads it.
        mMediumStrokeWidth = getHeight() * MEDIUM_STROKE_WIDTH_RATIO;
    }

    protected int getWidth() {
        return mWidth;
    }

    protected int getHeight() {
        return mHeight;
    }

    /**
     * Calculates the origin of x, y axes to be drawn.
     * 
     * @param origin the location of the graph.
     * @param leftAxisMargin the space left of the y-axis.
     * @param axisLength the length of the y-axis.
     * @return the origin of x, y to be drawn.
     */
    protected PointF calculateAxesOrigin(PointF origin, int leftAxisMargin, int axisLength) {
        // Moves right by the margin and up by axisLength, since canvas y grows downward.
        return new PointF(origin.x + leftAxisMargin, origin.y - axisLength);
    }

    /**
     * Draws the x, and y axes based on the given axis length and the text to label the y - axis.
     * 
     * @param canvas the canvas to draw the axas.
     * @param yAxisLabel the label for the y - axis.
     * @param axisLength the length of the y - axis.
     */
    protected void drawAxis(Canvas canvas, int yAxisLabel, int axisLength) {
        // Bottom line is labelled "0" and the top line yAxisLabel, joined by the vertical axis
        // between them.
        drawHorizontalAxis(canvas, mOrigin, "0", "", mAxisPaint, mYAxisTextPaint);

        canvas.drawLine(mOrigin.x, mOrigin.y, mOrigin.x, mOrigin.y - axisLength, mAxisPaint);
        drawHorizontalAxis(
                canvas,
                new PointF(mOrigin.x, mOrigin.y - axisLength),
                String.format(Locale.US, "%d", yAxisLabel),
                "",
                mAxisPaint, mYAxisTextPaint);
    }

    /**
     * Draws the horizontal axis with the given text label on both ends.
     * @param canvas the canvas to draw the axis.
     * @param origin the location to draw the axis.
     * @param leftLabel the text label on the left.
     * @param rightLabel the text label on the right.
     */
    protected void drawHorizontalAxis(Canvas canvas, PointF origin, String leftLabel, String rightLabel, Paint axisPaint, Paint textPaint) {
        Rect rect = new Rect();
        textPaint.getTextBounds(rightLabel, 0, rightLabel.length(), rect);
        // Line ends short of the right label by the label's width plus a 3 px gap. With an empty
        // label, only the 3 px gap remains.
        int axisLength = getWidth() - LEFT_AXIS_MARGIN;
        canvas.drawLine(origin.x, origin.y, origin.x + axisLength - Math.abs(rect.right - rect.left) - 3, origin.y, axisPaint);
        // Adds half the text height to the baseline so the label is vertically centred on the
        // line.
        canvas.drawText(rightLabel, origin.x + axisLength, origin.y + Math.abs(rect.top - rect.bottom) / 2.0F, textPaint);

        Rect leftRect = new Rect();
        textPaint.getTextBounds(leftLabel, 0, leftLabel.length(), leftRect);
        // Ends 3 px left of the origin when textPaint is right-aligned, as mYAxisTextPaint is.
        canvas.drawText(leftLabel, origin.x - 3, origin.y + Math.abs(leftRect.top - leftRect.bottom) / 2.0F, textPaint);
   }

    /**
     * Draws a label on the given x-axis location.
     * 
     * @param canvas the canvas to draw the text
     * @param origin, the x-axis location where the text is centered to.
     * @param text the text to be drawn below the x-axis line.
     */
    protected void drawXAxisLabel(Canvas canvas, PointF origin, String text, Paint paint) {
        Rect rect = new Rect();
        // Text height comes from mXAxisTextPaint whatever paint is passed. The tick is 3 px long
        // and the text baseline sits 7 px plus one text height below the axis.
        mXAxisTextPaint.getTextBounds(text, 0, text.length(), rect);
        canvas.drawLine(origin.x, origin.y, origin.x, origin.y + 3, paint);
        canvas.drawText(text, origin.x, origin.y + 7 + Math.abs(rect.top - rect.bottom), paint);
    }

    /**
     * Finds the starting iterator to draw the given treeSet of type {@link DataPoint} based on the specified average point .
     * 
     * @param treeSet the set of data points to be sketched.
     * @param averagePoint indicates the starting point of the graph.
     * @return the iterator.
     */
    protected <T extends DataPoint> Iterator<T> findStartingIterator(TreeSet<T> treeSet, TimeSpan averagePoint) {
        // The set must not be empty: the first next() on an empty set throws
        // NoSuchElementException.
        Iterator<T> reverseIterator = treeSet.descendingIterator();
        Iterator<T> iterator = treeSet.iterator();
        long startSearchPoint = reverseIterator.next().getTimeStamp().getTotalMilliseconds() - GRAPH_SIZE_MS + LAST_POINT_MARGIN_MS;
        int offset = treeSet.size() - 1;
        // Counts points from the end of the set that lie at or after newest - 270000 ms. The point
        // that ends this loop is consumed and not tested by the next loop.
        while (reverseIterator.hasNext() && startSearchPoint <= reverseIterator.next().getTimeStamp().getTotalMilliseconds()) {
            offset--;
        }
        // Continues back over points at or after averagePoint, stopping at the first earlier one.
        while (reverseIterator.hasNext() && averagePoint.getTotalMilliseconds() <= reverseIterator.next().getTimeStamp().getTotalMilliseconds()) {
            offset--;
        }
        // Skipping offset - 1 elements makes next() return the element at index offset - 1. If
        // offset is 1 or less, nothing is skipped.
        for (int count = 0; count < offset - 1; count++) {
            iterator.next();
        }
        return iterator;
    }

    /**
     * Draws a circle at the given point and a line from the last point to it.
     * 
     * @param canvas the canvas to draw the axis.
     * @param point {@link PointF}
     * @param lastPoint the last PointF with the same time. Null indicates the lastPoint with the same time is not drawn before.
     * @param linePaint The paint to draw the line
     * @param circlePaint The paint to draw the circle.
     * @return point.
     */
    protected PointF drawLineSegment(Canvas canvas, PointF point, PointF lastPoint, Paint linePaint, Paint circlePaint) {
        // Either paint may be null to skip that part. A null lastPoint marks the first point of a
        // series, which gets no line.
        if (circlePaint != null) {
            canvas.drawCircle(point.x, point.y, mMediumStrokeWidth, circlePaint);
        }

        if (linePaint != null && lastPoint != null) {
            canvas.drawLine(lastPoint.x, lastPoint.y, point.x, point.y, linePaint);
        }
        // Returned so the caller can pass it as lastPoint for the next segment.
        return point;
    }

    /**
     * Calculates the x-location corresponding to a particular time in timestamp.
     * @param rightMost indicates the right most spot corresponding to the last point in the graph.
     * @param time the time for which x-location is calculated.
     * @return the x-location corresponding to the given timestamp.
     */
    protected float getXLocationFromTimeStamp(TimeSpan rightMost, long time) {
        // A time equal to rightMost maps to mFirstXLocation, and older times move right. For
        // example, rightMost 600000, time 450000 and width 1050 give ratio 0.5 and x =
        // mFirstXLocation + 497.5. Times older than the window fall past the axis end.
        float ratio = ((float) (rightMost.getTotalMilliseconds() - time)) / GRAPH_SIZE_MS;
        return mFirstXLocation + (getWidth() - LEFT_AXIS_MARGIN - 5) * ratio;
    }
}
