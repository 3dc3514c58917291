package com.amazon.avod.playbackclient.subtitle.views.util;

import android.widget.TextView;

import javax.annotation.Nonnull;

/**
 * Draws one kind of subtitle text edge (none, raised, depressed, ...) on a text view.
 */
interface EdgeRenderAction {

    /**
     * Applies the edge to the text view.
     */
    void renderEdge(@Nonnull TextView textView);
}
