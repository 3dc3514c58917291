/*
 * Row view for one track. On creation it adds an icon view and then a title view, each built on a
 * theme wrapper whose style is resolved from its own attribute. It also reads the selected and
 * unselected text colours from attributes, defaulting to colour resources. bind sets the title and
 * either shows the icon with the selected colour or hides the icon and uses the unselected colour.
 */
package tv.belsario.repackaged

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import tv.belsario.R
import tv.belsario.ui.presentations.views.SpacedLinearLayout
import tv.belsario.ui.presentations.views.BelsarioImageView
import tv.belsario.ui.presentations.views.BelsarioTextView

class TrackSelectionListItemView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = R.attr.vzb_trackSelectionListItemViewStyle
) : SpacedLinearLayout(context, attrs, defStyle) {

  private var selectionIconView: BelsarioImageView? = null
  private var trackTitleView: BelsarioTextView? = null

  /**
   * These resource defaults are declared before init so they exist when createTitleView runs. That
   * method may then replace both with themed attribute values.
   */
  private var selectedTextColor = ContextCompat.getColor(context, R.color.vzb_track_selected)
  private var unselectedTextColor = ContextCompat.getColor(context, R.color.vzb_track_unselected)

  init {
    gravity = Gravity.CENTER_VERTICAL
    // The icon is added before the title, so it comes first in the row.
    initViews(attrs, defStyle)
  }

  private fun createIconView(attributeSet: AttributeSet?, defStyle: Int) {
    val styleId = AttributeResolver.getStyledResourceId(
      R.styleable.VZBTrackSelectionListItemView_vzb_selectionIconViewStyle,
      context,
      attributeSet,
      R.styleable.VZBTrackSelectionListItemView,
      defStyle
    )

    // With a defStyleAttr of 0, the child's look comes from the theme wrapper and the shared
    // attribute set.
    selectionIconView = BelsarioImageView(
      ContextThemeWrapper(context, styleId), attributeSet, 0
    )

    addView(selectionIconView)
  }

  private fun createTitleView(attributeSet: AttributeSet?, defStyle: Int) {
    val styleId = AttributeResolver.getStyledResourceId(
      R.styleable.VZBTrackSelectionListItemView_vzb_optionsTextViewStyle,
      context,
      attributeSet,
      R.styleable.VZBTrackSelectionListItemView,
      defStyle,
    )

    trackTitleView = BelsarioTextView(
      ContextThemeWrapper(context, styleId), attributeSet, 0
    )

    context.theme.obtainStyledAttributes(
      attributeSet,
      R.styleable.VZBTrackSelectionListItemView, defStyle, 0
    ).let { typedArray ->
      selectedTextColor = typedArray.getColor(
        R.styleable.VZBTrackSelectionListItemView_vzb_optionsSelectedTextColor,
        selectedTextColor
      )
      unselectedTextColor = typedArray.getColor(
        R.styleable.VZBTrackSelectionListItemView_vzb_optionsUnselectedTextColor,
        unselectedTextColor
      )
      // Recycled only after both colours are read. The TypedArray must not be touched afterwards.
      typedArray.recycle()
    }

    val params = LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    )
    params.gravity = Gravity.CENTER_VERTICAL
    addView(trackTitleView, params)
  }

  private fun initViews(attributeSet: AttributeSet?, defStyle: Int) {
    createIconView(attributeSet, defStyle)
    createTitleView(attributeSet, defStyle)
  }

  fun bind(title: String, isSelected: Boolean) {
    trackTitleView?.let {
      it.text = title
      if (isSelected) {
        it.setTextColor(selectedTextColor)
      } else {
        it.setTextColor(unselectedTextColor)
      }
    }

    selectionIconView?.let {
      if (isSelected) {
        it.visibility = View.VISIBLE
      } else {
        // INVISIBLE keeps the icon's space, so titles line up in selected and unselected rows.
        it.visibility = View.INVISIBLE
      }
    }
  }
}
