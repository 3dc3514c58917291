/*
 * Hands the context, list view, devices and display mode straight to ResizingDeviceListAdapter and
 * adds no behaviour of its own. Any change to rows or sizing there changes this adapter as well.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Device list adapter for the Chromecast workflow. The workflow shows the same cast rows on every
 * screen size, so it uses the rows, ordering and list sizing of {@link ResizingDeviceListAdapter}
 * whether the screen is small or large.
 */
public class ChromecastDeviceListAdapter extends ResizingDeviceListAdapter {

    public ChromecastDeviceListAdapter(Context context, ListView listView, ArrayList<ScreenDevice> devices, int displayMode) {
        super(context, listView, devices, displayMode);
    }
}
