/*
 * Binding adapter that sets any of a TextView's four compound drawables from resource ids.
 */
package com.norrivan.presentation.core.binding

import android.widget.TextView

import androidx.databinding.BindingAdapter

@BindingAdapter(
    value = ["android:drawableLeft", "android:drawableTop", "android:drawableRight", "android:drawableBottom"],
    requireAll = false
)
fun TextView.setDrawable(
    drawableLeftRes: Int?,
    drawableTopRes: Int?,
    drawableRightRes: Int?,
    drawableBottomRes: Int?
) {
    // Because requireAll is false, attributes left unset arrive as null and become 0, which leaves
    // that side with no drawable.
    this.setCompoundDrawablesWithIntrinsicBounds(
        drawableLeftRes ?: 0,
        drawableTopRes ?: 0,
        drawableRightRes ?: 0,
        drawableBottomRes ?: 0
    )
}
