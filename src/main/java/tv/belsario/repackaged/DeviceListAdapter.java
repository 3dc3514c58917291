package tv.belsario.repackaged;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.belsario.utils.Logger;

/**
 * Base adapter for lists of devices.
 *
 */
public abstract class DeviceListAdapter extends BaseAdapter {

    /** Context for the adapter */
    private WeakReference<Context> contextRef;

    /** List of ScreenDevice objects */
    private List<ScreenDevice> devices;

    /** Alpha for the list items */
    protected float alpha = UNSET_ALPHA;

    /** Constant for Unset alpha **/
    protected static final float UNSET_ALPHA = -1;

    /** List view to which the adapter is attached */
    private WeakReference<ListView> listViewRef;

    /** display mode **/
    protected int displayMode;

    /**
     * Constructor
     *
     * @param context
     *            Context for the adapter
     * @param listView
     *            List view to which the adapter is attached
     * @param devices
     *            List of {@link ScreenDevice} objects.
     * @param displayMode
     *            Display mode
     */
    public DeviceListAdapter(Context context, ListView listView, ArrayList<ScreenDevice> devices, int displayMode) {
        // Weak references keep the adapter from holding the context and list view alive; the
        // getters return null once they are collected.
        contextRef = new WeakReference<>(context);
        listViewRef = new WeakReference<>(listView);
        // The caller's list is sorted in place and kept as it is, not copied.
        this.devices = sortDevices(devices);
        this.displayMode = displayMode;
    }

    /**
     * Return context for the adapter
     *
     * @return a context
     */
    protected Context getContext() {
        if (contextRef.get() != null) {
            return contextRef.get();
        }
        return null;
    }

    /**
     * Return reference to ListView object attached to the adapter.
     * @return a list view
     */
    protected ListView getListView() {
        if (listViewRef.get() != null) {
            return listViewRef.get();
        }
        return null;
    }

    /**
     * Return list of device list objects currently in the adapter.
     */
    protected List<ScreenDevice> getDevices() {
        return devices;
    }

    /**
     * Set list of device list objects in the adapter and fire the
     * {@link #notifyDataSetChanged()} method.
     */
    public void setDevices(List<ScreenDevice> devices) {
        this.devices = sortDevices(devices);
        this.notifyDataSetChanged();
    }

    /**
     * Sort the devices and move the current device to the top
     * @param devices
     */
    protected List<ScreenDevice> sortDevices(List<ScreenDevice> devices) {
        ScreenDevice currDevice = InstanceHolder.getInstance().getCurrentDevice();

        // Sort by natural order.
        if (devices != null) {
            try {
                // Natural order comes from ScreenDevice's compareTo. If sorting throws, the list keeps
                // its current order.
                Collections.sort(devices);
            } catch (Exception e) {
                // Log and keep the current order if sorting fails.
                Logger.w(getClass().getSimpleName(),e.getLocalizedMessage());
            }

            // Move current device to the top.
            if (currDevice != null) {
                for(ScreenDevice currentDevice : devices) {
                    // Matched by equals; the instance from InstanceHolder is inserted at the top,
                    // not the list's own element.
                    if (currentDevice.equals(currDevice)) {
                        devices.remove(currentDevice);
                        devices.add(0, currDevice);
                        // Stopping right after the change keeps the for-each from iterating a
                        // modified list.
                        break;
                    }
                }
            }
        }
        return devices;
    }

    /**
     * Return the number of devices in the adapter.
     */
    @Override
    public int getCount() {
        return devices.size();
    }

    /**
     * Return object at the position (index) in the adapter.
     * @param index
     */
    @Override
    public ScreenDevice getItem(int index) {
        // Indices at or past the end return null.
        if (index >= devices.size())
            return null;

        return devices.get(index);
    }

    /**
     * Set opacity for the list items and refresh the list
     * @param alpha
     *          Alpha for the items.
     */
    public void setAlpha(float alpha) {
        // UNSET_ALPHA (-1) means no alpha is applied; notifyDataSetChanged redraws the rows.
        this.alpha = alpha;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the ID of the object at the position (index) in the adapter.
     * @param position
     */
    @Override
    public long getItemId(int position) {
        // The id is the row position, so an item's id changes when the list is re-sorted.
        return position;
    }

    /**
     *
     * Always returns true because row ids are unique
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Builds the view to be shown for the device at the given position in
     * the data set.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base returns the recycled view as is, null when there is none; subclasses build the
        // rows.
        return convertView;
    }

}
