/*
 * Builds or recycles one row per device. A recycled DeviceListItemView is reused as it is, and any
 * other convertView is ignored in favour of a new row built from the parent's context. Each row is
 * then bound to its device and given the adapter's alpha.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Device list adapter for small screens. Each row is a {@link DeviceListItemView}; displayMode is
 * the row style, applied as a theme to the row's context (0 leaves the parent's theme).
 */
public class SmallScreenDeviceListAdapter extends DeviceListAdapter {

    public SmallScreenDeviceListAdapter(Context context, ListView listView, ArrayList<ScreenDevice> devices, int displayMode) {
        super(context, listView, devices, displayMode);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceListItemView row;
        // A recycled row keeps the theme it was built with. Only newly created rows pick up
        // displayMode.
        if (convertView instanceof DeviceListItemView) {
            row = (DeviceListItemView) convertView;
        } else {
            Context context = parent.getContext();
            if (displayMode != 0) {
                context = new ContextThemeWrapper(context, displayMode);
            }
            row = new DeviceListItemView(context);
        }

        // Rebound on every call, since a recycled row still shows its previous device.
        row.setDevice(getItem(position));

        // UNSET_ALPHA leaves the row fully opaque.
        row.setAlpha(alpha == UNSET_ALPHA ? 1f : alpha);
        return row;
    }
}
