/*
 * Runs movie playback on top of the shared player base and adds binge buttons and a recommendation
 * overlay. onCreate sorts the device into phone, small tablet or larger tablet by smallest width,
 * starts three collectors on view model flows and mounts two Compose containers driven by view
 * model state. When shouldStartRecommendationFlow emits true, the player view is shrunk and moved
 * aside over 750 ms; false, or a configuration change while shown, returns it to full size.
 * Choosing a recommended item finishes the most recent MoviePlayerActivity on the activity stack
 * and posts the item id and type to PlayerResultHandler.
 */
package com.norrivan.presentation.player.movie

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.animation.AnimatorSet
import androidx.core.animation.ObjectAnimator
import androidx.lifecycle.lifecycleScope
import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PackagingSystem
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayerTrack
import com.norrivan.presentation.R
import com.norrivan.presentation.components.binge.BingeButtons
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.player.DashMediaSourceFactory
import com.norrivan.presentation.player.HlsMediaSourceFactory
import com.norrivan.presentation.player.MediaSourceFactory
import com.norrivan.presentation.player.MoviePlayerActivityArgs
import com.norrivan.presentation.player.PlayerActivity
import com.norrivan.presentation.player.PlayerResultHandler
import com.norrivan.presentation.player.recommendations.RecommendationLayer
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ActivityLifecycle
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class MoviePlayerActivity : PlayerActivity() {

    /**
     * Supplies the activity stack that startRecommendedItemActivity searches for the player to
     * finish.
     */
    private val activityLifecycle: ActivityLifecycle by inject()

    /**
     * Set once in onCreate from smallestScreenWidthDp and read by the animation code to pick scale
     * factors and offsets.
     */
    private var isPhone: Boolean = false
    /**
     * Holds the last value collected from shouldStartRecommendationFlow, so onConfigurationChanged
     * knows whether the overlay layout must be rebuilt.
     */
    internal var isRecommendationFlowDisplayed: Boolean = false
    /**
     * True only for smallest widths from 600 to 719 dp, because phones are excluded explicitly.
     */
    private var isSmallTablet = false

    /**
     * These overrides are lazy, so the intent is only deserialized on first use; argsMovie being
     * declared further down does not matter for that reason.
     */
    override val playContent: PlayContent by lazy { argsMovie.playContent }
    override val position: Long by lazy { argsMovie.position }
    override val audioTrack: PlayerTrack by lazy { argsMovie.audioTrack }
    /**
     * Reading playContent inside the parameter block deserializes the intent if that has not
     * happened yet, and the result is handed to the view model.
     */
    override val viewModel: MoviePlayerContract.ViewModel by viewModel<MoviePlayerViewModel> { parametersOf(playContent) }
    private val argsMovie: MoviePlayerActivityArgs by lazy { MoviePlayerActivityArgs.deserializeArgs(intent) }

    /**
     * Entering picture-in-picture stops the binge flow and leaving it resets the flow; both happen
     * before the base class reacts.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        viewModel.run {
            if (isInPictureInPictureMode) {
                stopBingeFlow()
            } else {
                resetBingeFlow()
            }
        }

        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Example: a smallest width of 411 dp makes a phone, 650 dp a small tablet, and 800 dp
        // neither.
        isPhone = resources.configuration.smallestScreenWidthDp < 600
        isSmallTablet = resources.configuration.smallestScreenWidthDp < 720 && !isPhone
        if (isPhone) {
            // Phones are held in landscape, in either direction according to the sensor, and never
            // rotate to portrait.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }

        // The collectors start before the Compose content is set, so early view model emissions
        // are already observed.
        startCollectingStates()

        setBingingFragmentContent()
        setRecommendationLayerContent()

        // Back presses go through handleBackPressed, so a back press after a recommended item was
        // played is handled by the recommendation branch instead of the default.
        onBackPressedDispatcher.addCallback {
            handleBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The shrunken layout depends on orientation and view sizes, so it is only rebuilt while
        // the overlay is showing.
        if (isRecommendationFlowDisplayed) {
            handleRecommendationLayerAnimationOnConfigurationChange(newConfig.orientation)
        }
    }

    /**
     * DASH streams get a factory that also receives the activity; every other packaging system
     * falls through to HLS.
     */
    override fun createMediaSourceFactory(epixStream: EpixStream): MediaSourceFactory = with(epixStream) {
        when (packagingSystem) {
            PackagingSystem.DASH -> DashMediaSourceFactory(this@MoviePlayerActivity, this)
            else -> HlsMediaSourceFactory(this)
        }
    }

    private fun startCollectingStates() {
        lifecycleScope.launch {
            // collectLatest ends handling of an older value when a new one arrives; true hides the
            // player controls and shrinks the view, false restores it.
            viewModel.shouldStartRecommendationFlow.collectLatest {
                isRecommendationFlowDisplayed = it
                val orientation: Int = resources.configuration.orientation

                if (it) {
                    binding.videoView.hideController()
                    startMoreLikeThisLayerAnimation(orientation)
                } else endMoreLikeThisLayerAnimation()
            }
        }

        lifecycleScope.launch {
            // Any emission closes the screen, whatever its value.
            viewModel.navigateBack.collectLatest {
                finish()
            }
        }

        lifecycleScope.launch {
            // When recommendedItem is null, the click does nothing and the activity stays open.
            viewModel.wasRecommendedHeroImageClicked.collectLatest {
                viewModel.recommendedItem.value?.let {
                    startRecommendedItemActivity(it)

                    finish()
                }
            }
        }
    }

    override fun handleBackPressed() {
        // After a recommended item has been played, back opens that item instead of using the base
        // behavior.
        if (viewModel.wasRecommendedItemPlayed.value) {
            handleRecommendationsFlowBackPressed()
        } else {
            super.handleBackPressed()
        }
    }

    private fun handleRecommendationsFlowBackPressed() {
        viewModel.recommendedItem.value?.let {
            startRecommendedItemActivity(it)
        }
    }

    /**
     * Finishes the last MoviePlayerActivity in the stack, which may be this one, and then posts
     * the item; for types other than MOVIE and SERIES an activity is still finished but nothing is
     * posted.
     */
    internal fun startRecommendedItemActivity(recommendedItem: CollectionItem) {
        val activityStack = activityLifecycle.getActivityStack()
        val indexOfCurrentActivity = activityStack.indexOfLast { it is MoviePlayerActivity }
        if (indexOfCurrentActivity != -1) activityStack.getOrNull(indexOfCurrentActivity)?.finish()

        when (recommendedItem.type) {
            CollectionItemType.MOVIE -> navigateToMovieDetails(recommendedItem.id)
            CollectionItemType.SERIES -> navigateToSeriesDetails(recommendedItem.id)
            else -> {}
        }
    }

    private fun navigateToMovieDetails(id: String) {
        // The post runs in a new IO-dispatcher scope passed to runCoroutine, together with an
        // empty second block.
        runCoroutine(CoroutineScope(Dispatchers.IO), {
            PlayerResultHandler.postResult(Pair(id, CollectionItemType.MOVIE))
        }) {}
    }

    private fun navigateToSeriesDetails(id: String) {
        runCoroutine(CoroutineScope(Dispatchers.IO), {
            PlayerResultHandler.postResult(Pair(id, CollectionItemType.SERIES))
        }) {}
    }

    private fun setBingingFragmentContent() {
        // The composable reads three state flows, so changes to any of them recompose the binge
        // buttons.
        binding.composeBingeContainer.setContent {
            // Buttons appear only while showBingeButtons is true and bingeData is non-null.
            if (viewModel.showBingeButtons.collectAsState().value) {
                EpixTheme {

                    viewModel.bingeData.collectAsState().value?.let {
                        BingeButtons(
                            bingeActions = it.actions.toImmutableList(),
                            timer = viewModel.bingeTimer.collectAsState().value,
                            defaultActionId = it.defaultActionId,
                            onBingeButtonPressed = remember {
                                { continuationContext: String? ->
                                    viewModel.onBingeButtonPressed(continuationContext.orEmpty())
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    private fun setRecommendationLayerContent() {
        // The recommended item and the recommendation timer are both collected as state, so the
        // overlay tracks each update.
        binding.composeRecommendationPlayer.setContent {
            viewModel.recommendedItem.collectAsState().value?.let {
                // Nothing is drawn while there is no recommended item.
                RecommendationLayer(
                    collectionItem = it,
                    timer = viewModel.recommendationFlowTimer.collectAsState().value,
                    onPlayClicked = remember(viewModel) { viewModel::playRecommendedItem },
                    onClose = remember { ::handleBackPressed },
                    onWatchCreditsClicked = remember(viewModel) { viewModel::stopRecommendationFlow },
                    onHeroImageClicked = remember(viewModel) { viewModel::onRecommendedHeroImageClicked }
                )
            }
        }
    }

    /**
     * Needs real view sizes: if the player screen has not been laid out or has a layout pending,
     * the work is deferred to a one-shot layout listener; otherwise it runs at once below.
     */
    internal fun startMoreLikeThisLayerAnimation(screenOrientation: Int = Configuration.ORIENTATION_LANDSCAPE) {
        val playerViewLayoutChangeListener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // Removing itself first keeps this calculation from running on every later layout
                // pass.
                view.removeOnLayoutChangeListener(this)

                // Repeats the immediate-path calculation below, using the sizes from the layout
                // that triggered this callback.
                val playerView: View = binding.playerView
                val parentScreen: ConstraintLayout = binding.playerScreen
                val playerViewOriginHeight: Int = playerView.height

                // Any orientation other than portrait, including an undefined one, is treated as
                // landscape.
                val isOrientationChangedToLandscape: Boolean = screenOrientation != Configuration.ORIENTATION_PORTRAIT
                val scaleFactor: Float = when {
                    isPhone -> 0.225f
                    !isOrientationChangedToLandscape -> 0.1f
                    else -> 0.2f
                }
                val xAxisScaleFactor: Float = if (isPhone || isOrientationChangedToLandscape) 0.2f else 0.25f

                val hasTitleTreatmentImage: Boolean = !viewModel.recommendedItem.value?.images?.titleTreatment?.image16By6?.medium.isNullOrEmpty()
                val playerDescriptionHeight: Float = when {
                    isSmallTablet && hasTitleTreatmentImage -> if (isOrientationChangedToLandscape) -160f else -224f
                    isSmallTablet -> if (isOrientationChangedToLandscape) -80f else -224f
                    hasTitleTreatmentImage -> -playerViewOriginHeight * 0.02f
                    else -> 80f
                }
                val playerViewTranslationX: Float = -playerView.width * 0.5f + playerView.width * xAxisScaleFactor / 2 + 48.toFloatDp()

                playerView.foreground = AppCompatResources.getDrawable(this@MoviePlayerActivity, R.drawable.player_background)
                playerView.background = AppCompatResources.getDrawable(this@MoviePlayerActivity, R.drawable.player_black_background)

                val parentScreenCenterX = parentScreen.width / 2f
                val parentScreenCenterY = parentScreen.height / 2f

                val translationXCenter: Float = if (isPhone) parentScreenCenterX - (playerView.width / 8f + 28f) else playerViewTranslationX
                val translationYCenter: Float = if (isPhone) parentScreenCenterY - (playerView.height / 8f + 48f) else {
                    if (isOrientationChangedToLandscape) {
                        val playerViewTranslationY: Float = parentScreenCenterY - playerDescriptionHeight
                        parentScreenCenterY - playerViewTranslationY
                    } else {
                        val viewTranslationY: Float = if (hasTitleTreatmentImage) playerView.height / 1.625f else playerView.height / 2f + 140f
                        parentScreenCenterY - viewTranslationY
                    }
                }

                val animatorTranslateY: ObjectAnimator = ObjectAnimator.ofFloat(playerView, "translationY", translationYCenter)
                val animatorTranslateX: ObjectAnimator = ObjectAnimator.ofFloat(playerView, "translationX", translationXCenter)
                val animatorScaleX: ObjectAnimator = ObjectAnimator.ofFloat(playerView, "scaleX", xAxisScaleFactor)
                val animatorScaleY: ObjectAnimator = ObjectAnimator.ofFloat(playerView, "scaleY", scaleFactor)
                val animatorSet = AnimatorSet()

                animatorSet.playTogether(
                    animatorScaleX, animatorScaleY,
                    animatorTranslateX, animatorTranslateY
                )
                animatorSet.duration = 750
                animatorSet.start()

                binding.recommendationsLayerPlaceholder.apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        viewModel.stopRecommendationFlow()
                    }
                }
            }
        }

        if (!binding.playerScreen.run { isLaidOut && !isLayoutRequested }) {
            binding.playerScreen.addOnLayoutChangeListener(playerViewLayoutChangeListener)
            return
        }

        val playerView: View = binding.playerView
        val parentScreen: ConstraintLayout = binding.playerScreen
        val playerViewOriginHeight: Int = playerView.height

        val isOrientationChangedToLandscape: Boolean = screenOrientation != Configuration.ORIENTATION_PORTRAIT
        // Vertical scale: phones 0.225 in any orientation, portrait tablets 0.1, landscape tablets
        // 0.2.
        val scaleFactor: Float = when {
            isPhone -> 0.225f
            !isOrientationChangedToLandscape -> 0.1f
            else -> 0.2f
        }
        // Horizontal scale is 0.25 only for a tablet in portrait; otherwise 0.2.
        val xAxisScaleFactor: Float = if (isPhone || isOrientationChangedToLandscape) 0.2f else 0.25f

        // True when the recommended item has a non-empty medium 16:6 title treatment image URL; a
        // null item counts as no image.
        val hasTitleTreatmentImage: Boolean = !viewModel.recommendedItem.value?.images?.titleTreatment?.image16By6?.medium.isNullOrEmpty()
        // Vertical offset for tablets in landscape: small tablets use fixed pixel values, larger
        // ones with a title image use 2% of the player height upwards, and larger ones without it
        // use 80 px downwards. Example: a player height of 1000 with a title image gives -20.
        val playerDescriptionHeight: Float = when {
            isSmallTablet && hasTitleTreatmentImage -> if (isOrientationChangedToLandscape) -160f else -224f
            isSmallTablet -> if (isOrientationChangedToLandscape) -80f else -224f
            hasTitleTreatmentImage -> -playerViewOriginHeight * 0.02f
            else -> 80f
        }
        // The animation only considers the displayed width, not the background width: move the view to the start
        // of the screen, add back half of the scaled width and then a 48dp left margin.
        val playerViewTranslationX: Float = -playerView.width * 0.5f + playerView.width * xAxisScaleFactor / 2 + 48.toFloatDp()

        // The foreground and background drawables are swapped in for the shrunken look; both reset
        // methods restore a null foreground and a black background.
        playerView.foreground = AppCompatResources.getDrawable(this, R.drawable.player_background)
        playerView.background = AppCompatResources.getDrawable(this, R.drawable.player_black_background)

        val parentScreenCenterX = parentScreen.width / 2f
        val parentScreenCenterY = parentScreen.height / 2f

        // On phones the x move is measured from the parent center. Example: a parent and player
        // both 2400 px wide give 1200 - (300 + 28) = 872.
        val translationXCenter: Float = if (isPhone) parentScreenCenterX - (playerView.width / 8f + 28f) else playerViewTranslationX
        val translationYCenter: Float = if (isPhone) parentScreenCenterY - (playerView.height / 8f + 48f) else {
            if (isOrientationChangedToLandscape) {
                // Subtract the description height to place the center of the view in the correct place
                val playerViewTranslationY: Float = parentScreenCenterY - playerDescriptionHeight
                // This reduces to playerDescriptionHeight itself. Example: a small tablet with a
                // title image gives -160, moving the view up 160 px.
                parentScreenCenterY - playerViewTranslationY

            } else {
                // Get the center position and subtract the height after the shrinking to place
                // the container in portrait and landscape tablets.
                val viewTranslationY: Float = if (hasTitleTreatmentImage) {
                    // Subtract the space for the "more like this" text if portrait.
                    playerView.height / 1.625f
                } else playerView.height / 2f + 140f

                // Example: a portrait tablet without a title image, player height 900 and parent
                // height 2000 gives 1000 - (450 + 140) = 410.
                parentScreenCenterY - viewTranslationY
            }
        }

        val animatorTranslateY: ObjectAnimator = ObjectAnimator.ofFloat(playerView, "translationY", translationYCenter)
        val animatorTranslateX: ObjectAnimator = ObjectAnimator.ofFloat(playerView, "translationX", translationXCenter)
        val animatorScaleX: ObjectAnimator = ObjectAnimator.ofFloat(playerView, "scaleX", xAxisScaleFactor)
        val animatorScaleY: ObjectAnimator = ObjectAnimator.ofFloat(playerView, "scaleY", scaleFactor)
        val animatorSet = AnimatorSet()

        animatorSet.playTogether(
            animatorScaleX, animatorScaleY,
            animatorTranslateX, animatorTranslateY
        )
        animatorSet.duration = 750
        // All four properties animate together to their targets over 750 ms, starting from their
        // current values.
        animatorSet.start()

        binding.recommendationsLayerPlaceholder.apply {
            visibility = View.VISIBLE
            // The now-visible placeholder turns any tap on it into a stop of the recommendation
            // flow.
            setOnClickListener {
                viewModel.stopRecommendationFlow()
            }
        }
    }

    /**
     * The earlier translation targets were computed for the old sizes, so the view is first
     * snapped back to full size with a zero-duration animation and then shrunk again for the new
     * orientation.
     */
    private fun handleRecommendationLayerAnimationOnConfigurationChange(screenOrientation: Int = Configuration.ORIENTATION_LANDSCAPE) {
        val playerView: View = binding.playerView

        playerView.foreground = null
        playerView.background = ColorDrawable(Color.BLACK)

        val animatorTranslateX: ObjectAnimator = ObjectAnimator.ofFloat(playerView, "translationX", 0f)
        val animatorTranslateY: ObjectAnimator = ObjectAnimator.ofFloat(playerView, "translationY", 0f)
        val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(playerView, "scaleX", 1f)
        val scaleY: ObjectAnimator = ObjectAnimator.ofFloat(playerView, "scaleY", 1f)
        val animatorSet = AnimatorSet()

        animatorSet.playTogether(
            scaleX, scaleY, animatorTranslateX, animatorTranslateY
        )
        animatorSet.duration = 0
        animatorSet.start()
        // The placeholder is hidden here and made visible again by
        // startMoreLikeThisLayerAnimation, possibly only after the deferred layout callback runs.
        binding.recommendationsLayerPlaceholder.visibility = View.GONE

        startMoreLikeThisLayerAnimation(screenOrientation)
    }

    /**
     * Undoes the shrink: both translations return to 0 and both scales to 1 over 750 ms, and the
     * placeholder is hidden.
     */
    internal fun endMoreLikeThisLayerAnimation() {
        val playerView: View = binding.playerView

        playerView.foreground = null
        playerView.background = ColorDrawable(Color.BLACK)

        val animatorTranslateX: ObjectAnimator = ObjectAnimator.ofFloat(playerView, "translationX", 0f)
        val animatorTranslateY: ObjectAnimator = ObjectAnimator.ofFloat(playerView, "translationY", 0f)
        val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(playerView, "scaleX", 1f)
        val scaleY: ObjectAnimator = ObjectAnimator.ofFloat(playerView, "scaleY", 1f)
        val animatorSet = AnimatorSet()

        animatorSet.playTogether(
            scaleX, scaleY, animatorTranslateX, animatorTranslateY
        )
        animatorSet.duration = 750
        animatorSet.start()
        binding.recommendationsLayerPlaceholder.visibility = View.GONE
    }

    /**
     * Converts dp to pixels with the display density. Example: 48 at density 2.625 gives 126.0.
     */
    private fun Int.toFloatDp(): Float = this * resources.displayMetrics.density
}
