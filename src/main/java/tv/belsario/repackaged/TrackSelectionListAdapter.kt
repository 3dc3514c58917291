/*
 * ListView adapter that renders each track as a TrackSelectionListItemView and marks the row whose
 * id equals selectedTrackId. updateTracks clears and refills the caller's list in place, stores
 * the new selected id, and notifies observers so that visible rows rebind.
 */
package tv.belsario.repackaged

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import tv.belsario.api.VideoTrackInfo

class TrackSelectionListAdapter(
  private val context: Context,
  private val itemList: ArrayList<VideoTrackInfo>,
  private var selectedTrackId: Long,
  private val attributeSet: AttributeSet?,
  private val styleRes: Int
) : BaseAdapter() {

  private data class ViewHolder(val mView: TrackSelectionListItemView)

  val items: ArrayList<VideoTrackInfo> get() = itemList
  val attributeSet_: AttributeSet? get() = attributeSet
  val styleRes_: Int get() = styleRes

  override fun getCount() = itemList.size

  override fun getItem(index: Int): VideoTrackInfo = itemList[index]

  /**
   * Row ids are list positions, not track ids.
   */
  override fun getItemId(index: Int) = index.toLong()

  override fun getView(index: Int, view: View?, viewGroup: ViewGroup?): View {
    val holder: ViewHolder
    val finalView: View
    // New rows store their holder in the view tag. Recycled rows must come from this adapter,
    // since the tag is cast to ViewHolder.
    if (view == null) {
      val viewLocal = TrackSelectionListItemView(context)
      finalView = viewLocal
      holder = ViewHolder(viewLocal)
      finalView.tag = holder
    } else {
      holder = view.tag as ViewHolder
      finalView = view
    }

    itemList[index]?.let { item ->
      holder.mView.bind(item.name, selectedTrackId == item.id)
    }
    return finalView
  }

  fun updateTracks(tracks: List<VideoTrackInfo>, selectedTrackIdLocal: Long) {
    itemList.clear()
    itemList.addAll(tracks)
    selectedTrackId = selectedTrackIdLocal
    notifyDataSetChanged()
  }
}
