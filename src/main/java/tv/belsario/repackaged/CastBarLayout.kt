/*
 * Shows a cast bar inside an Activity: it inflates its layout, reads per-state text styles from
 * the theme, and redraws its title, subtitle and device icon whenever the shared
 * CastBarViewModel's state or device changes. Construction does all the work through init, in
 * order: inflate and bind views, wire the click, start the view model, observe it, then read the
 * styles. The activity must be a FragmentActivity and a LifecycleOwner, because the view model
 * lookup and the observer both cast to those. Only NOT_CONNECTED, CONNECTING and CONNECTED are
 * drawn, each only while ConfigFacade reports that state as visible.
 */
package tv.belsario.repackaged

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModelProviders

import tv.belsario.R
import tv.belsario.utils.Logger

class CastBarLayout(private val activity: Activity) : RelativeLayout(activity) {

    companion object {
        private const val logTag = "VZBSDK_CastBarLayout"
    }

    @Suppress("PropertyName")
    private lateinit var baseView: RelativeLayout
    @Suppress("PropertyName")
    private lateinit var thumbnailView: ImageView
    @Suppress("PropertyName")
    private lateinit var titleLabelView: TextView
    @Suppress("PropertyName")
    private lateinit var subtitleLabelView: TextView
    /**
     * Scoped to the activity, so every CastBarLayout in the same FragmentActivity shares one
     * CastBarViewModel; any other Activity makes the cast throw.
     */
    private val viewModel: CastBarViewModel by lazy {
        ViewModelProviders.of(activity as FragmentActivity).get(CastBarViewModel::class.java)
    }

    // ---
    // Variables for custom styles
    // ---

    @StyleRes
    private var notConnectedTitleStyle: Int = -1
    @StyleRes
    private var notConnectedSubtitleStyle: Int = -1
    @StyleRes
    private var connectingTitleStyle: Int = -1
    @StyleRes
    private var connectingSubtitleStyle: Int = -1
    @StyleRes
    private var connectedTitleStyle: Int = -1
    @StyleRes
    private var connectedSubtitleStyle: Int = -1
    /**
     * Raw enum value from the styleable, -1 until applyStyles reads it and also its default there;
     * viewModel.toScaleType turns it into an ImageView scale type at draw time.
     */
    private var deviceIconScaleType: Int = -1

    init {
        init()
    }

    private fun init() {
        Logger.d(logTag, "init")
        LayoutInflater.from(context).inflate(R.layout.vzb_cast_bar_layout, this)
        // The !! makes a missing view id throw during construction instead of surfacing later as
        // an uninitialised lateinit property.
        baseView = findViewById<RelativeLayout>(R.id.rl_cast_bar)!!
        thumbnailView = findViewById<ImageView>(R.id.thumbnail_view)!!
        titleLabelView = findViewById<TextView>(R.id.title_view)!!
        subtitleLabelView = findViewById<TextView>(R.id.subtitle_view)!!

        baseView.setOnClickListener {
            // Each tap calls createEntryPointManager() again and starts the cast bar flow from
            // this activity.
            UiConfigRegistry.getLayoutHolder().createEntryPointManager().startCastBar(activity)
        }
        viewModel.start(context)
        observeViewModel()
        applyStyles(context)
    }

    private fun observeViewModel() {
        // The layout's context is the activity passed to RelativeLayout, so this cast relies on
        // that activity being a LifecycleOwner.
        val owner = context as LifecycleOwner
        // Merges state and device so that a change in either redraws with the latest of both; each
        // source's callback reads the other's current value.
        val stateAndDevice = MediatorLiveData<Pair<DeviceState?, ScreenDevice?>>()
        stateAndDevice.addSource(viewModel.state) { state ->
            stateAndDevice.value = state to viewModel.device.value
        }
        stateAndDevice.addSource(viewModel.device) { device ->
            stateAndDevice.value = viewModel.state.value to device
        }
        stateAndDevice.observe(owner) { pair ->
            val state = pair.first
            val device = pair.second
            // Nothing is drawn until both have a value; for example, a state arriving before any
            // device leaves the bar unchanged until the device emits.
            if (state != null && device != null) {
                updateForState(state, device)
            }
        }
    }

    private fun updateForState(state: DeviceState, observedDevice: ScreenDevice) {
        val title: String
        val subtitle: String
        val device: ScreenDevice
        val titleStyle: Int
        val subtitleStyle: Int

        // Any other state, such as PLAYING or NO_DEVICE_AVAILABLE, returns without touching the
        // view, so the bar keeps whatever it last showed.
        when (state) {
            DeviceState.NOT_CONNECTED -> {
                // Ensure we intend to show this state
                if (!ConfigFacade.getInstance().isCastBarNotConnectedStateVisible()) {
                    return
                }
                // Only NOT_CONNECTED draws with the device from the view model.
                title = viewModel.getTitle(state, observedDevice, context)
                subtitle = viewModel.getSubtitle(state, observedDevice, context)
                device = observedDevice
                titleStyle = notConnectedTitleStyle
                subtitleStyle = notConnectedSubtitleStyle
            }
            DeviceState.CONNECTING -> {
                // Ensure we intend to show this state
                if (!ConfigFacade.getInstance().isCastBarConnectingStateVisible()) {
                    return
                }
                // Connecting and connected draw with InstanceHolder's selected device and ignore
                // the observed one.
                device = InstanceHolder.getInstance().getSelectedDevice()
                title = viewModel.getTitle(state, device, context)
                subtitle = viewModel.getSubtitle(state, device, context)
                titleStyle = connectingTitleStyle
                subtitleStyle = connectingSubtitleStyle
            }
            DeviceState.CONNECTED -> {
                // Ensure we intend to show this state
                if (!ConfigFacade.getInstance().isCastBarConnectedStateVisible()) {
                    return
                }
                device = InstanceHolder.getInstance().getSelectedDevice()
                title = viewModel.getTitle(state, device, context)
                subtitle = viewModel.getSubtitle(state, device, context)
                titleStyle = connectedTitleStyle
                subtitleStyle = connectedSubtitleStyle
            }
            else -> return
        }

        updateView(title, subtitle, device, titleStyle, subtitleStyle)
    }

    private fun updateView(
        title: String,
        subtitle: String,
        device: ScreenDevice?,
        @StyleRes titleStyle: Int, @StyleRes subtitleStyle: Int
    ) {
        Logger.d(logTag, "updateView")
        // Styles come from the fields filled by applyStyles; text appearance is set before the
        // text itself.
        TextViewCompat.setTextAppearance(titleLabelView, titleStyle)
        TextViewCompat.setTextAppearance(subtitleLabelView, subtitleStyle)
        titleLabelView.text = title
        subtitleLabelView.text = subtitle
        // The icon resource is picked from the device, and the scale type is converted from the
        // raw attribute value.
        thumbnailView.setImageResource(UiUtils.getDeviceIconRes(device))
        thumbnailView.scaleType = viewModel.toScaleType(deviceIconScaleType)
    }

    /**
     * Reads the six label style ids and the icon scale type into fields; a missing style attribute
     * gives 0. It is public and can be called again to reload them, but the current labels keep
     * their look until the next state update redraws them.
     */
    fun applyStyles(context: Context) {
        // No AttributeSet or style attribute is passed, so values come from the theme and
        // Widget_Belsario_Futura_BelsarioCastBar.
        val attrs = context.obtainStyledAttributes(
            null,
            R.styleable.VZBCastBar,
            0,
            R.style.Widget_Belsario_Futura_BelsarioCastBar
        )

        // Get styles for each state
        attrs.getResourceId(
            R.styleable.VZBCastBar_vzb_castBarNotConnectedTitleLabelStyle,
            0
        ).apply {
            notConnectedTitleStyle = this
        }

        attrs.getResourceId(
            R.styleable.VZBCastBar_vzb_castBarNotConnectedSubtitleLabelStyle,
            0
        ).apply {
            notConnectedSubtitleStyle = this
        }

        attrs.getResourceId(
            R.styleable.VZBCastBar_vzb_castBarConnectingTitleLabelStyle,
            0
        ).apply {
            connectingTitleStyle = this
        }

        attrs.getResourceId(
            R.styleable.VZBCastBar_vzb_castBarConnectingSubtitleLabelStyle,
            0
        ).apply {
            connectingSubtitleStyle = this
        }

        attrs.getResourceId(
            R.styleable.VZBCastBar_vzb_castBarConnectedTitleLabelStyle,
            0
        ).apply {
            connectedTitleStyle = this
        }

        attrs.getResourceId(
            R.styleable.VZBCastBar_vzb_castBarConnectedSubtitleLabelStyle,
            0
        ).apply {
            connectedSubtitleStyle = this
        }

        attrs.getInt(
            R.styleable.VZBCastBar_vzb_castBarDeviceIconImageScaleType,
            -1
        ).apply {
            deviceIconScaleType = this
        }

        // The TypedArray must be recycled after the last read; every value needed was already
        // copied into fields.
        attrs.recycle()
    }

    // ---
    // Lifecycle methods
    // ---

    fun onStart() {
        // These hooks only log; redraws follow the activity's lifecycle through the observer set
        // up in observeViewModel.
        Logger.d(logTag, "onStart")
    }

    fun onStop() {
        // Listener registration and teardown are not handled here.
        Logger.d(logTag, "onStop")
    }
}
