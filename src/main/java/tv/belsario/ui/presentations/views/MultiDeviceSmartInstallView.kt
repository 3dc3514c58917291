package tv.belsario.ui.presentations.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.LinearLayoutCompat
import tv.belsario.R
import tv.belsario.repackaged.AttributeResolver

/**
 * Renders "Multiple Devices - Smart Install" view on the landscape
 * layout which shows a "header" at the top, followed by a list of
 * selectable devices.
 */
class MultiDeviceSmartInstallView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.vzb_multiDeviceSmartInstallViewStyle) :
    SpacedLinearLayout(context, attrs, defStyleAttr) {

    /**
     * Header point view
     */
    var headerStackView: HeaderStackView? = null

    /**
     * List of devices to select from
     */
    var deviceListView: DeviceListView? = null

    /**
     * The header is added first so it sits above the device list.
     */
    init {

        // Style this as a vertical linear layout
        orientation = VERTICAL

        // Init header and device list
        initHeaderStackView(attrs, defStyleAttr)
        initDeviceListView(attrs, defStyleAttr)
    }

    private fun initDeviceListView(attrs: AttributeSet?, defStyleAttr: Int) {
        // This resolves the child style from the attrs or theme. The child is built with null
        // attrs and a 0 style, so only this wrapped theme styles it.
        val deviceListViewStyleResId = AttributeResolver.getStyledResourceId(
            R.styleable.VZBMultiDeviceSmartInstallView_vzb_deviceListViewStyle,
            context, attrs,
            R.styleable.VZBMultiDeviceSmartInstallView, defStyleAttr
        )

        // Note: Style needs a context wrapper .. when not wrapped,
        // none of the style attrs are respected
        deviceListView = DeviceListView(ContextThemeWrapper(context, deviceListViewStyleResId), null, 0)
        // The phone itself is not offered as a target in this list.
        deviceListView?.setShowPhoneAsOption(false)

        // Set this larger value to show only 6 devices and make a partial 7th device
        // to indicate that the list can be scrolled down
        deviceListView?.setMaxNumberOfVisibleRow(6.5f)

        // Stops parents from scrolling while the list is being manually panned
        deviceListView?.setDisallowParentIntercept(true)

        // Full width, with a height that wraps its rows up to the visible-row limit set above.
        addView(deviceListView, LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT))
    }

    private fun initHeaderStackView(attrs: AttributeSet?, defStyleAttr: Int) {
        // Same resolution as the device list. The header gets its style only from the wrapped
        // theme.
        val heroStackViewStyleResId = AttributeResolver.getStyledResourceId(
            R.styleable.VZBMultiDeviceSmartInstallView_vzb_headerStackViewStyle,
            context, attrs,
            R.styleable.VZBMultiDeviceSmartInstallView, defStyleAttr
        )

        // Note: Style needs a context wrapper .. when not wrapped,
        // none of the style attrs are respected
        headerStackView = HeaderStackView(ContextThemeWrapper(context, heroStackViewStyleResId), null, 0)
        headerStackView?.setLayoutOption(1)

        // The header is full width, with height fitted to its content.
        addView(headerStackView, LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT))
    }

}
