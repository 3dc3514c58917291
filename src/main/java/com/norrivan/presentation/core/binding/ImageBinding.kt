/*
 * Data binding adapters that load images with Picasso from a location string or a file, show a
 * poster placeholder on error, and set plain drawable resources.
 */
package com.norrivan.presentation.core.binding

import android.widget.ImageView

import androidx.databinding.BindingAdapter

import com.norrivan.presentation.R
import com.squareup.picasso.Picasso

import java.io.File

/**
 * Logo images load without a placeholder while pending, but a failed load still shows the poster
 * placeholder.
 */
@BindingAdapter("logo")
fun ImageView.loadLogo(imageLocation: String?) {
    loadImage(imageLocation, false)
}

@BindingAdapter("image")
fun ImageView.loadImage(imageLocation: String?) {
    loadImage(imageLocation, true)
}

@BindingAdapter("image", "placeholder")
fun ImageView.loadImage(imageLocation: String?, placeholder: Boolean = true) {
    val s: String = imageLocation ?: ""
    // A null or blank location loads nothing and leaves the view's current image in place.
    if (s.isNotBlank()) {
        var creator = Picasso.get().load(s).error(R.drawable.placeholder_poster)
        if (placeholder) {
            creator = creator.placeholder(R.drawable.placeholder_poster)
        }
        creator.into(this)
    }
}

@BindingAdapter("image")
fun ImageView.loadImage(imageFile: File) {
    Picasso.get().load(imageFile)
        .placeholder(R.drawable.placeholder_poster)
        .error(R.drawable.placeholder_poster)
        .into(this)
}

@BindingAdapter("android:src")
fun setImageResource(imageView: ImageView, resource: Int) {
    imageView.setImageResource(resource)
}
