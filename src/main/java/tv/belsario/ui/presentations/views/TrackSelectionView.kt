/*
 * Builds a vertical layout with a styled title on top and a ListView of tracks below it. setTracks
 * passes the tracks and the selected id to the list's adapter and refreshes the rows. A tapped
 * row's position picks the track from the adapter's items, and that track goes to the listener
 * registered with setOnTrackSelectedListener.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.widget.LinearLayoutCompat
import tv.belsario.R
import tv.belsario.api.VideoTrackInfo
import tv.belsario.repackaged.AttributeResolver
import tv.belsario.repackaged.TrackSelectionListAdapter

/**
 * Renders the UI to allow selection of a track list item.
 */
class TrackSelectionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.vzb_trackSelectionViewStyle) :
    SpacedLinearLayout(context, attrs, defStyleAttr) {

    private var titleView: BelsarioTextView? = null
    private var trackListView: ListView? = null
    /**
     * Null until setOnTrackSelectedListener is called, so taps made before then do nothing.
     */
    private var onTrackSelectedListener: ((VideoTrackInfo) -> Unit)? = null

    init {
        // Style this as a vertical linear layout internally
        orientation = VERTICAL

        // The title is added first and the list second, so the title is laid out above the list.
        initViews(attrs, defStyleAttr)
    }

    private fun initTitleView(attrs: AttributeSet?, defStyleAttr: Int) {
        val titleTextViewResId = AttributeResolver.getStyledResourceId(
            R.styleable.VZBTrackSelectionView_vzb_titleTextViewStyle,
            context, attrs,
            R.styleable.VZBTrackSelectionView, defStyleAttr
        )

        // Note: Style needs a context wrapper .. when not wrapped,
        // none of the style attrs are respected
        titleView = BelsarioTextView(ContextThemeWrapper(context, titleTextViewResId), attrs, 0)
        titleView?.id = R.id.vzb_track_selection_title

        // Called with the default trackType 2, so the title starts with the audio track selection
        // text. It runs after titleView is assigned because setTitle does nothing while titleView
        // is null.
        setTitle()

        val titleLayoutParams = LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.START
        }
        addView(titleView, titleLayoutParams)
    }

    private fun initTrackListView(attrs: AttributeSet?, defStyleAttr: Int) {
        trackListView = ListView(context)
        trackListView?.id = R.id.vzb_track_selection_list_view

        // Adapter that renders each row
        val initialItems = ArrayList<VideoTrackInfo>()
        // Starts with no rows and a selected id of 0L, and real rows come later through setTracks.
        val trackListAdapter = TrackSelectionListAdapter(context, initialItems, 0L, attrs, defStyleAttr)
        trackListView?.adapter = trackListAdapter

        trackListView?.setOnItemClickListener { adapterView: AdapterView<*>,
                                                view: View, i: Int, l: Long ->
            run {
                onTrackItemClick(
                    trackListAdapter,
                    view = adapterView,
                    i, l
                )
            }
        }


        addView(trackListView, LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT))

    }

    private fun onTrackItemClick(
        trackListAdapter: TrackSelectionListAdapter,
        view: View,
        i: Int,
        l: Long
    ) {
        // i is the tapped row's position and is used as the index into the adapter's items. A null
        // item is skipped and the listener is not called.
        val selectedTrackItem = trackListAdapter.items[i]
        if (selectedTrackItem != null) {
            onTrackSelectedListener?.invoke(selectedTrackItem)
        }
    }

    private fun initViews(attrs: AttributeSet?, defStyleAttr: Int) {
        initTitleView(attrs, defStyleAttr)
        initTrackListView(attrs, defStyleAttr)
    }

    fun setTracks(trackList: List<VideoTrackInfo>, selectedTrackId: Long) {
        // If adapter is TrackSelectionListAdapter, update the items for the Adapter
        trackListView?.adapter.let {
            if (it is TrackSelectionListAdapter) {
                it.updateTracks(trackList, selectedTrackId)
                // Makes the ListView rebuild its rows from the updated items.
                it.notifyDataSetChanged()
            }
        }
    }

    fun setOnTrackSelectedListener(onTrackSelected: ((VideoTrackInfo) -> Unit)) {
        // Replaces any earlier listener, since only one is kept.
        this.onTrackSelectedListener = onTrackSelected
    }

    // trackType 1 is the closed captions track; anything else is shown as audio track selection
    fun setTitle(trackType: Int = 2) {
        // For example, setTitle(1) shows the closed captions string, while setTitle(2) or
        // setTitle(3) shows the audio track selection string.
        titleView?.apply {
            if (trackType == 1)
                text = this@TrackSelectionView.resources.getString(R.string.vzb_closed_captions)
            else
                text = this@TrackSelectionView.resources.getString(R.string.vzb_audio_track_selection)
        }
    }
}
