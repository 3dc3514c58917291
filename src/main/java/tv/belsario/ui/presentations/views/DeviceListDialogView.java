package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

import tv.belsario.R;

/**
 * A customized dialog view to show the device list info.
 */
public class DeviceListDialogView extends DialogView {

    /**
     * The list of device to be cast-selected.
     */
    final DeviceListView deviceList;

    /**
     * Construct with context, so to resolve resources.
     *
     * @param context the resource-helper to resolve resources.
     */
    public DeviceListDialogView(Context context) {
        this(context, null);
    }

    /**
     * Construct with context and attribute-set, so to resolve resources.
     *
     * @param context the resource-helper to resolve resources.
     * @param attrs the attribute-set to support user customization from XML.
     */
    public DeviceListDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Construct with context, style, so to resolve resources.
     *
     * @param context the resource-helper to resolve resources.
     * @param attrs the attribute-set to support user customization from XML.
     * @param defStyle the style information to get the resources.
     */
    public DeviceListDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The base setContentView is used because this class's override ignores calls. Later
        // setContentView calls from outside cannot replace the list layout.
        super.setContentView(R.layout.vzb_view_device_list_dialog);

        // The list is found only after the fixed layout is set.
        deviceList = findViewById(R.id.device_list_view);
    }

    /**
     * Ignored; this view uses its own fixed layout.
     *
     * @param layoutResID ignored.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Do nothing, we have handle this differently
    }
}
