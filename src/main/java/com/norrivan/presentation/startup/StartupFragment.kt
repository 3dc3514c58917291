/*
 * Runs the startup landing screen: it binds an activity-scoped view model to the layout, then
 * collects the model's flows while the view is at least STARTED to navigate, load and show the
 * trailer video or a still image, set the trailer volume and show toasts. The view must exist
 * before any flow is handled, because the video, image and sound-button helpers find views through
 * the fragment's root view. Playback is paused and its position saved in onPause, then resumed in
 * onResume when the latest trailer flag was true.
 */
package com.norrivan.presentation.startup

import android.content.Intent
import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController

import com.datadog.android.rum.GlobalRumMonitor
import com.norrivan.domain.model.DeviceType
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.core.getDeviceType
import com.norrivan.presentation.databinding.FragmentStartupBinding
import com.norrivan.presentation.support.LayoutUtils
import com.norrivan.presentationcommon.StartupScreen
import com.norrivan.presentationcommon.core.recordPurchaseNavigationException

import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

class StartupFragment : Fragment() {

    /**
     * Read from the hosting activity's intent extras, not from the fragment's own arguments; an
     * empty Bundle is used when the activity or its extras are null.
     */
    private val args: StartupActivityArgs by lazy {
        val arguments = activity?.intent?.extras ?: Bundle()
        StartupActivityArgs.fromBundle(arguments)
    }
    /**
     * Shared with the activity, which is passed to the Koin definition as its parameter.
     */
    internal val viewModel: StartupContract.ViewModel by activityViewModel<StartupViewModel> {
        parametersOf(activity)
    }
    /**
     * Set only once the video is prepared, so volume changes that arrive before that do nothing.
     */
    internal var trailerMediaPlayer: MediaPlayer? = null
    /**
     * Holds the last shouldShowTrailer value, so onResume knows whether to restart playback.
     */
    internal var showStartupVideo: Boolean = false
    private var fragmentBinding: FragmentStartupBinding? = null
    /**
     * Playback position in milliseconds, saved on pause and restored with seekTo after the next
     * prepare.
     */
    private var lastPosition: Int = 0
    /**
     * Throws if used before onCreateView or after onDestroyView.
     */
    private val binding get() = fragmentBinding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment creation, and only when the activity was started with the
        // subscribe-flow flag.
        if (args.startSubscribeFlow) viewModel.restorePurchase()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentBinding =
            FragmentStartupBinding.inflate(inflater, container, false)

        // Runs on every view creation, so a recreated view repopulates the shared model.
        viewModel.populate()
        viewModel.setOrientation(resources.configuration.orientation)
        // Lets the layout's data bindings observe the model with the view's lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        binding.startupBackground.setViewModel(viewModel)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        LayoutUtils.resetOrientation(activity = requireActivity())
        startCollectingStates()
    }

    override fun onPause() {
        super.onPause()
        // Saves the position and pauses rather than releasing the player, so onResume can restart
        // the same video view.
        releasePlayer()
    }

    override fun onResume() {
        super.onResume()
        GlobalRumMonitor.get()
            .startView(TrackView.STARTUP.value, TrackView.STARTUP.value)
        viewModel.sendScreenEvent()
        viewModel.sendOrderServiceEvent()
        if (showStartupVideo) startTrailer()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Android calls this only when the activity handles the change itself; otherwise the view
        // is recreated and onCreateView sets the orientation.
        viewModel.setOrientation(newConfig.orientation)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        GlobalRumMonitor.get().stopView(TrackView.STARTUP.value)
        // Dropped so the destroyed view is not kept.
        fragmentBinding = null
    }

    private fun startCollectingStates() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collectors are cancelled below STARTED and relaunched on return; each runs in its
            // own child coroutine because collect suspends.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.navigateTo.collect { screen ->
                        navigateTo(screen)
                    }
                }

                launch {
                    viewModel.startupVideoUrl.collect { url ->
                        setupTrailer(url)
                    }
                }

                launch {
                    viewModel.shouldShowTrailer.collect { shouldShowTrailer ->
                        showStartupVideo = shouldShowTrailer
                        val deviceType =
                            getDeviceType(requireActivity().applicationContext)
                        // Only phones play the trailer; for example a tablet with
                        // shouldShowTrailer true still gets the image, though showStartupVideo is
                        // stored as true.
                        if (deviceType == DeviceType.PHONE && shouldShowTrailer) {
                            showStartupTrailer()
                        } else {
                            showStartupImage()
                        }
                    }
                }

                launch {
                    viewModel.toggleSound.collect { toggleSound ->
                        val volume = if (toggleSound) 1f else 0f
                        trailerMediaPlayer?.setVolume(volume, volume)
                    }
                }

                launch {
                    viewModel.showToast.collect { message ->
                        Toast.makeText(
                            requireActivity().applicationContext,
                            message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    }

    internal fun navigateTo(screen: StartupScreen) {
        when (screen) {
            // Closes the activity with a result instead of navigating.
            StartupScreen.DEFAULT_ENTITLED -> finishActivity()
            StartupScreen.OFFERS ->
                findNavController().navigate(
                    StartupFragmentDirections
                        // The offers destination takes startPurchase and shouldAddTopPadding only.
                        .actionStartupLandingDestToOffersDest()
                )

            StartupScreen.REGISTER ->
                findNavController().navigate(
                    StartupFragmentDirections
                        .actionStartupLandingDestToRegisterFragment()
                )

            StartupScreen.LOGIN -> findNavController().navigate(R.id.login_dest)

            else -> {
                val fragmentName = this::class.java.name
                recordPurchaseNavigationException(fragmentName, screen.toString())
                activity?.finish()
            }
        }
    }

    private fun finishActivity() {
        // The caller receives result code 1 with the user_logged_in extra set to true.
        val intent = Intent().putExtra("user_logged_in", true)
        activity?.setResult(1, intent)
        activity?.finish()
    }

    internal fun setupTrailer(videoUrl: String) {
        // Does nothing when the view or the video view is missing.
        view?.findViewById<VideoView>(R.id.startup_video_view)?.let { trailerVideoView ->
            trailerVideoView.setVideoURI(Uri.parse(videoUrl))
            // On prepare, the player is kept for volume changes, looped, muted through the model
            // and moved back to the saved position.
            trailerVideoView.setOnPreparedListener { mediaPlayer ->
                trailerMediaPlayer = mediaPlayer
                mediaPlayer.isLooping = true
                viewModel.mute()
                mediaPlayer.seekTo(lastPosition)
                // Registered only after prepare; it shows the sound button once the first video
                // frame renders and returns false to leave the event unhandled.
                trailerVideoView.setOnInfoListener { _, what, _ ->
                    when (what) {
                        MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                            showToggleSoundButton()
                            false
                        }

                        else -> false
                    }
                }
            }
            // Any playback error falls back to the image; returning true marks it handled, so
            // VideoView shows no error dialog of its own.
            trailerVideoView.setOnErrorListener { _, _, _ ->
                showStartupImage()
                true
            }
        }
    }

    internal fun showStartupTrailer() {
        // Playback starts before the visibility switch, so the video view is shown while already
        // playing.
        startTrailer()
        view?.findViewById<ImageView>(R.id.startup_image)?.visibility = View.GONE
        view?.findViewById<VideoView>(R.id.startup_video_view)?.visibility = View.VISIBLE
    }

    internal fun showStartupImage() {
        view?.findViewById<ImageView>(R.id.startup_image)?.visibility = View.VISIBLE
        view?.findViewById<VideoView>(R.id.startup_video_view)?.visibility = View.GONE
        hideToggleSoundButton()
        // Only the image path shows the marketing copy; the trailer path leaves it as the layout
        // set it.
        showMarketingCopy()
    }

    private fun startTrailer() {
        view?.findViewById<VideoView>(R.id.startup_video_view)?.start()
    }

    private fun releasePlayer() {
        // Falls back to 0 when there is no view, so the next prepare starts from the beginning.
        lastPosition = view?.findViewById<VideoView>(R.id.startup_video_view)?.currentPosition ?: 0
        view?.findViewById<VideoView>(R.id.startup_video_view)?.pause()
        hideToggleSoundButton()
    }

    private fun showToggleSoundButton() {
        view?.findViewById<ImageView>(
            R.id.toggle_sound_button
        )?.visibility = View.VISIBLE
    }

    private fun hideToggleSoundButton() {
        view?.findViewById<ImageView>(
            R.id.toggle_sound_button
        )?.visibility = View.GONE
    }

    private fun showMarketingCopy() {
        view?.findViewById<TextView>(
            R.id.marketing_copy
        )?.visibility = View.VISIBLE
    }
}
