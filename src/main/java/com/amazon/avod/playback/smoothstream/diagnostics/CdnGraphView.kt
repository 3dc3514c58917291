package com.amazon.avod.playback.smoothstream.diagnostics

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.google.common.annotations.VisibleForTesting
import com.google.common.base.Preconditions

/**
 * Draws graphics representing a CDN. I.e. attach this to your relative layout and use
 * the [.diagnosticDataUpdated] callback to update the reported diagnostics data.
 */
class CdnGraphView : ImageView, DiagnosticUpdateListener {
    private val mCdnPlotter: CdnGraphPlotter
    /**
     * Set only by init; diagnosticDataUpdated before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCanvas: Canvas

    @VisibleForTesting
    constructor(context: Context, mCdnPlotter: CdnGraphPlotter) : super(context) {
        this.mCdnPlotter = mCdnPlotter
    }

    /** Default constructor.  */
    constructor(context: Context) : this(context, CdnGraphPlotter())

    /**
     * Must run before the first diagnosticDataUpdated. Calling it again replaces the bitmap,
     * canvas and background.
     */
    fun init(screenWidth: Int, screenHeight: Int) {
        // Make sure that we appear invisible until we actually draw to ourselves
        setImageAlpha(0)

        // Dimensions
        val plotOriginY = screenHeight * CDN_PLOT_Y_ORIGIN_FACTOR
        // With a 1920x1080 screen: origin y = 540 and right edge x = 1870. The plot spans x 1198
        // to 1870 and y 162 to 540, so it sits right of centre and above the vertical middle.
        val plotPlateOriginX = screenWidth - CDN_PLOT_RIGHT_MARGIN
            mCdnPlotter.init(
            PointF(
                plotPlateOriginX - screenWidth * CDN_PLOT_WIDTH_RATIO,
                plotOriginY
            ),
            PointF(
                plotPlateOriginX,
                plotOriginY - screenHeight * CDN_PLOT_HEIGHT_RATIO
            ),
            false /* drawDebugInfo */
        )

        // Create background
        val bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888)

        // Set density to zero, to avoid the OS from upscaling the bitmap.
        bitmap.density = Bitmap.DENSITY_NONE

        // Create canvas for drawing
        mCanvas = Canvas(bitmap)

        // Attach canvas to background
        background = BitmapDrawable(resources, bitmap)
    }

    override fun diagnosticDataUpdated(collector: DiagnosticDataCollector) {
        Preconditions.checkNotNull(collector, "collector")
        // Serialises draws onto the shared canvas when updates come from more than one thread.
        synchronized(mCanvas) {
            draw(mCanvas, collector)
            invalidate()
        }
    }

    private fun draw(canvas: Canvas, collector: DiagnosticDataCollector) {
        // Clear previous drawings
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // Draw CDN data
        mCdnPlotter.draw(canvas, collector)
    }

    companion object {
        private const val CDN_PLOT_Y_ORIGIN_FACTOR =
            0.5f // Measured from top edge of screen height relative to screen height.
        private const val CDN_PLOT_RIGHT_MARGIN =
            50f // Distance from right edge of the screen in pixels.
        private const val CDN_PLOT_WIDTH_RATIO = 0.35f
        private const val CDN_PLOT_HEIGHT_RATIO = 0.35f
    }
}
