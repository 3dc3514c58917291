/*
 * Overlay card that lets the user pick a video track. onViewCreated inflates the layout, sets the
 * title, wires the selection listener and then calls release. release posts a main-looper task
 * that fills the list with the controller's tracks and marks the selected id. Picking a track
 * stores it on the controller only when its id differs from the current one, then dismisses the
 * overlay with the matching action.
 */
package tv.belsario.repackaged

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import tv.belsario.R
import tv.belsario.api.VideoTrackInfo
import tv.belsario.ui.presentations.views.TrackSelectionView
import tv.belsario.utils.Logger

class TrackSelectionCardOverlay : OverlayFragment<VideoTrackContract.VideoTrackView>(), VideoTrackContract.VideoTrackHost {
  private lateinit var trackSelectionView: TrackSelectionView

  companion object {
    private const val TAG = "TrackSelCardOverlayFrag"
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    Logger.i(TAG, "onViewCreated")

    // Inflate this card fragment
    setOverlayContentView(R.layout.vzb_fragment_track_selection_overlay)
    trackSelectionView =
        view.findViewById<TrackSelectionView>(R.id.vzb_track_selection_view)!!
    
    configureView()

    // The let block runs even when the controller or its selected track is null, so a null
    // selection counts as a new track.
    trackSelectionView.setOnTrackSelectedListener { track: VideoTrackInfo ->
      val userAction = getController()?.getSelectedTrack().let { selectedTrack ->
        if (selectedTrack != null && selectedTrack.id == track.id) "USER_SELECTED_THE_SAME_TRACK"
        else {
          getController()?.setSelectedTrack(track)
          "USER_SELECTED_TRACK"
        }
      }
      dismissOverlay(userAction)
    }

    // update the selected track item in the view
    release()
  }

  private fun configureView() {
    // Falls back to 2 when there is no controller.
    val titleRes = getController()?.getSelectedIndex() ?: 2
    trackSelectionView.setTitle(titleRes)

    val existingLayoutParams: FrameLayout? = trackSelectionView.parent as? FrameLayout
    // Only the top padding is zeroed. Nothing changes when the parent is not a FrameLayout.
    existingLayoutParams?.setPadding(
      existingLayoutParams.paddingLeft,
      0,
      existingLayoutParams.paddingRight,
      existingLayoutParams.paddingBottom
    )
  }

  override fun onDestroy() {
    super.onDestroy()
    // A release task still pending after this finds a null controller and only logs.
    setController(null)
  }

  override fun registerCard() {
    Logger.v(TAG, "invoked dismiss")
    getController()?.showTrackSelector()
    UiConfigRegistry.getDefaults().dismissCard(this)
  }

  override fun release() {
    Handler(Looper.getMainLooper()).post {
      val controller = getController()
      if (controller == null) {
        Logger.i(TAG, "Card Controller is null")
      } else {
        Logger.i(TAG, "Card Controller not null")
        if (::trackSelectionView.isInitialized) {
          val selectedTrack = controller.getSelectedTrack()
          if (selectedTrack != null) {
            trackSelectionView.setTracks(controller.getTracks(), selectedTrack.id)
          } else {
            Logger.w(TAG, "Selected track is null")
          }
        }
      }
    }
  }

  override fun getScreenName(): String = "TRACK_SELECTION_OVERLAY_CARD"
}
