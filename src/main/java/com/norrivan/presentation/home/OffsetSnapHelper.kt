/*
 * Changes LinearSnapHelper so that a fling or drag settles with an item's start edge a fixed
 * offset inside the list's padding, instead of centring it. For a LinearLayoutManager,
 * findSnapView picks either the first visible item or the one after it.
 * calculateDistanceToFinalSnap then measures how far that item's start is from the offset line on
 * each scrollable axis.
 */
package com.norrivan.presentation.home

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.norrivan.presentation.R

@SuppressLint("PrivateResource")
class OffsetSnapHelper(val context: Context) : LinearSnapHelper() {

    private var mVerticalHelper: OrientationHelper? = null
    private var mHorizontalHelper: OrientationHelper? = null
    /**
     * Resolved once from resources and truncated to whole pixels.
     */
    private val snapOffset: Int =
        context.resources.getDimension(R.dimen.startEndView_gap).toInt()

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager,
                                              targetView: View): IntArray {
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            // For example, an item starting at 300 px with 16 px start padding and a 24 px offset
            // gives 260, which leaves it at 40 px.
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager))
        } else {
            out[0] = 0
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView,getVerticalHelper(layoutManager))
        } else {
            out[1] = 0
        }
        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        return if (layoutManager is LinearLayoutManager) {
            return if (layoutManager.canScrollHorizontally()) {
                getStartView(layoutManager, getHorizontalHelper(layoutManager))
            } else {
                getStartView(layoutManager, getVerticalHelper(layoutManager))
            }
        } else {
            // Other layout managers fall back to LinearSnapHelper's centre-based choice.
            super.findSnapView(layoutManager)
        }
    }

    private fun distanceToStart(targetView: View, helper: OrientationHelper): Int {
        return helper.getDecoratedStart(targetView) - helper.startAfterPadding - snapOffset
    }


    private fun getStartView(layoutManager: RecyclerView.LayoutManager,
                             helper: OrientationHelper): View? {
        val snapView = super.findSnapView(layoutManager)
        if (layoutManager is LinearLayoutManager) {
            val firstChild = layoutManager.findFirstVisibleItemPosition()
            val lastChild = layoutManager.findLastCompletelyVisibleItemPosition()
            // When the last item is fully visible, no view is returned, so the list does not snap
            // at its end.
            val isLastItem = lastChild == layoutManager.itemCount - 1

            if (firstChild != RecyclerView.NO_POSITION && !isLastItem) {
                val child = layoutManager.findViewByPosition(firstChild)
                val firstVisibleStartChild = helper.getDecoratedEnd(child)
                val halfChildSize = helper.getDecoratedMeasurement(child) / 2
                // Keeps the first view if at least half its size still lies past the list's zero
                // edge. For example, a 200 px item ending at 120 stays, while one ending at 80
                // yields to the next item.
                if (firstVisibleStartChild >= halfChildSize && firstVisibleStartChild > 0) {
                    return child
                } else {
                    if (!isLastItem) {
                        return layoutManager.findViewByPosition(firstChild + 1)
                    }
                }
            }
            return null
        }
        return snapView
    }

    private fun getVerticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        // Builds a fresh helper for the given manager unless mVerticalHelper already holds one.
        return mVerticalHelper ?: OrientationHelper.createVerticalHelper(layoutManager)
    }

    private fun getHorizontalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        return mHorizontalHelper ?: OrientationHelper.createHorizontalHelper(layoutManager)
    }
}
