// Stand-in for the Sye live-player core (a native low-latency player library that is not available
// here). Plain: no native code is loaded; values are defaults and calls do nothing.
package captions

import android.graphics.Typeface
import android.text.TextPaint

/** The typefaces of the CEA-708 caption font styles. */
object DtvccFontSettings {
    val defaultFont: Typeface = Typeface.DEFAULT
    val monospacedSerifsFont: Typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL)
    val proportionalSerifsFont: Typeface = Typeface.SERIF
    val monospacedFont: Typeface = Typeface.MONOSPACE
    val proportionalFont: Typeface = Typeface.SANS_SERIF
    val casualFont: Typeface = Typeface.DEFAULT
    val cursiveFont: Typeface = Typeface.DEFAULT
    val smallCapsFont: Typeface = Typeface.DEFAULT
    val customFont: Typeface = Typeface.DEFAULT
}

/** Measures caption fonts. */
object FontMeasurer {
    /**
     * Width of a wide glyph in the given font relative to the paint's text size, e.g. 0.6 when an
     * "M" is 0.6 times as wide as the text is tall.
     */
    fun measureRatio(paint: TextPaint, font: Typeface): Float {
        val measuring = TextPaint(paint).apply { typeface = font }
        return if (measuring.textSize == 0f) 0f else measuring.measureText("M") / measuring.textSize
    }
}
