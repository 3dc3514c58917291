/*
 * Shows a rounded-corner image whose corner radius, default drawable, tint and alpha come from XML
 * attributes. The shorter constructors chain into the four-argument one with null attrs and zero
 * style values, and that constructor does all the setup.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.util.AttributeSet

import androidx.core.graphics.drawable.DrawableCompat

import tv.belsario.R
import tv.belsario.repackaged.RoundedCornerImageView

class HeroImageView : RoundedCornerImageView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs) {
        // Set default corner radius value
        val defaultRadius = 12 * resources.displayMetrics.density
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.VZBHeroImageView, defStyleAttr, defStyleRes)
        try {
            val cornerRadius = typedArray.getDimension(R.styleable.VZBHeroImageView_vzb_cornerRadius, defaultRadius)
            // Set the parsed or default corner radius
            setCornerRadius(cornerRadius)

            val defaultImageId = typedArray.getResourceId(R.styleable.VZBHeroImageView_vzb_defaultImageDrawable, -1)
            if (defaultImageId != -1) {
                // Mutating the wrapped drawable lets tint and alpha change without altering other
                // users of the same resource.
                val wrapped = DrawableCompat.wrap(resources.getDrawable(defaultImageId)).mutate()
                val tint = typedArray.getColor(R.styleable.VZBHeroImageView_vzb_defaultImageDrawableTint, -1)
                // hasValue is checked because -1 is itself a valid color (opaque white), so the
                // default cannot signal absence.
                if (typedArray.hasValue(R.styleable.VZBHeroImageView_vzb_defaultImageDrawableTint)) {
                    DrawableCompat.setTint(wrapped, tint)
                }
                val alpha = typedArray.getFloat(R.styleable.VZBHeroImageView_vzb_defaultImageDrawableAlpha, -1f)
                if (alpha != -1f) {
                    // Alpha is a 0..1 fraction scaled to 0..255, so 0.5 gives 127.
                    wrapped.alpha = (alpha * 255f).toInt()
                }
                setImageDrawable(wrapped)
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if a lookup throws.
            typedArray.recycle()
        }
    }
}
