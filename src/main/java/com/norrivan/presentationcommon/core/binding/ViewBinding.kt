/*
 * Data-binding adapter for the onClickThrottled attribute.
 */
package com.norrivan.presentationcommon.core.binding

import android.view.View
import androidx.databinding.BindingAdapter
import com.norrivan.presentationcommon.components.throttledClick.MultipleEventsThrottle

/**
 * Sets a click listener whose clicks go through a [MultipleEventsThrottle], so rapid repeat taps
 * are dropped. A null action clears the listener.
 */
@BindingAdapter("onClickThrottled")
fun View.setClickThrottledListener(onClick: (() -> Unit)?) {
    if (onClick == null) {
        setOnClickListener(null)
        return
    }
    // The throttle is fetched once, when the listener is set, and every later click on this view
    // passes through that same instance.
    val throttle = MultipleEventsThrottle.get()
    setOnClickListener { throttle.processEvent(onClick) }
}
