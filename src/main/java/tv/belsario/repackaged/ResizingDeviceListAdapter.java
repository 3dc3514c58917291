/*
 * Backs the device picker ListView. The constructor and setItems pass the list through
 * prioritizeCurrentDevice. getView chooses each row's style from InstanceHolder's
 * screen-connected, current and pending devices and the connection state. The overridden
 * notifyDataSetChanged measures one row to size or pad the ListView before the base class redraws.
 * getItem, getCount and getView read the items field. PowerOnController decides whether an
 * unconnected, power-capable device shows a power switch or looks unavailable. Each
 * DeviceViewHolder style sets every row attribute, so one call fully defines a row's look.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

/**
 * Adapter for the device picker list. It keeps items sorted with the current device first, picks
 * one row style per device from global state, and resizes the ListView on every data change.
 */
public class ResizingDeviceListAdapter extends DeviceListAdapter {

    /**
     * Held weakly, so get() can return null. The size helpers below then fall back to phone and
     * portrait defaults.
     */
    private WeakReference<Context> contextRef;
    /**
     * Held weakly like contextRef, but notifyDataSetChanged calls get() on it several times with
     * no fallback, so the ListView must still exist whenever the data changes.
     */
    private WeakReference<ListView> listViewRef;
    /**
     * The list shown by every adapter method. Because prioritizeCurrentDevice reorders in place,
     * it is the very list object the caller passed in.
     */
    private ArrayList<ScreenDevice> items;

    /**
     * Consulted only for rows that support power on and are neither screen-connected, current nor
     * powering on.
     */
    private PowerOnController powerOnCtlr;

    /**
     * Multiplier of one measured row height when the list height is capped. A 100 px row gives 450
     * px on a tablet and 250 px on a phone.
     */
    private final float expandedHeightRatio = 4.5F;
    private final float collapsedHeightRatio = 2.5F;

    public ResizingDeviceListAdapter(Context context, ListView listView, ArrayList<ScreenDevice> objects, int resource) {

        super(context, listView, objects, resource);

        contextRef = new WeakReference<>(context);
        listViewRef = new WeakReference<>(listView);

        // objects is reordered in place here, after it was already handed to the superclass
        // constructor.
        this.items = prioritizeCurrentDevice(objects);

        powerOnCtlr = new PowerOnController(context);

    }

    /**
     * Returns the phone ratio (2.5) when the Context is gone.
     */
    private float getRowHeightRatio() {
        boolean isTablet = false;
        if (this.contextRef.get() != null) {
            isTablet = UiUtils.isTablet(this.contextRef.get());
        }
        return isTablet ? expandedHeightRatio : collapsedHeightRatio;
    }

    /**
     * Number of rows allowed before the list height is capped: 4 on a tablet, 2 on a phone or when
     * the Context is gone.
     */
    private int getVisibleItemCount() {
        boolean isTablet = false;
        if (this.contextRef.get() != null) {
            isTablet = UiUtils.isTablet(this.contextRef.get());
        }
        return isTablet ? 4 : 2;
    }

    /**
     * True only in portrait with more devices than getVisibleItemCount(). Portrait is assumed when
     * the Context is gone. For example, 3 devices on a portrait phone gives true, and 2 gives
     * false.
     */
    private boolean shouldAddBottomPadding() {
        boolean aboveThreshold = false;
        // An empty list never passes, since getVisibleItemCount is at least 2. On a tablet, 5
        // devices pass and 4 do not.
        if (items.size() > 0) {
            if (items.size() > getVisibleItemCount()) {
                aboveThreshold = true;
            }
        }
        boolean isPortrait = true;
        if (this.contextRef.get() != null) {
            isPortrait = UiUtils.isPortrait(this.contextRef.get());
        }
        return aboveThreshold && isPortrait;
    }

    /**
     * True only for a tablet in landscape; false when the Context is gone.
     */
    private boolean shouldPadBottom() {
        return (this.contextRef.get() != null && UiUtils.isTablet(this.contextRef.get())
                && UiUtils.isLandscape(this.contextRef.get()));
    }

    /**
     * Sorts the given list in place by ScreenDevice's natural order, then moves the current device to
     * index 0. It returns the same list object, so the caller's list is reordered too. Null in
     * gives null out. A failing sort is only logged, and the move still runs.
     */
    protected ArrayList<ScreenDevice> prioritizeCurrentDevice(ArrayList<ScreenDevice> devices) {
        // Read from InstanceHolder before sorting. If it is null, or no list entry equals it, the
        // list is left in sorted order only.
        ScreenDevice currentDevice = InstanceHolder.getInstance().getCurrentDevice();
        if (devices != null) {
            try {
                // Sort the ArrayList
                Collections.sort(devices);
            } catch (Exception e) {
                Logger.w(getClass().getSimpleName(), e.getLocalizedMessage());
            }

            if (currentDevice != null) {
                // Move the current device, if listed, to the first position
                Iterator<ScreenDevice> iterator = devices.iterator();
                while (iterator.hasNext()) {
                    ScreenDevice device = iterator.next();
                    // The match uses equals, but the instance inserted is currentDevice itself.
                    // That keeps getView's identity check item == currentDevice true for the first
                    // row.
                    if (device.equals(currentDevice)) {
                        // For a sorted list [A, B, C] whose C equals the current device, the list
                        // becomes [current, A, B].
                        iterator.remove();
                        devices.add(0, currentDevice);
                        // Only the first match moves. Stopping here also keeps the iterator from
                        // being used after add.
                        break;
                    }
                }
            }
        }
        return devices;
    }

    @Override
    public ScreenDevice getItem(int position) {
        // position must lie in 0 to getCount() - 1. An index outside that range makes ArrayList
        // throw IndexOutOfBoundsException.
        return items.get(position);
    }

    public void setItems(ArrayList<ScreenDevice> devices) {
        // Reorders the passed list in place before showing it.
        this.items = prioritizeCurrentDevice(devices);
        // This is the overridden notifyDataSetChanged, so each new list also resizes the ListView
        // unless paused or empty.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DeviceViewHolder mViewHolder;

        ScreenDevice item = items.get(position);

        // These four are read from InstanceHolder for every bound row, so a row reflects global
        // state only as of its last getView. A state change shows once the list is redrawn.
        final ScreenDevice pendingDevice = InstanceHolder.getInstance().getPendingDevice();
        final ScreenDevice screenConnectedDevice = InstanceHolder.getInstance().getScreenConnectedDevice();
        final ScreenDevice currentDevice = InstanceHolder.getInstance().getCurrentDevice();
        final DeviceStateManager.ConnectionState state = InstanceHolder.getInstance().getState();

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because the ListView adds the returned row itself. When called
            // from notifyDataSetChanged, the parent is the ListView from listViewRef.
            convertView = inflater.inflate(R.layout.vzb_layout_device_list_item, parent, false);

            mViewHolder = new DeviceViewHolder();

            // Getting the XML references of the components
            mViewHolder.iconView = (ImageView) convertView.findViewById(R.id.vzb_deviceListItem_iconView);
            mViewHolder.friendlyNameView = (TextView) convertView.findViewById(R.id.vzb_deviceListItem_friendlyNameTextView);
            mViewHolder.deviceTypeView = (TextView) convertView.findViewById(R.id.vzb_deviceListItem_deviceTypeTextView);
            mViewHolder.checkboxView = (ImageView) convertView.findViewById(R.id.radio_select);
            mViewHolder.loadingBar = (ProgressBar) convertView.findViewById(R.id.device_loadingBar);
            mViewHolder.turningOnBar = (ProgressBar) convertView.findViewById(R.id.device_turningOn);
            mViewHolder.dividerView = convertView.findViewById(R.id.divider);

            // Set the Holder
            convertView.setTag(mViewHolder);

        } else {

            mViewHolder = (DeviceViewHolder) convertView.getTag();
        }

        boolean isDirty = false;

        // Re-enable the name first, because a recycled row may still be disabled by the power-on
        // branch below.
        mViewHolder.friendlyNameView.setEnabled(true);

        mViewHolder.friendlyNameView.setText(item.friendlyName);
        mViewHolder.deviceTypeView.setText(item.getDeviceType().getDisplayName().toUpperCase());

        // Screen connected device
        if (item == screenConnectedDevice) {

            // Check, Colored
            mViewHolder.applyActiveStyle(item);
            isDirty = true;
        }
        else if (item == currentDevice) {

            // Loading, Grey
            mViewHolder.applyLoadingStyle(item);
            isDirty = true;
        }
        else if (state == DeviceStateManager.ConnectionState.SCREEN_POWER_ON_STARTED && item.equals(pendingDevice)) {

            // Turning on
            mViewHolder.applyPowerOnStyle(item);
            isDirty = true;
        }
        else {

            boolean allowsPowerOn = item.supportsPowerOn();

            // A device without power-on support that matched nothing above falls through to the
            // idle style.
            if (allowsPowerOn) {

                // True shows the power switch. False greys the row out as unavailable, even though
                // the device supports power on.
                boolean hasServices = powerOnCtlr.canPowerOn(item);

                if (hasServices) {

                    // Powered Off
                    mViewHolder.applySwitchStyle(item);
                    isDirty = true;

                } else {

                    // Unavailable, Grey
                    mViewHolder.applyInactiveStyle(item);
                    isDirty = true;
                }

                // While paused, only power-on-capable rows that are not connected, current or
                // powering on get a disabled name.
                if (BelsarioContext.getInstance().isPaused()) {
                    mViewHolder.friendlyNameView.setEnabled(false);
                }
            }
        }

        // Every row gets exactly one apply*Style call, so a recycled row never keeps the previous
        // row's look.
        if (!isDirty) {

            // Idle and Tappable
            mViewHolder.applyIdleStyle(item);
        }

        // Divider hidden only under the last row. INVISIBLE keeps its space, so all rows stay the
        // same height.
        mViewHolder.dividerView.setVisibility((position + 1) == items.size() ? View.INVISIBLE : View.VISIBLE);

        // Return the created View
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {

        // When paused or empty, the list keeps its previous size and padding.
        if (BelsarioContext.getInstance().isPaused()) {
            super.notifyDataSetChanged();
            return;
        }

        if (items.isEmpty()) {
            super.notifyDataSetChanged();
            return;
        }

        // Size the list from the height of a single row so that extra devices can be scrolled to
        View childView = getView(0, null, listViewRef.get());
        // measure(0, 0) passes UNSPECIFIED specs for width and height, so the row reports its
        // natural height without constraints.
        childView.measure(0, 0);
        int singleItemHeight = childView.getMeasuredHeight();

        // The ListView's parent must be a RelativeLayout, since its layout params are cast to that
        // type.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listViewRef.get().getLayoutParams();

        // Capped case: the existing params are changed in place, for example a 100 px row on a
        // phone gives 250 px, and padding is cleared.
        if (shouldAddBottomPadding()) {
            layoutParams.height = (int) (singleItemHeight * getRowHeightRatio());
            listViewRef.get().setPadding(0, 0, 0, 0);
        } else if (shouldPadBottom()) {
            // Tablet in landscape: the list keeps its current layout params and gets one row's
            // height of bottom padding, for example 100 px below a 100 px row.
            listViewRef.get().setPadding(0, 0, 0, singleItemHeight);
        } else {
            // Otherwise the list wraps its content with no padding.
            listViewRef.get().setPadding(0, 0, 0, 0);
            // Fresh params replace any capped height set by an earlier call, so the list can grow
            // back to wrap its content after devices are removed or the screen rotates.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            listViewRef.get().setLayoutParams(p);
        }
        // Needed for the capped branch, which changes the existing params in place without
        // setLayoutParams, so the new height gets laid out.
        listViewRef.get().requestLayout();

        // The base class is notified last, after the ListView has its new size and padding.
        super.notifyDataSetChanged();
    }

    /**
     * Caches a row's child views. Each apply*Style sets the icon, both text colors, the checkbox
     * image and tint, and both progress bars, so styles fully overwrite one another.
     */
    private class DeviceViewHolder {

        private ImageView iconView;
        private TextView friendlyNameView;
        private TextView deviceTypeView;
        private ImageView checkboxView;
        private ProgressBar loadingBar;
        private ProgressBar turningOnBar;
        private View dividerView;

        public DeviceViewHolder() {
        }

        private void setIconResource(int drawableID) {
            iconView.setImageResource(drawableID);
        }

        public void applyIdleStyle(ScreenDevice item) {

            // Unlike the size helpers, the style methods have no fallback for a missing Context.
            // They expect contextRef to still hold it.
            int activeColor = ContextCompat.getColor(contextRef.get(), R.color.vzb_device_default_active_selector);
            int idleColor = ContextCompat.getColor(contextRef.get(), R.color.vzb_subtext_default);
            int inactiveColor = ContextCompat.getColor(contextRef.get(), R.color.vzb_device_inactive_selector);

            setIconResource(UiUtils.getDeviceIconRes(item));

            friendlyNameView.setTextColor(activeColor);
            deviceTypeView.setTextColor(idleColor);

            checkboxView.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
            checkboxView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_ATOP);
            UiUtils.tintDrawable(contextRef.get(), checkboxView.getDrawable(), inactiveColor);

            loadingBar.setVisibility(View.GONE);
            // turningOnBar is hidden with INVISIBLE and so keeps its space in every style, while
            // loadingBar is hidden with GONE and takes none.
            turningOnBar.setVisibility(View.INVISIBLE);
        }

        public void applyActiveStyle(ScreenDevice item) {

            // The name color comes from the device through UiUtils.getDeviceColorRes, as in the
            // loading and power-on styles, whereas idle uses a fixed color resource.
            int activeColor = ContextCompat.getColor(contextRef.get(), UiUtils.getDeviceColorRes(item));
            int idleColor = ContextCompat.getColor(contextRef.get(), R.color.vzb_subtext_default);

            setIconResource(UiUtils.getDeviceIconRes(item));

            friendlyNameView.setTextColor(activeColor);
            deviceTypeView.setTextColor(idleColor);

            checkboxView.setImageResource(R.drawable.vzb_ic_checkbox);
            // mutate() keeps this color filter off the drawable state shared with other rows using
            // the same image.
            checkboxView.getDrawable().mutate().setColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP);

            loadingBar.setVisibility(View.GONE);
            turningOnBar.setVisibility(View.INVISIBLE);
        }

        public void applyLoadingStyle(ScreenDevice item) {

            int activeColor = ContextCompat.getColor(contextRef.get(), UiUtils.getDeviceColorRes(item));
            int idleColor = ContextCompat.getColor(contextRef.get(), R.color.vzb_subtext_default);
            int inactiveColor = ContextCompat.getColor(contextRef.get(), R.color.vzb_device_inactive_selector);

            setIconResource(UiUtils.getDeviceIconRes(item));

            friendlyNameView.setTextColor(activeColor);
            deviceTypeView.setTextColor(idleColor);

            checkboxView.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
            checkboxView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_ATOP);
            UiUtils.tintDrawable(contextRef.get(), checkboxView.getDrawable(), inactiveColor);

            // The loading style differs from idle only in the name color, taken from the device,
            // and in showing loadingBar.
            loadingBar.setVisibility(View.VISIBLE);
            turningOnBar.setVisibility(View.INVISIBLE);
        }

        public void applyInactiveStyle(ScreenDevice item) {

            int inactiveColor = ContextCompat.getColor(contextRef.get(), R.color.vzb_device_inactive_selector);

            setIconResource(UiUtils.getDeviceIconRes(item));

            // Both texts take the inactive color here, which is what greys out an unavailable row.
            friendlyNameView.setTextColor(inactiveColor);
            deviceTypeView.setTextColor(inactiveColor);

            checkboxView.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
            checkboxView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_ATOP);
            UiUtils.tintDrawable(contextRef.get(), checkboxView.getDrawable(), inactiveColor);

            loadingBar.setVisibility(View.GONE);
            turningOnBar.setVisibility(View.INVISIBLE);
        }

        public void applySwitchStyle(ScreenDevice item) {

            int hiddenColor = ContextCompat.getColor(contextRef.get(), R.color.vzb_device_inactive_selector);
            int switchColor = ContextCompat.getColor(contextRef.get(), R.color.vzb_device_inactive_with_switch_selector);
            int idleColor = ContextCompat.getColor(contextRef.get(), R.color.vzb_subtext_default);


            setIconResource(UiUtils.getDeviceIconRes(item));

            friendlyNameView.setTextColor(switchColor);
            deviceTypeView.setTextColor(idleColor);

            checkboxView.setImageResource(R.drawable.vzb_ic_tv_power_on);
            // The one-argument ImageView.setColorFilter uses SRC_ATOP, the mode the other styles
            // pass explicitly. tintDrawable then tints the drawable itself with the switch color.
            checkboxView.setColorFilter(hiddenColor);

            UiUtils.tintDrawable(contextRef.get(), checkboxView.getDrawable(), switchColor);

            loadingBar.setVisibility(View.GONE);
            turningOnBar.setVisibility(View.INVISIBLE);
        }

        public void applyPowerOnStyle(ScreenDevice item) {

            int activeColor = ContextCompat.getColor(contextRef.get(), UiUtils.getDeviceColorRes(item));

            setIconResource(UiUtils.getDeviceIconRes(item));

            friendlyNameView.setTextColor(UiUtils.withAlpha(0.58, activeColor));
            deviceTypeView.setTextColor(UiUtils.withAlpha(0.58, activeColor));

            // Unlike the idle, loading, inactive and switch styles, no tintDrawable call follows,
            // so only the view's color filter colors the icon.
            checkboxView.setImageResource(R.drawable.vzb_ic_tv_power_on);
            checkboxView.setColorFilter(UiUtils.withAlpha(0.39, activeColor));

            loadingBar.setVisibility(View.GONE);
            // The only style that shows turningOnBar, matching the SCREEN_POWER_ON_STARTED branch
            // in getView.
            turningOnBar.setVisibility(View.VISIBLE);
        }
    }

}
