/*
 * Shows genres in a bottom sheet dialog that cannot be cancelled and is held expanded. populate
 * attaches the rows. Tapping one closes the sheet, remembers its position and passes the item to
 * the listener. show reopens the sheet and scrolls back to that position.
 */
package com.norrivan.presentation.genres

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import com.norrivan.presentation.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class GenresBottomSheet(
    private val context: Context,
    private val selectionListener: GenreChangedListener
) {
    private val bottomSheetDialog: BottomSheetDialog = BottomSheetDialog(context)
    /**
     * Null until the first tap, so the first show does not scroll.
     */
    private var lastSelectedPosition: Int? = null

    init {
        bottomSheetDialog.setContentView(R.layout.fragment_genres)
        // Back and outside taps do nothing; only the close icon or a row tap dismisses.
        bottomSheetDialog.setCancelable(false)

        bottomSheetDialog
            .findViewById<ImageView>(R.id.close_genres)
            ?.setOnClickListener {
                bottomSheetDialog.dismiss()
            }

        bottomSheetDialog
            .findViewById<ListView>(R.id.genres)
            ?.setOnItemClickListener { parent, _, position, _ ->
                bottomSheetDialog.dismiss()
                // Set before the listener runs, so a show from inside the callback already sees
                // the new position.
                lastSelectedPosition = position
                // The adapter set in populate holds GenreItem values, which makes this cast hold.
                selectionListener.onSelectionChanged(parent.adapter.getItem(position) as GenreItem)
            }

        // The sheet container inside the Material bottom sheet dialog.
        val bottomSheet =
            bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
        bottomSheet.alpha = 0.8f
        // Stretches the sheet to the full height of its parent.
        bottomSheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

        val behavior = BottomSheetBehavior.from(bottomSheet)

        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        // Keep the sheet expanded whatever state the user drags it to
        behavior.addBottomSheetCallback(
            object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(
                    bottomSheet: View,
                    slideOffset: Float
                ) = Unit

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        )
    }

    fun show() {
        bottomSheetDialog.show()

        // post delays the scroll until the list has been laid out after showing.
        lastSelectedPosition?.let {
            bottomSheetDialog
                .findViewById<ListView>(R.id.genres)
                ?.post {
                    bottomSheetDialog
                        .findViewById<ListView>(R.id.genres)
                        ?.smoothScrollToPosition(it)
                }
        }
    }

    fun populate(genres: List<GenreItem>) {
        // Each call replaces the adapter; which row is selected comes from the items themselves.
        bottomSheetDialog
            .findViewById<ListView>(R.id.genres)
            ?.setAdapter(GenresAdapter(context, genres))
    }
}
