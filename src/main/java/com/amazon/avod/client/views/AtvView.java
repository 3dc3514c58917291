package com.amazon.avod.client.views;

import android.view.View;

import javax.annotation.Nonnull;

/**
 * View logic that is backed by an Android {@link View}.
 */
public interface AtvView {
    /** Retrieve the {@link View} backing this view logic, which may subsequently be used to manipulate the current UI state. */
    @Nonnull View asView();
}
