package com.amazon.avod.playback.smoothstream.diagnostics

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView

/**
 * Handles rendering of [QualityScorePlotter]
 */
class QualityScoreView @JvmOverloads constructor(context: Context,
                                                 private val qualityScorePlotter: QualityScorePlotter = QualityScorePlotter()
) : ImageView(context), DiagnosticUpdateListener {
    private lateinit var mCanvas: Canvas

    fun init(screenWidth: Int, screenHeight: Int) {
        // Hides only the ImageView's own image; the graph is shown through the background bitmap.
        imageAlpha = 0
        //Where plotters plot from now onwards
        val lowerLeftY = QUALITY_SCORE_GRAPH_Y_ORIGIN_FACTOR * screenHeight
        val upperRightX = screenWidth - QUALITY_SCORE_GRAPH_RIGHT_MARGIN

        //Bottom Left
        val lowerLeftX = upperRightX - QUALITY_SCORE_GRAPH_WIDTH_RATIO * screenWidth
        val lowerLeft = PointF(lowerLeftX, lowerLeftY)

        //Top Right
        val upperRightY = lowerLeftY - QUALITY_SCORE_GRAPH_HEIGHT_RATIO * screenHeight
        val upperRight = PointF(upperRightX, upperRightY)


        qualityScorePlotter.init(lowerLeft, upperRight, false)


        // Screen-sized because the plotter draws in screen coordinates.
        val bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888)
        // DENSITY_NONE stops the drawable from scaling the bitmap by display density, keeping
        // those coordinates 1:1.
        bitmap.density = Bitmap.DENSITY_NONE
        mCanvas = Canvas(bitmap)
        background = BitmapDrawable(resources, bitmap)
    }

    override fun diagnosticDataUpdated(diagnosticDataCollector: DiagnosticDataCollector) {
        // Needs init first, or the lateinit mCanvas throws. Locking serializes updates drawing
        // into the shared bitmap.
        synchronized(mCanvas) {
            // Draw and invalidate view (request redraw) only when data is updated
            draw(mCanvas, diagnosticDataCollector)
            invalidate()
        }
    }

    /**
     *
     * This method is used to draw content over canvas and subsequent attachment to UI view
     *
     * @param diagnosticDataCollector Diagnostics data collector handler
     */
    private fun draw(canvas: Canvas, diagnosticDataCollector: DiagnosticDataCollector) {
        //Clear canvas
        canvas.drawColor(0, PorterDuff.Mode.CLEAR)
        // The plotter paints over a fully cleared canvas, so its backdrop blends only with
        // transparency.
        qualityScorePlotter.draw(canvas, diagnosticDataCollector)
    }


    companion object {
        /**
         * Bottom Left Y Coordinate for rendering quality score graphs. Note: (0,0) coordinate is top-left corner of the screen
         */
        private const val QUALITY_SCORE_GRAPH_Y_ORIGIN_FACTOR: Float = 0.99f
        private const val QUALITY_SCORE_GRAPH_RIGHT_MARGIN: Float = 50f
        private const val QUALITY_SCORE_GRAPH_HEIGHT_RATIO: Float = 0.35f
        private const val QUALITY_SCORE_GRAPH_WIDTH_RATIO: Float = 0.35f
    }
}
