/*
 * A status card that shows a device's smart handoff progress, with a status line, a loading
 * indicator, a disconnect button and, when a deeplink completes, an optional video title and
 * preview image. The constructor inflates the layout, looks up the child views and reads the style
 * attribute that picks which of two loading indicators is used. Callers then drive it through
 * setDeviceState, which picks the label strings for the state and toggles the indicator and
 * preview. When a preview URL is present, setImageUrl loads the bitmap and then, through post,
 * sizes the image container to the bitmap's aspect ratio.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import tv.belsario.R
import tv.belsario.repackaged.DeviceController.DeviceState
import tv.belsario.repackaged.DeviceInstance
import tv.belsario.repackaged.DeviceManager
import tv.belsario.repackaged.ScreenDeviceInstance
import tv.belsario.repackaged.UiConfigManager
import tv.belsario.repackaged.VideoInfoProvider
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.Logger
import tv.belsario.utils.BelsarioError

class SmartHandoffDeviceStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = R.attr.vzb_smartHandoffDeviceStatusViewStyle
) : FrameLayout(context, attrs, defStyleAttr) {

    private var deviceInfoView: DeviceInfoView? = null
    private var statusText: BelsarioTextView? = null
    private var titleText: BelsarioTextView? = null
    private var spinnerIcon: BelsarioAnimatedIconView? = null
    private var progressSpinner: BelsarioProgressSpinner? = null
    private var disconnectButton: BelsarioButton? = null
    /**
     * MODE_ICON (0), the default, uses the animated icon; any other value uses the indeterminate
     * progress spinner. It is set only by applyStyleAttributes and only read by
     * showLoadingIndicator.
     */
    private var progressMode = 0

    // Video preview fields
    private var imageContainer: FrameLayout? = null
    private var heroImage: HeroImageView? = null
    private var imageSpinner: BelsarioProgressSpinner? = null

    /**
     * The fields above are declared before this block, so their null initializers run first and
     * initView's assignments are not overwritten afterwards.
     */
    init {
        initView(context, attrs, defStyleAttr, 0)
    }

    /**
     * The visibility checks make repeated calls cheap, and stopAnimation runs only when the icon
     * was not already GONE.
     */
    private fun hideSpinners() {
        if (spinnerIcon?.visibility != View.GONE) {
            spinnerIcon?.visibility = View.GONE
            spinnerIcon?.stopAnimation()
        }
        if (progressSpinner?.visibility != View.GONE) {
            progressSpinner?.visibility = View.GONE
        }
    }

    /**
     * Exactly one indicator is shown, chosen by progressMode, and the other is forced GONE. The
     * animation or indeterminate mode starts only on the change to VISIBLE, so repeated state
     * updates don't restart it.
     */
    private fun showLoadingIndicator() {
        if (progressMode == MODE_ICON) {
            progressSpinner?.visibility = View.GONE
            if (spinnerIcon?.visibility != View.VISIBLE) {
                spinnerIcon?.visibility = View.VISIBLE
                spinnerIcon?.startAnimation()
            }
        } else {
            spinnerIcon?.visibility = View.GONE
            if (progressSpinner?.visibility != View.VISIBLE) {
                progressSpinner?.visibility = View.VISIBLE
                progressSpinner?.setIndeterminate(true)
            }
        }
    }

    private fun applyStyleAttributes(
        context: Context, attrs: AttributeSet?,
        @AttrRes defStyleAttr: Int, @StyleRes defStyleRes: Int
    ) {
        val theme = context.theme
        // Values come from the XML attrs first, then from the theme attribute defStyleAttr, then
        // from the style defStyleRes.
        val a = theme.obtainStyledAttributes(attrs, R.styleable.VZBSmartHandoffDeviceStatusView, defStyleAttr, defStyleRes)
        // Iterating by getIndex visits only the attributes that actually resolved a value, so
        // unset ones keep the field defaults.
        for (index in 0 until a.indexCount) {
            val attr = a.getIndex(index)
            if (R.styleable.VZBSmartHandoffDeviceStatusView_vzb_statusLabelStyle == attr) {
                val textAppearanceId = a.getResourceId(attr, -1)
                if (-1 != textAppearanceId) {
                    theme.obtainStyledAttributes(textAppearanceId, R.styleable.TextAppearance)
                }
            } else if (R.styleable.VZBSmartHandoffDeviceStatusView_vzb_statusProgressStyle == attr) {
                progressMode = a.getInt(attr, MODE_ICON)
            }
        }
        // The TypedArray must be recycled once its values have been read.
        a.recycle()
    }

    private fun initView(
        context: Context, attrs: AttributeSet?,
        @AttrRes defStyleAttr: Int, @StyleRes defStyleRes: Int
    ) {
        // Passing this as the root attaches the inflated children directly to this FrameLayout.
        LayoutInflater.from(getContext())
            .inflate(R.layout.vzb_view_smart_handoff_device_status, this)
        // The as casts throw at construction if the layout lacks one of these ids or uses another
        // view type. The plain generic findViewById calls below instead leave the field null.
        statusText = findViewById<View>(R.id.devicestatus_connection_status) as BelsarioTextView
        titleText = findViewById<View>(R.id.devicestatus_video_title) as BelsarioTextView
        deviceInfoView = findViewById<View>(R.id.devicestatus_device_info) as DeviceInfoView
        spinnerIcon = findViewById(R.id.devicestatus_spinner)
        progressSpinner = findViewById(R.id.devicestatus_progress_spinner)
        disconnectButton = findViewById<View>(R.id.devicestatus_disconnect_button) as BelsarioButton

        imageContainer = findViewById<View>(R.id.devicestatus_image_container) as FrameLayout
        heroImage = findViewById(R.id.devicestatus_image_view)
        imageSpinner = findViewById<View>(R.id.devicestatus_image_spinner) as BelsarioProgressSpinner

        // This label only lasts until setDeviceState sets the button text from the UiConfigManager
        // strings.
        disconnectButton?.setText("Disconnect")

        // Reading the attributes after inflation is harmless, because progressMode is only used
        // later, when setDeviceState shows an indicator.
        applyStyleAttributes(context, attrs, defStyleAttr, defStyleRes)

        // Sample text for the layout editor preview.
        if (isInEditMode) {
            statusText?.setText("Connected To")
            disconnectButton?.setText("Disconnect")
        }
    }

    /**
     * Fits the image container to the bitmap's shape inside this view's current size, so it gives
     * a useful result only once the view has been laid out. For example, in a 1080x1920 view at
     * density 3, the margin is 48 and the available width is 984. A 1280x720 bitmap then gets
     * 984x553, below the cap of 864. A 720x1280 bitmap would need height 1749, so it is capped to
     * 864 and its width becomes 864 / 1.7778 = 486.
     */
    fun updateImageContainerConstraints(bitmap: Bitmap) {
        val container = imageContainer ?: return
        val viewWidth = width
        val viewHeight = height
        // Margin kept on each side of the image container
        val marginPx = (MARGIN_DP * resources.displayMetrics.density).toInt()
        val availableWidth = viewWidth - 2 * marginPx

        val aspectRatio = bitmap.height.toFloat() / bitmap.width
        var containerWidth = availableWidth
        var containerHeight = (containerWidth * aspectRatio).toInt()

        Logger.d(
            TAG,
            "updateImageContainerConstraints: bitmap=${bitmap.width}x${bitmap.height}" +
            " aspectRatio=$aspectRatio" +
            " viewWidth=$viewWidth viewHeight=$viewHeight marginPx=$marginPx" +
            " initial containerSize=${containerWidth}x$containerHeight"
        )

        // Cap the container height to a share of the view height, keeping the aspect ratio
        if (viewHeight > 0) {
            val maxHeight = (viewHeight * MAX_HEIGHT_RATIO).toInt()
            if (containerHeight > maxHeight) {
                Logger.d(
                    TAG,
                    "updateImageContainerConstraints: capping height from $containerHeight" +
                    " to $maxHeight (viewHeight=$viewHeight)"
                )
                containerHeight = maxHeight
                // Dividing by the ratio keeps the shape. toInt truncates, so the width can come
                // out a pixel short.
                containerWidth = (containerHeight / aspectRatio).toInt()
            }
        }

        val lp = container.layoutParams
        lp.width = containerWidth
        lp.height = containerHeight
        container.layoutParams = lp
        container.requestLayout()

        Logger.d(
            TAG,
            "updateImageContainerConstraints: final containerSize=${containerWidth}x$containerHeight"
        )
    }

    /**
     * Each branch only picks the strings and the indicator. Text is applied after the when, and
     * the preview is shown or hidden after that. The defaults are the connecting text and the
     * cancel label, so branches that set no button label keep the cancel label.
     */
    fun setDeviceState(
        deviceState: DeviceState,
        deviceInstance: DeviceInstance?
    ) {
        Logger.d(TAG, "Setting device state: $deviceState")

        val smartHandoffStringProvider = UiConfigManager.getInstance()
        var statusTextString = smartHandoffStringProvider.cardDeviceStatusConnectingText
        var disconnectButtonString = smartHandoffStringProvider.cardDeviceStatusCancelButtonText
        var imageUrl: String? = null

        // With no device passed in, the current device from DeviceManager is used. The safe cast
        // below gives null for anything other than a ScreenDeviceInstance, which turns off the
        // video info, image and title lookups.
        val connectedDevice = deviceInstance ?: DeviceManager.getInstance().getCurrentDevice()
        val connectedRCDevice = connectedDevice as? ScreenDeviceInstance

        when (deviceState) {
            DeviceState.DISCONNECTED,
            DeviceState.PHONE_CONNECTED -> {
                statusTextString = smartHandoffStringProvider.cardDeviceStatusNotConnectedText
                hideSpinners()
            }
            DeviceState.SCREEN_SELECTED -> {
                statusTextString = smartHandoffStringProvider.cardDeviceStatusSelectedText
                showLoadingIndicator()
            }
            DeviceState.SCREEN_POWER_ON_STARTED -> {
                statusTextString = smartHandoffStringProvider.cardDeviceStatusPoweringOnText
                showLoadingIndicator()
            }
            DeviceState.SCREEN_PAIRING_STARTED -> {
                statusTextString = smartHandoffStringProvider.cardDeviceStatusPairingText
                showLoadingIndicator()
            }
            DeviceState.SCREEN_INSTALL_STARTED -> {
                statusTextString = smartHandoffStringProvider.cardDeviceStatusInstallingText
                showLoadingIndicator()
            }
            DeviceState.SCREEN_APP_LAUNCH_STARTED -> {
                statusTextString = smartHandoffStringProvider.cardLDeviceStatusLaunchingText
                // The generic launching text is replaced by the VideoInfoProvider text only when
                // the screen device reports video info.
                if (connectedRCDevice != null) {
                    if (connectedRCDevice.hasVideoInfo()) {
                        val videoInfo =
                            VideoInfoProvider.getInstance().getLaunchingStatusText()
                        statusTextString = videoInfo
                    }
                }
                showLoadingIndicator()
            }
            DeviceState.SCREEN_CONNECTION_STARTED -> {
                statusTextString = smartHandoffStringProvider.cardDeviceStatusConnectingText
                showLoadingIndicator()
            }
            DeviceState.SCREEN_CONNECTED -> {
                statusTextString = smartHandoffStringProvider.cardDeviceStatusConnectedText
                disconnectButtonString = smartHandoffStringProvider.cardDeviceStatusDisconnectButtonText
                hideSpinners()
            }
            DeviceState.SCREEN_LAUNCHED -> {
                val videoInfo = VideoInfoProvider.getInstance()
                    .getLaunchedStatusText()
                statusTextString = videoInfo
                disconnectButtonString = smartHandoffStringProvider.cardDeviceStatusCompleteButtonText

                hideSpinners()
            }
            // This is the only state that sets imageUrl, so every other state hides the preview
            // section below.
            DeviceState.SCREEN_DEEPLINK_COMPLETED -> {
                val videoInfo = VideoInfoProvider.getInstance()
                    .getDeeplinkCompletedStatusText()
                statusTextString = videoInfo
                disconnectButtonString = smartHandoffStringProvider.cardDeviceStatusCompleteButtonText

                // Set video preview image
                if (connectedRCDevice != null) {
                    imageUrl = VideoInfoProvider.getInstance()
                        .getImageUrl(connectedRCDevice.getId())
                }

                hideSpinners()
                // Passing the current typeface keeps its family and only adds bold.
                statusText?.setTypeface(statusText?.getTypeface(), Typeface.BOLD)

                // Show video title
                if (connectedRCDevice != null) {
                    val title = VideoInfoProvider.getInstance()
                        .getVideoTitle(connectedRCDevice.getId())
                    // A null or empty title leaves titleText's visibility as it was.
                    if (title != null && title.isNotEmpty()) {
                        titleText?.visibility = View.VISIBLE
                        titleText?.setText(title)
                    }
                }
            }
            else -> {
                statusTextString = smartHandoffStringProvider.cardDeviceStatusConnectingText
                disconnectButtonString = smartHandoffStringProvider.cardDeviceStatusCancelButtonText
                showLoadingIndicator()
            }
        }

        statusText?.setText(statusTextString)
        disconnectButton?.setText(disconnectButtonString)

        // Handle image container visibility
        if (imageUrl != null && imageUrl.isNotEmpty()) {
            imageContainer?.visibility = View.VISIBLE
            heroImage?.visibility = View.VISIBLE
            imageSpinner?.visibility = View.VISIBLE
            imageSpinner?.setIndeterminate(true)
            setImageUrl(imageUrl)
        } else {
            imageContainer?.visibility = View.GONE
            heroImage?.visibility = View.GONE
            imageSpinner?.visibility = View.GONE
        }
    }

    /**
     * A null device is ignored, so the device info view keeps whatever it showed before.
     */
    fun setDevice(device: DeviceInstance?) {
        if (device != null) {
            deviceInfoView?.setDevice(device)
        }
    }

    /**
     * On success, post moves the resize, bitmap set and spinner hide onto this view's UI queue, so
     * updateImageContainerConstraints reads width and height there. The null-bitmap and failure
     * paths hide the spinner directly.
     */
    fun setImageUrl(url: String) {
        heroImage?.loadImage(url, object : ICommandCallback<Bitmap> {
            override fun onSuccess(bitmap: Bitmap?) {
                if (bitmap != null) {
                    post {
                        updateImageContainerConstraints(bitmap)
                        heroImage?.setImageBitmap(bitmap)
                        imageSpinner?.visibility = View.GONE
                    }
                } else {
                    imageSpinner?.visibility = View.GONE
                }
            }

            override fun onFailure(e: BelsarioError?) {
                imageSpinner?.visibility = View.GONE
            }
        })
    }

    /**
     * Passing null clears the listener.
     */
    fun setOnDisconnectionButtonClickListener(listener: android.view.View.OnClickListener?) {
        disconnectButton?.setOnClickListener(listener)
    }

    companion object {
        const val TAG = "SmartHandoffDeviceStatusView"
        const val MODE_ICON = 0
        // Margin on each side of the image container, in dp
        private const val MARGIN_DP = 16
        /**
         * The image container's height is capped at this share of the view's height, for example
         * 864 px in a 1920 px tall view.
         */
        private const val MAX_HEIGHT_RATIO = 0.45
    }
}
