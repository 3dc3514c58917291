/*
 * The device list is filled from DeviceManager when the card resumes and again on every start,
 * pause or stop event, and the phone itself is always offered. A tap first looks up the device
 * type's config. A non-empty launch-disabled message is shown in a dialog, and the device is not
 * attached. Otherwise the device goes to the PlayerCallback controller. Creating the card logs a
 * device-selection metric once.
 */
package tv.belsario.repackaged;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import tv.belsario.R;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.utils.Logger;

/**
 * Overlay device selection card opened from the cast button: the discovered devices and the
 * phone itself, in a bottom overlay. A tap hands the device to the controller.
 */
public class CastButtonDeviceSelectionCardOverlayFragment
        extends OverlayFragment<PlayerContracts.PlayerCallback>
        implements PlayerContracts.PlayerController {

    private static final String TAG = "DeviceSelectionOverlay";

    protected DeviceListView deviceList;

    private final DeviceListView.DeviceClickListener deviceClickListener = new DeviceListView.DeviceClickListener() {
        @Override
        public void onDeviceClick(ScreenDevice device) {
            // A device whose config disables app launch shows the configured message instead.
            String launchDisabledMessage = getLaunchDisabledMessage(device);
            if (launchDisabledMessage != null) {
                showLaunchDisabledError(device, launchDisabledMessage);
                return;
            }
            // A tap made while no controller is set does nothing.
            PlayerContracts.PlayerCallback playerCallback = getController();
            if (playerCallback != null) {
                playerCallback.attachDevice(device);
            }
        }
    };

    @Override
    public String getScreenName() {
        return "CAST_BUTTON_DEVICE_SELECTION_OVERLAY_CARD";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MetricsLogger.logDeviceSelectionCardShown();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setOverlayContentView(R.layout.vzb_fragment_device_selection_overlay);

        deviceList = (DeviceListView) view.findViewById(R.id.vzb_deviceSelection_devicesListView);
        deviceList.setOnDeviceClickListener(deviceClickListener);
        // The phone row is accepted at once, because getLaunchDisabledMessage returns null for the
        // local device.
        deviceList.setShowPhoneAsOption(true);
        deviceList.setMaxNumberOfVisibleRow(UiUtils.isSmallScreen(getActivity()) ? 2.5f : 4.5f);
        showTitle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume brings in devices found while the card was not in front.
        refreshDevices();
    }

    /**
     * The cast button card uses the default titles.
     */
    protected void showTitle() {
        deviceList.setTitleText(ConfigFacade.getInstance().getSmartPlayTitle());
        deviceList.setSubTitleText(ConfigFacade.getInstance().getSmartPlaySubtitle());
    }

    /**
     * Seeking leaves the device list as it is.
     */
    @Override
    public void seekTo(int position) {
    }

    @Override
    public void start() {
        refreshDevices();
    }

    @Override
    public void pause() {
        refreshDevices();
    }

    @Override
    public void stop() {
        refreshDevices();
    }

    /**
     * Player events can arrive before onViewCreated has set deviceList. Until then they are
     * ignored.
     */
    private void refreshDevices() {
        if (deviceList != null) {
            deviceList.setDevices(DeviceManager.getInstance().getDevices());
        }
    }

    /**
     * Returns the configured "launch disabled" message of the device's type, or null when launch
     * is allowed (the phone itself, no config, or an empty message).
     */
    private String getLaunchDisabledMessage(ScreenDevice device) {
        // The phone is never checked against device config.
        if (ScreenDevice.getLocalDevice().equals(device)) {
            return null;
        }
        // Any exception here counts as "launch allowed", whether it comes from a null device type
        // or a missing config. For example, a config whose message is "" also returns null, and
        // the tap attaches the device.
        try {
            ScreenDeviceConfig deviceConfig = ConfigManager.getInstance().getScreenDeviceConfig(device.getDeviceType().typeName);
            String message = deviceConfig.mLaunchDisabledErrorMessage;
            return (message == null || message.isEmpty()) ? null : message;
        } catch (Exception e) {
            Logger.w(TAG, "No device config for "
                    + (device.getDeviceType() == null ? null : device.getDeviceType().typeName), e);
            return null;
        }
    }

    private void showLaunchDisabledError(ScreenDevice device, String message) {
        // The dialog is titled with the device type's name and closes on OK without further
        // action.
        new AlertDialog.Builder(getContext())
            .setTitle(device.getDeviceType().name)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }
}
