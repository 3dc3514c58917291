/*
 * Shows a bar that follows the casting device state, swapping a cast icon layout and a mini player
 * in and out of one container. It observes the state LiveData of an activity-scoped view model.
 * For each state it reads that state's visibility flag from ConfigFacade: if the flag is set, it
 * puts the matching layout in baseLayout and shows the view, and if not, it clears and hides it.
 * showCastBar and hideCastBar mirror visibility into the view model's active flag and notify the
 * listener only when visibility changes. The view model and both layouts start and stop with the
 * fragment.
 */
package tv.belsario.api

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import tv.belsario.R
import tv.belsario.api.session.VideoStatus
import tv.belsario.repackaged.CastBarFragmentViewModel
import tv.belsario.repackaged.CastBarLayout
import tv.belsario.repackaged.ConfigFacade
import tv.belsario.repackaged.DeviceState
import tv.belsario.repackaged.MiniPlayerLayout
import tv.belsario.repackaged.UiConfigRegistry
import tv.belsario.utils.Logger

class CastBarFragment: Fragment(), View.OnClickListener {

    /**
     * Scoped to the host activity, so fragments of one activity share an instance, and the lazy
     * block uses activity!!, so first access before attachment throws.
     */
    private val viewModel: Lazy<CastBarFragmentViewModel> = lazy {
        ViewModelProviders.of(activity!!).get(CastBarFragmentViewModel::class.java)
    }

    private var fragmentView: View? = null

    private var baseLayout: FrameLayout? = null

    private var miniPlayer: MiniPlayerLayout? = null

    private var castIconController: CastBarLayout? = null

    private var visibilityListener: CastBarVisibilityListener? = null

    // =========================================================================
    // Single cast bar managers
    // =========================================================================

    private fun initCastIconController() {
        // Builds the icon layout once and only while attached, and later calls reuse it.
        if (castIconController == null && isAdded) {
           activity?.let {
               castIconController = CastBarLayout(it)
           }
        }
    }

    private fun initMiniPlayer(videoStatus: VideoStatus) {
        // Built with the status seen on the first PLAYING update and reused after that until
        // hideCastBar clears it.
        if (miniPlayer == null && isAdded) {
            activity?.let {
                miniPlayer = MiniPlayerLayout(it, videoStatus)
            }
        }
    }

    private fun addViewToBaseLayout(view: View) {
        baseLayout?.let { layout ->
            Logger.d(TAG, "addViewToBaseLayout")
            // Clearing first keeps a single child, so switching between icon and mini player
            // replaces the view instead of stacking it, and re-adding the same layout does not hit
            // an existing parent.
            layout.removeAllViews()
            layout.addView(view)
        }
    }

    private fun getViewModel(): CastBarFragmentViewModel {
        return viewModel.value
    }

    private fun hideCastBar() {
        Logger.d(TAG, "hideCastBarFragment")
        // Dropping the mini player makes the next PLAYING update build a fresh one with the
        // current video status.
        miniPlayer = null
        baseLayout?.removeAllViews()
        // Records NO_DEVICE_AVAILABLE as the view model's current state on every hide, whatever
        // state caused it.
        getViewModel().currentState = DeviceState.NO_DEVICE_AVAILABLE

        fragmentView?.let {
            // The GONE check keeps repeated hides from resetting active or notifying the listener
            // twice.
            if (it.visibility != View.GONE) {
                it.visibility = View.GONE
                getViewModel().active = false
                visibilityListener?.onCastBarHidden()
            }
        }
    }

    private fun observeConnectionState() {
        getViewModel().state.observe(this, Observer <DeviceState> {
            // Every listed state hides the bar when its config flag is off instead of keeping the
            // previous layout, and any other value, null included, also hides it.
            when (it) {
                DeviceState.NO_DEVICE_AVAILABLE -> {
                    Logger.d(TAG, "NO_DEVICE_AVAILABLE")
                    if (ConfigFacade.getInstance().isCastBarNoDeviceAvailableStateVisible) {
                        initCastIconController()
                        castIconController?.let { controller ->
                            addViewToBaseLayout(controller)
                        }
                        showCastBar()
                    }
                    else {
                        hideCastBar()
                    }
                }
                DeviceState.NOT_CONNECTED -> {
                    Logger.d(TAG, "NOT_CONNECTED")
                    if (ConfigFacade.getInstance().isCastBarNotConnectedStateVisible) {
                        initCastIconController()
                        castIconController?.let { controller ->
                            addViewToBaseLayout(controller)
                        }
                        showCastBar()
                    }
                    else {
                        hideCastBar()
                    }
                }
                DeviceState.CONNECTING -> {
                    Logger.d(TAG, "CONNECTING")
                    if (ConfigFacade.getInstance().isCastBarConnectingStateVisible) {
                        initCastIconController()
                        castIconController?.let { controller ->
                            addViewToBaseLayout(controller)
                        }
                        showCastBar()
                    }
                    else {
                        hideCastBar()
                    }
                }
                DeviceState.CONNECTED -> {
                    Logger.d(TAG, "CONNECTED")
                    if (ConfigFacade.getInstance().isCastBarConnectedStateVisible) {
                        initCastIconController()
                        castIconController?.let { controller ->
                            addViewToBaseLayout(controller)
                        }
                        showCastBar()
                    }
                    else {
                        hideCastBar()
                    }
                }
                DeviceState.PLAYING -> {
                    Logger.d(TAG, "PLAYING")
                    if (ConfigFacade.getInstance().isCastBarPlayingStateVisible) {
                        val videoStatus = getViewModel().videoStatus
                        // With no video status and no existing mini player, nothing is added, yet
                        // the bar is still shown with whatever baseLayout already held, for
                        // example the icon layout.
                        videoStatus?.let { status ->
                            initMiniPlayer(status)
                        }

                        miniPlayer?.let { mp ->
                            addViewToBaseLayout(mp)
                        }

                        showCastBar()
                    }
                    else {
                        hideCastBar()
                    }
                }
                else -> hideCastBar()
            }
        })
    }

    private fun showCastBar() {
        Logger.d(TAG, "showCastBarFragment")
        fragmentView?.let {
            // Like hideCastBar, this updates active and the listener only on an actual change.
            if (it.visibility != View.VISIBLE) {
                it.visibility = View.VISIBLE
                getViewModel().active = true
                visibilityListener?.onCastBarShown()
            }
        }
    }

    // =========================================================================
    // Public methods
    // =========================================================================

    fun getMiniPlayerHeight(): Int {
        // Returns the configured cast bar height in pixels, truncated by getDimensionPixelOffset,
        // not a measured height.
        return resources.getDimensionPixelOffset(R.dimen.belsario_castbar_height)
    }

    fun isMiniPlayerVisible(): Boolean {
        // Reads the active flag set by showCastBar and hideCastBar, so it is true while the icon
        // layout is showing too, not only the mini player.
        return getViewModel().active
    }

    // =========================================================================
    // View.OnClickListener
    // =========================================================================

    override fun onClick(v: View) {
        Logger.d(TAG, "onClick")
        activity?.let {
            // Opens the cast bar entry point only when the view model holds a session manager, and
            // otherwise the click does nothing.
            if (getViewModel().sessionManager != null) {
                UiConfigRegistry.getLayoutHolder().createEntryPointManager().startCastBar(it)
            }
        }
    }

    // =========================================================================
    // Fragment Events
    // =========================================================================

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passes false for attachToRoot so the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.vzb_cast_bar_fragment, container, false)
    }

    override fun onStart() {
        super.onStart()
        Logger.d(TAG, "onStart")
        // Observation starts here, so state updates reach the bar from onStart on.
        observeConnectionState()
        getViewModel().onStart()
        castIconController?.onStart()
        miniPlayer?.onStart()
    }

    override fun onStop() {
        super.onStop()
        Logger.d(TAG, "onStop")
        // Hiding first leaves the bar GONE and active false while stopped, and the next delivered
        // state after onStart can show it again.
        hideCastBar()
        getViewModel().onStop()
        castIconController?.onStop()
        miniPlayer?.onStop()
    }

    override fun onViewCreated(view:View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.d(TAG, "onViewCreated")
        fragmentView = view
        // The icon layout is created now, but hideCastBar runs before baseLayout is looked up, so
        // nothing is added yet and the view starts GONE.
        initCastIconController()
        hideCastBar()
        baseLayout = view?.findViewById(R.id.base_layout)
        // The whole fragment view is the click target handled by onClick.
        fragmentView?.setOnClickListener(this)
    }

    // =========================================================================
    // Visibility Listener
    // =========================================================================

    fun setCallback(callback: CastBarVisibilityListener) {
        // Keeps a single listener, and a new one replaces the previous one.
        visibilityListener = callback
    }

    companion object {
        const val TAG = "VZBSDK_CastBarFragment"

    }
}
