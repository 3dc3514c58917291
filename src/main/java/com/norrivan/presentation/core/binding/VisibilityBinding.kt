/*
 * Maps a boolean visibility binding to VISIBLE or GONE and plays a fade in or fade out animation
 * every time the binding is applied.
 */
package com.norrivan.presentation.core.binding

import android.view.View
import android.view.animation.AnimationUtils

import androidx.databinding.BindingAdapter

import com.norrivan.presentation.R

@BindingAdapter("android:visibility")
fun View.setVisibility(isVisible: Boolean) {
    if (isVisible) {
        val animation = AnimationUtils.loadAnimation(context, R.anim.abc_fade_in)
        startAnimation(animation)
        visibility = View.VISIBLE
    } else {
        val animation = AnimationUtils.loadAnimation(context, R.anim.abc_fade_out)
        startAnimation(animation)
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        visibility = View.GONE
    }
}
