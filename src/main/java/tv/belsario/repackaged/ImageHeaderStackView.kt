/*
 * A vertical LinearLayoutCompat that creates both children in code: heroImageView and
 * headerStackView, each as wide as the parent and as tall as its content. Callers fill the
 * children through the public properties.
 */
package tv.belsario.repackaged

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat
import tv.belsario.ui.presentations.views.HeaderStackView
import tv.belsario.ui.presentations.views.HeroImageView

/**
 * A card's header with an image: a hero image above a title/subtitle header stack. Both children
 * take their look from the theme the view is created in.
 */
class ImageHeaderStackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    val heroImageView: HeroImageView = HeroImageView(context)
    val headerStackView: HeaderStackView = HeaderStackView(context)

    /**
     * The order of the addView calls sets the on-screen order: in a vertical layout the first
     * child added sits at the top.
     */
    init {
        orientation = VERTICAL
        addView(heroImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(headerStackView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
