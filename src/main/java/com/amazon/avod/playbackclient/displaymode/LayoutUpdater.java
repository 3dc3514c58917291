package com.amazon.avod.playbackclient.displaymode;

import android.view.View;

import com.amazon.avod.util.PlayerDLog;

/**
 * An {@link View.OnLayoutChangeListener} that can be used as a listener
 * for views to trigger updates when the view size changes.
 */
public abstract class LayoutUpdater implements View.OnLayoutChangeListener {

    @Override
    public void onLayoutChange(final View v, final int left, final int top, final int right,
                               final int bottom, final int oldLeft, final int oldTop,
                               final int oldRight, final int oldBottom) {
        // Size is compared against the old bounds, not the position, so a view that only moves is
        // ignored.
        final int width = v.getWidth();
        final int oldWidth = oldRight - oldLeft;
        final int height = v.getHeight();
        final int oldHeight = oldBottom - oldTop;
        // Only a size change triggers update(); e.g. bounds 0..100 shifted to 50..150 keep width
        // 100 and do nothing.
        if (width != oldWidth || height != oldHeight) {
            PlayerDLog.logf("view %d size changed from (w=%s h=%s) to (w=%s h=%s)",
                    v.getId(), oldWidth, oldHeight, width, height);
            update();
        }
    }

    /**
     * Runs once per detected size change, so it may run many times for the same view.
     */
    protected abstract void update();
}
