/*
 * Chooses a vertical grid for a RecyclerView by device type. Tablets and TVs get two columns,
 * where some items span both; phones get one column. The tablet span rule captures the item count
 * when the layout is built, so the layout must be set again if the count changes.
 */
package com.norrivan.presentation.parts.layout

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrivan.domain.model.DeviceType

fun RecyclerView.setLayout(deviceType: DeviceType, totalItemCount: Int, context: Context) {
    layoutManager = when (deviceType) {
        DeviceType.TABLET, DeviceType.TV -> tabletLayoutManager(totalItemCount, context)
        DeviceType.PHONE -> phoneLayoutManager(context)
    }
}

fun tabletLayoutManager(totalItemCount: Int, context: Context) =
    GridLayoutManager(context, 2, RecyclerView.VERTICAL, false).apply {
        spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // The first item, and the last one when the count is even, take the full row.
            override fun getSpanSize(position: Int): Int {
                // With 4 items the rows are [0], [1,2], [3]; with 5 they are [0], [1,2], [3,4].
                // The even case stops the last item from sitting alone in half a row.
                return if (position == 0 || (totalItemCount % 2 == 0 && position == totalItemCount - 1)) {
                    2
                } else {
                    1
                }
            }
        }
    }

fun phoneLayoutManager(context: Context) =
    GridLayoutManager(context, 1, RecyclerView.VERTICAL, false)
