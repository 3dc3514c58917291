/*
 * Adds a themed dismiss (X) action to an action bar menu when the activity's theme asks for it.
 * The icon is a state list that tints one drawable two ways: the pressed state uses the theme's
 * secondary color, and every other state uses the menu item color. Any exception while reading
 * theme values or resources is logged, and the menu is left without the item.
 */
package tv.belsario.repackaged;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import tv.belsario.R;
import tv.belsario.utils.Logger;

public class ActionBarMenuHelper {

    public static void addDismissMenuItem(Activity activity, Menu menu) {

        try {

            // For dismiss item
            boolean showDismissButton = UiUtils.getThemeBoolean(activity, R.attr.vzb_actionBarShowDismissXButton);
            int themeActionMenuItemColor = UiUtils.getThemeColor(activity, R.attr.vzb_actionBarMenuItemColor);
            int themeSecondaryColor = UiUtils.getThemeColor(activity, R.attr.vzb_secondaryColor);
            StateListDrawable dismissIcon = new StateListDrawable();
            Drawable dismissIconPressed = ContextCompat.getDrawable(activity, R.drawable
                    .vzb_ic_action_dismiss);
            // mutate() gives this drawable its own state, so the color filter does not tint other
            // drawables loaded from the same resource.
            dismissIconPressed.mutate().setColorFilter(themeSecondaryColor, PorterDuff.Mode.SRC_ATOP);
            dismissIcon.addState(new int[]{android.R.attr.state_pressed}, dismissIconPressed);
            Drawable dismissIconNormal = ContextCompat.getDrawable(activity, R.drawable
                    .vzb_ic_action_dismiss);
            dismissIconNormal.mutate().setColorFilter(themeActionMenuItemColor, PorterDuff.Mode
                    .SRC_ATOP);
            // The empty state set matches every state, and a StateListDrawable picks the first
            // entry that matches. This default must therefore be added after the pressed entry, or
            // the pressed tint would never show.
            dismissIcon.addState(new int[] {}, dismissIconNormal);

            if (showDismissButton) {
                String accessibilityDismiss = "";
                if (activity != null) {
                    accessibilityDismiss = activity.getResources().getString(R.string.vzb_accessibility_dismiss);
                }

                MenuItem dismissItem = menu.add(Menu.NONE, R.id.menu_item_dismiss, Menu.NONE, accessibilityDismiss);
                dismissItem.setIcon(dismissIcon)
                        .setShowAsActionFlags(MenuItem
                                .SHOW_AS_ACTION_ALWAYS);
            }

        } catch (Exception e) {
            Logger.w("Belsario", "ActionBar menu resource id not found");
        }
    }
}
