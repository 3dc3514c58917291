/*
 * A vertical layout that builds its two children in code, an image header stack above a device
 * list, each filling the width and wrapping its height. Each child gets the style id resolved for
 * its attribute in the VZBSmartHandoffView styleable, applied through a ContextThemeWrapper, so it
 * is themed by its context and not by attrs. The device list is set to compact mode, with no phone
 * option and a limit of 2.5 visible rows.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.LinearLayoutCompat
import tv.belsario.R
import tv.belsario.repackaged.AttributeResolver
import tv.belsario.repackaged.ImageHeaderStackView

class SmartHandoffView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = R.attr.vzb_smartHandoffViewStyle,
    @StyleRes defStyleRes: Int = 0
) : SpacedLinearLayout(context, attrs, defStyleAttr) {

    val imageHeaderStackView: ImageHeaderStackView
    val deviceListView: DeviceListView

    init {
        orientation = VERTICAL

        // The same attrs and defStyleAttr are used to resolve both children's styles.
        val headerStackStyleId = AttributeResolver.getStyledResourceId(
            R.styleable.VZBSmartHandoffView_vzb_imageHeaderStackViewStyle,
            context, attrs, R.styleable.VZBSmartHandoffView, defStyleAttr
        )
        val headerContext = ContextThemeWrapper(context, headerStackStyleId)
        // Passing null attrs and 0 as defStyleAttr leaves the wrapped context's theme as the only
        // source of the child's style.
        imageHeaderStackView = ImageHeaderStackView(headerContext, null, 0)
        addView(imageHeaderStackView, LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
            LinearLayoutCompat.LayoutParams.WRAP_CONTENT
        ))

        val deviceListStyleId = AttributeResolver.getStyledResourceId(
            R.styleable.VZBSmartHandoffView_vzb_deviceListViewStyle,
            context, attrs, R.styleable.VZBSmartHandoffView, defStyleAttr
        )
        val deviceListContext = ContextThemeWrapper(context, deviceListStyleId)
        deviceListView = DeviceListView(deviceListContext, null, 0)
        // These settings are applied after construction, so they are not affected by the style
        // resolved above.
        deviceListView.setShowPhoneAsOption(false)
        deviceListView.setMaxNumberOfVisibleRow(2.5f)
        deviceListView.setCompactMode(true)
        addView(deviceListView, LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
            LinearLayoutCompat.LayoutParams.WRAP_CONTENT
        ))
    }
}
