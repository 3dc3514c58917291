/*
 * Builds a device list row: inflates its layout, reads styled attributes that set accessory
 * visibility and create a themed DeviceInfoView at the start of the row, and on setDevice picks
 * one accessory look from the shared connection state. Each look sets the icon and the visibility
 * of the loading and power-on bars, and no look shows both bars. setDevice uses deviceInfoView
 * without a check, so the style must supply the deviceInfoViewStyle attribute.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.view.ContextThemeWrapper;

import java.util.List;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.DeviceInfoView;

public class DeviceListItemView extends FrameLayout {

	/**
	 * Both start false and change only when the style sets them; the getBoolean defaults never
	 * apply, since the loop visits only attributes that are present.
	 */
	private boolean showAccessory, showFirstInListAccessory;

	private final LinearLayout rootView;
	private ViewGroup accessoryView;
	private ImageView accessoryIcon;
	private ProgressBar loadingBar;
	private ProgressBar turningOnBar;
	private DeviceInfoView deviceInfoView;

	public DeviceListItemView(Context context) {
		this(context, null);
	}

	public DeviceListItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DeviceListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.vzb_view_device_list_item, this);

		rootView = (LinearLayout) findViewById(R.id.deviceListItem_rootView);
		accessoryView = (ViewGroup) findViewById(R.id.deviceListItem_accessory);
		accessoryIcon = (ImageView) findViewById(R.id.deviceListItem_accessory_icon);
		loadingBar = (ProgressBar) findViewById(R.id.deviceListItem_loadingBar);
		turningOnBar = (ProgressBar) findViewById(R.id.deviceListItem_turningOn);

		// Runs after the findViewById calls, so rootView exists when initDeviceInfoView adds to
		// it.
		readAttributes(context, attrs, defStyle, 0);
	}

	private void readAttributes(Context context,
								AttributeSet attrs,
								int defStyle,
								int defStyleRes) {
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBDeviceListItemView, defStyle, defStyleRes);
		final int indexCount = a.getIndexCount();
		for (int i = 0; i < indexCount; i++) {
			int attr = a.getIndex(i);
			if (R.styleable.VZBDeviceListItemView_vzb_showAccessory == attr) {
				showAccessory = a.getBoolean(attr, true);
			} else if (R.styleable.VZBDeviceListItemView_vzb_listItemStyle == attr) {
			} else if (R.styleable.VZBDeviceListItemView_vzb_showFirstInListAccessory == attr) {
				showFirstInListAccessory = a.getBoolean(attr, false);
			} else if (R.styleable.VZBDeviceListItemView_vzb_deviceInfoViewStyle == attr) {
				initDeviceInfoView(attr, attrs, defStyle);
			}
		}
		// Recycled before the styler call, which gets attrs and the style ids rather than this
		// array.
		a.recycle();
		ListViewStyler.apply(this, attrs, defStyle, defStyleRes);
	}

	private void initDeviceInfoView(int attr, AttributeSet attrs, int defStyle) {
		final int infoViewStyle =
				AttributeResolver.getStyledResourceId(attr,
						getContext(),
						attrs,
						R.styleable.VZBDeviceListItemView,
						defStyle);

		// The resolved style becomes the theme of the new view's context, so the info view is
		// styled through that theme.
		Context themedContext = new ContextThemeWrapper(getContext(), infoViewStyle);

		deviceInfoView = new DeviceInfoView(themedContext);
		LinearLayout.LayoutParams deviceInfoParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 gives the info view the spare space of rootView, and index 0 places it before
		// the children already there.
		deviceInfoParams.weight = 1;
		rootView.addView(deviceInfoView, 0, deviceInfoParams);
	}

	/**
	 * Each look hides the loading bar with GONE but the power-on bar with INVISIBLE, so the
	 * power-on bar keeps its space in every state.
	 */
	private void showInactive() {
		accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
		loadingBar.setVisibility(GONE);
		turningOnBar.setVisibility(INVISIBLE);
	}

	private void showAvailable() {
		accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox);
		loadingBar.setVisibility(GONE);
		turningOnBar.setVisibility(INVISIBLE);
	}

	private void showConnecting() {
		accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
		loadingBar.setVisibility(VISIBLE);
		turningOnBar.setVisibility(INVISIBLE);
	}

	private void showConnected() {
		accessoryIcon.setImageResource(R.drawable.vzb_ic_checkmark);
		loadingBar.setVisibility(GONE);
		turningOnBar.setVisibility(INVISIBLE);
	}

	private void showPoweringOn() {
		accessoryIcon.setImageResource(R.drawable.vzb_ic_tv_power_on);
		loadingBar.setVisibility(GONE);
		turningOnBar.setVisibility(VISIBLE);
	}

	/**
	 * For devices that support power-on: the power icon when the controller says this device can
	 * be powered on, otherwise the inactive checkbox.
	 */
	private void setOff(boolean powerOnOverride) {
		if (powerOnOverride) {
			accessoryIcon.setImageResource(R.drawable.vzb_ic_tv_power_on);
		} else {
			accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
		}
		loadingBar.setVisibility(GONE);
		turningOnBar.setVisibility(INVISIBLE);
	}

	public void setDevice(ScreenDevice device) {
		// A null device leaves the row unchanged.
		if (device == null) {
			return;
		}

		deviceInfoView.setDevice(device);
		// Base visibility comes from the style; the first-in-list case below forces it visible.
		accessoryView.setVisibility(showAccessory ? VISIBLE : GONE);

		// Branches run in priority order. Example: for the current device while the state is
		// SCREEN_POWER_ON_STARTED, the power-on look wins over the connecting spinner because its
		// check comes first. Devices compare by identity here, except in isFirstDevice, which uses
		// equals.
		if (showFirstInListAccessory && isFirstDevice(device)) {
			accessoryView.setVisibility(VISIBLE);
			showConnected();
		} else if (InstanceHolder.getInstance().getConnectedDevice() == device) {
			showConnected();
		} else if (InstanceHolder.getInstance().getState() == DeviceStateManager.ConnectionState.SCREEN_POWER_ON_STARTED &&
				InstanceHolder.getInstance().getCurrentDevice() == device) {
			showPoweringOn();
		} else if (InstanceHolder.getInstance().getCurrentDevice() == device) {
			showConnecting();
		} else if (device.supportsPowerOn()) {
			PowerOnController controller = new PowerOnController(getContext());
			setOff(controller.canPowerOn(device));
		} else {
			showInactive();
		}
	}

	private boolean isFirstDevice(final ScreenDevice device) {
		final List<ScreenDevice> deviceList = DeviceManager.getInstance().getDevices();
		final ScreenDevice firstDevice;
		// An empty list leaves firstDevice null, and by the equals contract no device is then
		// first.
		if (deviceList.isEmpty()) {
			firstDevice = null;
		} else {
			firstDevice = deviceList.get(0);
		}
		return device.equals(firstDevice);
	}

}
