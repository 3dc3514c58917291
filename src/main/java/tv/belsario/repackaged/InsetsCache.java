/*
 * Keeps the window insets in a static volatile field, so any thread reads the latest value without
 * locking. setCachedInsets stores new insets and, when given a context, sends
 * ACTION_INSETS_CHANGED through LocalBroadcastManager. applyInsets adds the chosen sides to the
 * caller's extra values and writes the sums to the view's margins or padding.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tv.belsario.utils.Logger;

/**
 * The last system-bar insets of the host window. The cards apply them to their root views so
 * their content stays clear of the status and navigation bars; a change is announced with the
 * local ACTION_INSETS_CHANGED broadcast so cards already on screen apply the new values.
 */
public final class InsetsCache {

    private static final String TAG = "InsetsCache";

    /**
     * Null until setCachedInsets is first called. applyInsets does nothing while it is null.
     */
    private static volatile Insets cachedInsets;

    private InsetsCache() {}

    public static Insets getCachedInsets() {
        return cachedInsets;
    }

    public static void setCachedInsets(Context context, Insets insets) {
        cachedInsets = insets;
        Logger.d(TAG, "Cached insets: " + insets);
        // With a null context the value is still stored, but no broadcast goes out, so views
        // already on screen keep their old values until they apply again.
        if (context != null) {
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent(BelsarioConstants.ACTION_INSETS_CHANGED));
        }
    }

    /**
     * Applies the cached insets to view: each side whose flag is set gets the cached inset plus
     * the given extra; other sides get just the extra. With asMargin the values go to the view's
     * margins (when its layout params have them), otherwise to its padding.
     */
    public static void applyInsets(View view, int extraLeft, int extraTop, int extraRight, int extraBottom,
                                   boolean left, boolean top, boolean right, boolean bottom,
                                   boolean asMargin) {
        // Read once into a local, so all four sides come from the same Insets object even if
        // another thread replaces the cached value in the meantime.
        Insets insets = cachedInsets;
        if (view == null || insets == null) {
            return;
        }
        // Example: inset top 48, extraTop 16 and top true give t = 64. With top false, t is just
        // 16.
        int l = extraLeft + (left ? insets.left : 0);
        int t = extraTop + (top ? insets.top : 0);
        int r = extraRight + (right ? insets.right : 0);
        int b = extraBottom + (bottom ? insets.bottom : 0);
        // When asMargin is set but the layout params are null or not MarginLayoutParams, the
        // values go to padding instead.
        if (asMargin && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(l, t, r, b);
            // setLayoutParams is called again so the view asks for a new layout with the changed
            // margins.
            view.setLayoutParams(params);
        } else {
            view.setPadding(l, t, r, b);
        }
    }
}
