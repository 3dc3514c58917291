/*
 * Runs the startup screen: it inflates a data-bound layout, gives the view model the screen
 * orientation, and reacts to four view-model flows while the view is at least STARTED. Those flows
 * drive navigation, the trailer URL, the choice between trailer and still image, and the trailer
 * volume. The trailer's MediaPlayer is captured when the VideoView finishes preparing, and the
 * playback position saved on pause is used as the seek target on the next prepare. Subclasses
 * supply the sound-button and marketing-copy behaviour. The binding exists only between
 * onCreateView and onDestroyView.
 */
package com.norrivan.presentation.startup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController

import com.norrivan.domain.model.DeviceType
import com.norrivan.presentation.R
import com.norrivan.presentation.core.getDeviceType
import com.norrivan.presentation.databinding.FragmentStartupBinding
import com.norrivan.presentation.support.LayoutUtils
import com.norrivan.presentationcommon.StartupScreen

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

abstract class BaseStartupFragment : Fragment() {
    private var fragmentBinding: FragmentStartupBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because the backing field is null
     * then.
     */
    private val binding get() = fragmentBinding!!

    open val viewModel: StartupContract.ViewModel by
            viewModel<StartupViewModel> { parametersOf(activity) }

    /**
     * Holds the last shouldShowTrailer value, so onResume only restarts playback when the trailer
     * was chosen.
     */
    protected var showStartupVideo = false

    abstract fun showToggleSoundButton()

    abstract fun hideToggleSoundButton()

    abstract fun showMarketingCopy()

    /**
     * Stays null until the VideoView reports prepared, so toggleSound volume changes are silently
     * dropped before that.
     */
    var trailerMediaPlayer: MediaPlayer? = null
    /**
     * Position in milliseconds saved by releasePlayer and sought to when the player is next
     * prepared.
     */
    private var lastPosition = 0

    /** Main fragment shared UI INITIALIZATION ------------------------------- */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        fragmentBinding = FragmentStartupBinding.inflate(inflater, container, false)

        viewModel.populate()
        // Sets only the initial orientation; later changes reach the view model through
        // onConfigurationChanged.
        viewModel.setOrientation(resources.configuration.orientation)

        binding.also {
            it.viewModel = this.viewModel
            it.lifecycleOwner = viewLifecycleOwner
            it.startupBackground.setViewModel(this.viewModel)
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LayoutUtils.resetOrientation(activity as Activity)

        startCollectingStates()
    }

    override fun onPause() {
        super.onPause()
        // Pauses rather than releases the player, keeping the position so a later prepare can seek
        // back to it.
        releasePlayer()
    }

    override fun onResume() {
        super.onResume()

        viewModel.sendScreenEvent()

        if (showStartupVideo) {
            startTrailer()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        viewModel.setOrientation(newConfig.orientation)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        fragmentBinding = null
    }

    /** UI OPERATIONS -------------------------------------------------------- */

    protected open fun startCollectingStates() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The four collectors run as sibling coroutines that are cancelled when the view drops
            // below STARTED and relaunched when it returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.navigateTo.collect { screen -> navigateTo(screen) } }

                launch { viewModel.startupVideoUrl.collect { url -> setupTrailer(url) } }

                launch {
                    viewModel.shouldShowTrailer.collect { showTrailer ->
                        showStartupVideo = showTrailer
                        // Only a PHONE that is allowed the trailer gets video; any other device
                        // type, or a false value, gets the still image, hiding the sound button
                        // and showing marketing copy.
                        if (getDeviceType(context as Context) == DeviceType.PHONE && showTrailer) {
                            showStartupTrailer()
                        } else {
                            showStartupImage()
                        }
                    }
                }

                launch {
                    viewModel.toggleSound.collect { enabled ->
                        val volume = if (enabled) VOLUME_ENABLED_STATE else VOLUME_DISABLED_STATE

                        // The same value, 1f or 0f, is applied to both the left and right
                        // channels.
                        trailerMediaPlayer?.setVolume(volume, volume)
                    }
                }
            }
        }
    }

    /** VIEW MODEL LISTENERS ------------------------------------------------- */

    protected open fun navigateTo(screen: StartupScreen) {
        when (screen) {
            StartupScreen.LOGIN ->
                    findNavController().navigate(R.id.login_dest)
            // DEFAULT_ENTITLED finishes with a login-success result, while any other screen except
            // LOGIN finishes without setting a result.
            StartupScreen.DEFAULT_ENTITLED -> finishActivity()
            else -> activity?.finish()
        }
    }

    protected fun finishActivity() {
        val resultIntent = Intent().putExtra("user_logged_in", true)
        activity?.setResult(RESULT_LOGIN_SUCCESS, resultIntent)
        activity?.finish()
    }
    /* UTILITY FUNCTIONS ----------------------------------------------------- */

    fun setupTrailer(videoUrl: String) {
        // Does nothing when the fragment has no view.
        view?.findViewById<VideoView>(R.id.startup_video_view)?.let { videoPlayer ->
            videoPlayer.setVideoURI(Uri.parse(videoUrl))

            videoPlayer.setOnPreparedListener { mediaPlayer ->
                trailerMediaPlayer = mediaPlayer
                mediaPlayer.isLooping = true
                // Every prepare, including one after resuming, asks the view model to mute, so
                // playback starts silent.
                viewModel.mute()
                mediaPlayer.seekTo(lastPosition)

                videoPlayer.setOnInfoListener { _, what, _ ->
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        showToggleSoundButton()
                    }
                    // Returning false leaves the info event unconsumed for VideoView's default
                    // handling.
                    false
                }
            }

            videoPlayer.setOnErrorListener { _, _, _ ->
                showStartupImage()
                // Returning true tells VideoView the error is handled, after the still image has
                // replaced the video.
                true
            }
        }
    }

    fun showStartupTrailer() {
        startTrailer()
        view?.findViewById<ImageView>(R.id.startup_image)?.visibility = View.GONE
        view?.findViewById<VideoView>(R.id.startup_video_view)?.visibility = View.VISIBLE
    }

    fun showStartupImage() {
        view?.findViewById<ImageView>(R.id.startup_image)?.visibility = View.VISIBLE
        view?.findViewById<VideoView>(R.id.startup_video_view)?.visibility = View.GONE
        hideToggleSoundButton()
        showMarketingCopy()
    }

    private fun startTrailer() {
        view?.findViewById<VideoView>(R.id.startup_video_view)?.start()
    }

    private fun releasePlayer() {
        // Falls back to 0 when there is no view, so the next prepare seeks to the start.
        lastPosition = view?.findViewById<VideoView>(R.id.startup_video_view)?.currentPosition ?: 0

        view?.findViewById<VideoView>(R.id.startup_video_view)?.pause()

        hideToggleSoundButton()
    }

    companion object {
        const val RESULT_LOGIN_SUCCESS = 1
        const val VOLUME_ENABLED_STATE = 1f
        const val VOLUME_DISABLED_STATE = 0f
    }
}
