package com.amazon.video.sdk.player

import android.view.View

/**
 * A View exposed by underlying Player to display Ad Content.
 */
interface AdViewProvider {
    /**
     * This is declared val, so callers cannot replace the View, though an implementation may
     * compute it on each read.
     */
    val view: View
}
