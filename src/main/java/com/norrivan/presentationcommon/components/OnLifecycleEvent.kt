/*
 * Ties a lifecycle observer to the composable's time in the composition: the effect registers the
 * observer on entry and removes it on leaving.
 */
package com.norrivan.presentationcommon.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Observes the lifecycle of the current [LocalLifecycleOwner] while this composable is in the
 * composition and reports every lifecycle event with its owner. The latest [onEvent] is always used.
 */
@Composable
fun OnLifecycleEvent(onEvent: (owner: LifecycleOwner, event: Lifecycle.Event) -> Unit) {
    // The registered observer calls the newest lambda without being registered again when onEvent
    // changes.
    val currentOnEvent by rememberUpdatedState(onEvent)
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new owner removes the observer from the old lifecycle and adds one
    // to the new.
    DisposableEffect(lifecycleOwner) {
        val lifecycle = lifecycleOwner.lifecycle
        val observer = LifecycleEventObserver { owner, event -> currentOnEvent(owner, event) }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
}
