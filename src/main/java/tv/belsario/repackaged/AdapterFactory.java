/*
 * Picks which device list adapter to build and passes the same context, list view, devices and
 * display mode to each. The workflow type is checked first, so a Chromecast workflow gets its
 * adapter on any screen size; otherwise screen size decides.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;

import tv.belsario.api.LayoutsConfig;

/**
 * Bridge of sorts, that can create multiple adapters
 */

public class AdapterFactory {

    public static DeviceListAdapter createAdapter(Context context, ListView listView, ArrayList<ScreenDevice> devices, int displayMode) {

        boolean isPhone = UiUtils.isSmallScreen(context);
        LayoutsConfig.WorkflowType workflow = UiConfigRegistry.getLayouts().getWorkflowType();

        if (LayoutsConfig.WorkflowType.CHROMECAST.equals(workflow)) {
            return new ChromecastDeviceListAdapter(context, listView, devices, displayMode);
        } else {
            if (isPhone) {
                return new SmallScreenDeviceListAdapter(context, listView, devices, displayMode);
            } else {
                return new LargeScreenDeviceListAdapter(context, listView, devices, displayMode);
            }

        }
    }


}
