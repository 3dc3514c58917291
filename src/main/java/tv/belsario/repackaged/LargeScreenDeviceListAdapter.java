package tv.belsario.repackaged;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A device list adapter based on {@link ResizingDeviceListAdapter}
 *
 */

public class LargeScreenDeviceListAdapter extends ResizingDeviceListAdapter {

    /**
     * Constructor
     *
     * @param pContext           the context
     * @param pListView          the {@link android.widget.ListView} to set adapter
     * @param pDeviceList        the devices to show
     * @param pLayoutItemResID   the layout for a device row item
     */
    public LargeScreenDeviceListAdapter(Context pContext, ListView pListView, ArrayList<ScreenDevice> pDeviceList, int pLayoutItemResID) {
        // This adds nothing to ResizingDeviceListAdapter; all four arguments pass unchanged to its
        // constructor.
        super(pContext, pListView, pDeviceList, pLayoutItemResID);
    }

}
