/*
 * An image view that draws the bandwidth and buffer graphs into an offscreen bitmap, which is set
 * as its background, and redraws them each time the diagnostic collector reports new data. init
 * must run before diagnosticDataUpdated, because init creates mCanvas, which that method locks on
 * and draws into. init also builds the list of plotters, which drawLoop walks in order on each
 * update. The image itself is made fully transparent, so only the background bitmap with the
 * graphs shows.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/*
 * package private
 */
class GraphSurfaceView extends ImageView implements DiagnosticUpdateListener {

    /**
     * Plotters that drawLoop draws in list order; the list stays empty until init adds the
     * bandwidth and buffer plotters.
     */
    private final List<GraphPlotter> mGraphList = Lists.newArrayList();
    private final DebugGraphViewConfig mDebugGraphViewConfig;

    /**
     * Canvas backed by the background bitmap; it is null until init and is also the lock that
     * serializes redraws.
     */
    private Canvas mCanvas;
    private final BandwidthGraphPlotter mBandwidthPlotter;
    private final BufferGraphPlotter mBufferPlotter;

    /**
     * Each collaborator is checked with checkNotNull, which throws a NullPointerException naming
     * the argument.
     */
    GraphSurfaceView(@Nonnull Context context, @Nonnull BandwidthGraphPlotter bandwidthPlotter,
            @Nonnull BufferGraphPlotter bufferPlotter, @Nonnull DebugGraphViewConfig debugGraphViewConfig)
    {
        super(context);

        mBandwidthPlotter = Preconditions.checkNotNull(bandwidthPlotter, "bandwidthPlotter");
        mBufferPlotter = Preconditions.checkNotNull(bufferPlotter, "bufferPlotter");
        mDebugGraphViewConfig = Preconditions.checkNotNull(debugGraphViewConfig, "debugGraphViewConfig");
    }

    /**
     * Uses new plotters and the shared config instance.
     */
    public GraphSurfaceView(Context context) {
        this(context, new BandwidthGraphPlotter(), new BufferGraphPlotter(), DebugGraphViewConfig.INSTANCE);
    }

    /**
     * Initialize the source and target rectangles.
     */
    public void init(int width, int height, boolean isCompactView) {
        // Make the image fully transparent.
        setImageAlpha(0);

        // Offsets are fractions of the view size; for example, width 1000 with offset 0.1 gives
        // startX 100.
        float startX = width * (isCompactView ?
                mDebugGraphViewConfig.getCompactViewStartXOffset() : mDebugGraphViewConfig.getRegularViewStartXOffset());
        float startY = height * (isCompactView ?
                mDebugGraphViewConfig.getCompactViewStartYOffset() : mDebugGraphViewConfig.getRegularViewStartYOffset());

        float bandwidthGraphHeight = height * (isCompactView ?
                mDebugGraphViewConfig.getCompactBandwidthGraphHeightFactor() : mDebugGraphViewConfig.getRegularBandwidthGraphHeightFactor());
        float bufferGraphHeight = height * (isCompactView ?
                mDebugGraphViewConfig.getCompactBufferGraphHeightFactor() : mDebugGraphViewConfig.getRegularBufferGraphHeightFactor());
        float graphWidth = isCompactView ? width * mDebugGraphViewConfig.getCompactViewGraphWidthFactor() : width;

        // Canvas y grows downward, so each end point lies above its start point and the buffer
        // graph stacks directly above the bandwidth graph; with startY 900 and bandwidth height
        // 200, bandwidth spans 900 to 700 and buffer starts at 700.
        mBandwidthPlotter.init(new PointF(startX, startY), new PointF(startX + graphWidth, startY - bandwidthGraphHeight), isCompactView);
        mBufferPlotter.init(new PointF(startX, startY - bandwidthGraphHeight), new PointF(startX + graphWidth, startY - bandwidthGraphHeight - bufferGraphHeight), isCompactView);
        mGraphList.add(mBandwidthPlotter);
        mGraphList.add(mBufferPlotter);

        // ARGB_8888 keeps an alpha channel so cleared areas stay transparent, and DENSITY_NONE
        // stops the bitmap from being scaled for screen density.
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.setDensity(Bitmap.DENSITY_NONE);
        mCanvas = new Canvas(image);
        this.setBackground(new BitmapDrawable(getResources(), image));
    }

    @Override
    public void diagnosticDataUpdated(@Nonnull DiagnosticDataCollector dataCollector) {
        Preconditions.checkNotNull(dataCollector, "collector");
        // The draw and invalidate run under the canvas lock, so concurrent updates cannot
        // interleave drawing; invalidate then makes the view repaint with the new bitmap.
        synchronized (mCanvas) {
            drawLoop(mCanvas, dataCollector);
            invalidate();
        }
    }

    /**
     * Function to update the bandwidth graph for the given scale.
     * @param scale the {@link DiagnosticsController.BandwidthScale} of the bandwidth axis.
     */
    public void setAxisScaleForBandWidth(DiagnosticsController.BandwidthScale scale) {
        mBandwidthPlotter.setAxisScale(scale);
    }

    private void drawLoop(Canvas canvas, DiagnosticDataCollector dataCollector) {
        // CLEAR mode resets every pixel to transparent, so the previous frame's lines do not
        // remain under the new ones.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (GraphPlotter plotter: mGraphList) {
            plotter.draw(canvas, dataCollector);
        }
    }
}
