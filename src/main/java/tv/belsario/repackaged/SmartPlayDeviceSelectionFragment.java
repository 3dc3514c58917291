/*
 * Shows the smart play device picker. onViewCreated binds the title image and the device list,
 * wires the click listener and picks the title. onResume then loads the devices and the
 * now-playing video. The list is refilled from DeviceManager on resume and on the controller's
 * pause and stop calls. A click attaches the device to the PlayerCallback controller, unless the
 * device type's config carries a launch-disabled message, in which case a dialog shows that
 * message instead.
 */
package tv.belsario.repackaged;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import tv.belsario.R;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.ui.presentations.views.TitledImageView;

/**
 * Device picker for smart play. The phone itself is listed as an option.
 */
public class SmartPlayDeviceSelectionFragment
        extends BaseFragment<PlayerContracts.PlayerCallback>
        implements PlayerContracts.PlayerController {

    /**
     * Set in onViewCreated. updateNowPlaying writes to it, so it must run after the view exists,
     * as it does from onResume.
     */
    private TitledImageView titleImageView;
    /**
     * Null until onViewCreated. refreshDevices checks for null, so a pause or stop that arrives
     * before the view exists does nothing.
     */
    private DeviceListView deviceList;

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logged in onCreate, so a resume does not count as a new showing. A recreated fragment
        // logs again.
        super.onCreate(savedInstanceState);
        // Log metrics
        MetricsLogger.logDeviceSelectionCardShown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to container here, because the fragment framework adds the
        // returned view itself.
        return inflater.inflate(R.layout.vzb_fragment_device_selection_smart_play, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on resume so the list includes devices found while the fragment was hidden.
        refreshDevices();
        // Runs after the device refresh. It relies on titleImageView having been set in
        // onViewCreated.
        updateNowPlaying();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast throws if the view with this id in the layout is not a TitledImageView.
        titleImageView = (TitledImageView) view.findViewById(R.id.deviceSelection_titledImage);

        deviceList = (DeviceListView) view.findViewById(R.id.vzb_deviceSelection_devicesListView);
        deviceList.setOnDeviceClickListener(deviceClickListener);
        deviceList.setShowPhoneAsOption(true);
        // A fractional row count leaves a row half visible: 2.5 rows on small screens and 4.5
        // otherwise.
        deviceList.setMaxNumberOfVisibleRow(UiUtils.isSmallScreen(getActivity()) ? 2.5f : 4.5f);

        PlayerContracts.PlayerCallback playerCallback = getController();
        // The smart-play title is shown only when the fragment was opened from a smart
        // notification. With no controller the default title is used.
        if (playerCallback != null && playerCallback.getSmartPlayOptions().isFromSmartNotification) {
            showSmartPlayTitle();
        } else {
            showDefaultTitle();
        }
    }

    @Override
    public void seekTo(int heightDiff) {
    }

    //endregion

    //region Lifecycle

    @Override
    public void start() {
        Toast.makeText(getActivity(), "Implement on wifi status change", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void pause() {
        // The controller's pause and stop both just refill the list from DeviceManager. Nothing is
        // halted here.
        refreshDevices();
    }

    @Override
    public void stop() {
        refreshDevices();
    }

    //endregion

    //region UI

    private DeviceListView.DeviceClickListener deviceClickListener = new DeviceListView.DeviceClickListener() {
        @Override
        public void onDeviceClick(ScreenDevice device) {
            // Fetched before the config check but used only after that check lets the click
            // through.
            PlayerContracts.PlayerCallback playerCallback = getController();

            // The local device skips the launch-disabled check.
            if (!ScreenDevice.getLocalDevice().equals(device)) {
                try {
                    ConfigManager configManager = ConfigManager.getInstance();
                    ScreenDeviceConfig deviceConfig = configManager.getScreenDeviceConfig(device.getDeviceType().typeName);
                    // The config and its message must be non-null. An empty message means
                    // launching is allowed. Any exception during the lookup is printed and the
                    // device is still attached.
                    String message = deviceConfig.mLaunchDisabledErrorMessage;

                    // Determine whether app launch is enabled for this device.
                    boolean launchIsEnabled = message.isEmpty();

                    // Example: the message "Not available" shows the dialog and returns before
                    // attachDevice is reached.
                    if (!launchIsEnabled) {
                        showLaunchDisabledError(device, message);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With no controller the click does nothing.
            if (playerCallback != null) {
                playerCallback.attachDevice(device);
            }
        }
    };

    private void showLaunchDisabledError(ScreenDevice device, String message) {
        // The dialog is titled with the device type's name. OK only dismisses it, and the device
        // is not attached.
        new AlertDialog.Builder(getContext())
            .setTitle(device.getDeviceType().name)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    /**
     * Used whenever the fragment was not opened from a smart notification, including when there is
     * no controller.
     */
    private void showDefaultTitle() {
        deviceList.setTitleText(ConfigFacade.getInstance().getSmartPlayTitle());
        deviceList.setSubTitleText(ConfigFacade.getInstance().getSmartPlaySubtitle());
    }

    /**
     * Same target views as the default title, filled with the notification title and subtitle
     * instead.
     */
    private void showSmartPlayTitle() {
        deviceList.setTitleText(ConfigFacade.getInstance().getSmartPlayNotificationTitle());
        deviceList.setSubTitleText(ConfigFacade.getInstance().getSmartPlayNotificationSubtitle());
    }

    private void refreshDevices() {
        // Replaces the whole list with DeviceManager's current devices on every call.
        if(deviceList != null) {
            deviceList.setDevices(DeviceManager.getInstance().getDevices());
        }
    }

    private void updateNowPlaying() {
        // The requested video takes precedence over the one currently casting. If neither exists,
        // the title view keeps its previous content.
        VideoInfo requestedVideo = CurrentVideoModel.getInstance().getRequestedVideo();
        // Both values are read up front, though castingVideo matters only when no video is
        // requested.
        VideoInfo castingVideo = CurrentVideoModel.getInstance().getCurrentVideo();

        if (requestedVideo != null) {
            titleImageView.setTitle(requestedVideo.getTitle());
            titleImageView.setSubTitle(requestedVideo.getSubtitle());
            titleImageView.setImageUrl(requestedVideo.getImageUrl());
        } else if (castingVideo != null) {
            titleImageView.setTitle(castingVideo.getTitle());
            titleImageView.setSubTitle(castingVideo.getSubtitle());
            titleImageView.setImageUrl(castingVideo.getImageUrl());
        }
    }

    //endregion
}
