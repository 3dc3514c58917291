/*
 * Runs the device-picker screen: a list of devices from DeviceManager, a "this phone" choice, a
 * scanning indicator, and an error view that replaces the content when there are no devices and no
 * scan is running. A tap on a list item, a tap on the phone view, or a scan timeout becomes
 * attachDevice on the PlayerCallback given to setController, and the error button calls reset. The
 * DebugSettings scanningForDevices flag is shared with other steps: it is read to choose between
 * the scanning, list and error views, and it is cleared when scanning ends. start, pause and stop
 * only refresh the views, and every refresh needs the views that onViewCreated looks up.
 */
package tv.belsario.repackaged;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.TelevisionView;
import tv.belsario.ui.presentations.views.BelsarioDeviceListScanningView;
import tv.belsario.ui.presentations.views.BelsarioDeviceSelectionErrorView;
import tv.belsario.ui.presentations.views.BelsarioDeviceSelectionPhoneView;
import tv.belsario.ui.presentations.views.BelsarioTVBundle;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DeviceSelectionFragment extends BaseFragment implements PlayerContracts.PlayerController {
    private static final String TAG;
    /**
     * Passed to showScanning when a scan is running and the list is empty; when that timeout
     * finishes, the view runs scanTimeoutRunnable.
     */
    private static final int SCANNING_TIMEOUT = 4;

    private ViewGroup contentGroup;
    private TextView instructionText;
    private TelevisionView televisionView;
    private TextView videoTitleText;

    private ViewGroup devicesGroup;
    private ListView devicesListView;
    private DeviceListAdapter deviceAdapter;

    private BelsarioDeviceSelectionPhoneView thisPhoneView;

    private BelsarioDeviceSelectionErrorView errorView;
    private BelsarioDeviceListScanningView scanningView;

    /**
     * Set only by setController, and every handler checks it for null, so events that arrive
     * before it is set are dropped; onDestroy also uses it as a CardDismissListener.
     */
    private PlayerContracts.PlayerCallback listener;
    /**
     * Set while the list's scroll state is not idle and cleared when it returns to idle. While it is
     * set, item clicks are ignored so a touch that scrolls is not taken as a selection.
     */
    private boolean suppressItemClick;

    static {
        TAG = "u1";
    }

    //Listeners
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (suppressItemClick)
                return;

            // Relies on the adapter holding ScreenDevice items; any other item type makes this
            // cast throw.
            ScreenDevice device = (ScreenDevice) parent.getItemAtPosition(position);
            if (listener != null) {
                listener.attachDevice(device);
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // For example, touch-scroll or fling sets the flag to true and idle sets it back to
            // false, so a tap is honoured only once scrolling has stopped.
            suppressItemClick = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    private View.OnClickListener thisPhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // ScreenDevice.getLocalDevice() selects the phone itself instead of a TV.
                listener.attachDevice(ScreenDevice.getLocalDevice());
            }
        }
    };

    /**
     * When a scan times out, clears the shared scanning flag and falls back to the phone itself,
     * as if the user had tapped the phone view.
     */
    private Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            DebugSettings.getInstance().scanningForDevices = false;
            if (listener != null) {
                listener.attachDevice(ScreenDevice.getLocalDevice());
            }
        }
    };

    private View.OnClickListener errorButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.reset();
            }
        }
    };

    private void updatePosterImage() {
        // On tablets the television view must be a BelsarioTVBundle, or this cast throws.
        if (UiUtils.isTablet(getActivity())) {
            ((BelsarioTVBundle) televisionView).setPhoneIcon(R.attr.vzb_appIcon);
        }
        // Prefers the video already playing and falls back to the requested one; if both are null,
        // the title is hidden and no poster command is sent.
        VideoInfo video = CurrentVideoModel.getInstance().getCurrentVideo();
        if (video == null) {
            video = CurrentVideoModel.getInstance().getRequestedVideo();
        }
        if (video == null) {
            videoTitleText.setVisibility(View.GONE);
            return;
        }
        String originalImageUrl = video.getImageUrl();
        // Sends the image URL to the television view and clears that view only when the command
        // reports true; a failure is only logged and leaves the title shown.
        televisionView.sendCommand(originalImageUrl, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean o) {
                if (o) {
                    televisionView.clear();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.e(TAG, "Error setting poster image: " + error.getMessage());
            }
        });
        videoTitleText.setVisibility(View.VISIBLE);
        videoTitleText.setText(video.getTitle());
    }

    private void updateContentVisibility() {
        boolean isScanningForDevices = DebugSettings.getInstance().scanningForDevices;
        // Shows the error view only when there are no devices and no scan is running. For example,
        // count 0 with the flag false shows the error view, and count 0 with the flag true shows
        // the content and the scanning view.
        if (DeviceManager.getInstance().getDeviceCount() <= 0 && !isScanningForDevices) {
            errorView.setVisibility(View.VISIBLE);
            contentGroup.setVisibility(View.GONE);
            devicesGroup.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            contentGroup.setVisibility(View.VISIBLE);
            devicesGroup.setVisibility(View.VISIBLE);
        }
    }

    private ArrayList<ScreenDevice> getDevices() {
        return DeviceManager.getInstance().getDevices();
    }

    private void updateThisPhoneChecked() {
        thisPhoneView.setChecked(InstanceHolder.getInstance().isPhoneConnected());
    }

    /**
     * Shows the scanning indicator only while the flag is set and the device list is empty. Any
     * other case shows the list and clears the flag, so once a device has appeared, a later empty
     * list counts as an error rather than as a new scan.
     */
    private void updateScanningView() {
        boolean isScanningForDevices = DebugSettings.getInstance().scanningForDevices;
        boolean isDeviceListEmpty = DeviceManager.getInstance().getDevices().isEmpty();
        Logger.d(TAG, String.format("updateScanningView() %s && %s", isScanningForDevices, !isDeviceListEmpty));
        if (DebugSettings.getInstance().scanningForDevices &&
                isDeviceListEmpty) {
            devicesListView.setVisibility(View.GONE);
            scanningView.showScanning(SCANNING_TIMEOUT);
        } else {
            devicesListView.setVisibility(View.VISIBLE);
            scanningView.hideScanning();
            DebugSettings.getInstance().scanningForDevices = false;
        }
    }

    private void updateInstructionText() {
        DeviceStateManager.ConnectionState deviceConnectionState = InstanceHolder.getInstance().getState();
        TelevisionView.UiState2 uiState = TelevisionView.UiState2.DEFAULT;
        // This is the default text, chosen by screen size, and it stays along with
        // UiState2.DEFAULT for any connection state the switch does not list.
        String text = UiUtils.isSmallScreen(getActivity())
                ? String.valueOf(getResources().getText(R.string.vzb_device_selection_watch_on_tv_or_phone))
                : String.valueOf(getResources().getText(R.string.vzb_device_selection_watch_on_tv_or_tablet));

        switch (deviceConnectionState) {
            case SCREEN_CONNECTION_STARTED:
                uiState = TelevisionView.UiState2.CONNECTING_TO_DEVICE;
                text = String.format("Connecting to %s", getSelectedDevice().friendlyName);
                break;
            case SCREEN_CONNECTED:
                uiState = TelevisionView.UiState2.CONNECTED;
                text = String.format("Connected to %s", getSelectedDevice().friendlyName);
                break;
            case SCREEN_POWER_ON_STARTED:
                uiState = TelevisionView.UiState2.POWERING_ON_DEVICE;
                // Only the power-on state names the device from getCurrentDevice; the other states
                // name the one from getSelectedDevice.
                text = String.format("Powering on %s", getCurrentDevice().friendlyName);
                break;
            case SCREEN_PAIRING_STARTED:
            case SCREEN_SELECTED:
            case SCREEN_INSTALL_STARTED:
            case SCREEN_APP_LAUNCH_STARTED:
                uiState = TelevisionView.UiState2.CONNECTING_TO_DEVICE;
                text = String.format("Launching app on %s", getSelectedDevice().friendlyName);
                break;
            default:
                break;
        }
        televisionView.setUiState(uiState);
        instructionText.setText(text);
    }

    /**
     * Does nothing once the fragment is detached from its activity; otherwise it refreshes the
     * instruction text, the phone checkmark and the adapter's device list in that order.
     */
    private void refreshViews() {
        if (getActivity() == null) {
            return;
        }
        updateInstructionText();
        updateThisPhoneChecked();
        deviceAdapter.setDevices(getDevices());
    }

    @Override
    public void setController(PlayerContracts.PlayerCallback listener) {
        this.listener = listener;
    }

    @Override
    public void seekTo(int position) {
        // May be called before onViewCreated has found the list, hence the null check.
        if (devicesListView != null) {
            devicesListView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void start() {
        refreshViews();
        updateContentVisibility();
    }

    @Override
    public void pause() {
        // Runs before updateContentVisibility so that a flag cleared here already counts when the
        // error view is chosen.
        updateScanningView();
        updateContentVisibility();
        refreshViews();
    }

    @Override
    public void stop() {
        refreshViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so listener and the other fields
        // survive while the views are rebuilt through onViewCreated.
        setRetainInstance(true);
        // Because the instance is retained, this metric fires once per real creation and not on
        // each rotation.
        MetricsLogger.logDeviceSelectionCardShown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_selection, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This pairs with onBelsarioUIShown in onResume. Shown may be signalled on every resume, but
        // hidden is signalled only here.
        DiscoveryManager.getInstance().onBelsarioUIHidden();

        // The dismiss notice goes out after discovery has been told the UI is hidden.
        CardDismissListener dismissListener = listener;
        if (dismissListener != null) {
            dismissListener.cardWasDismissed(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DiscoveryManager.getInstance().onBelsarioUIShown();
        refreshViews();
        updatePosterImage();
        updateContentVisibility();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentGroup = (ViewGroup) view.findViewById(R.id.vzb_deviceSelection_contentGroup);
        instructionText = (TextView) view.findViewById(R.id.vzb_deviceSelection_instructionTextView);
        televisionView = (TelevisionView) view.findViewById(R.id.vzb_deviceSelection_televisionView);
        videoTitleText = (TextView) view.findViewById(R.id.vzb_deviceSelection_videoTitleTextView);
        devicesGroup = (ViewGroup) view.findViewById(R.id.vzb_deviceSelection_devicesGroup);
        devicesListView = (ListView) view.findViewById(R.id.vzb_deviceSelection_devicesListView);

        // The adapter starts with the current device list; each refreshViews then replaces that
        // list through setDevices.
        deviceAdapter = AdapterFactory.createAdapter(getActivity(), devicesListView, getDevices(), R.style.Widget_Belsario_DeviceInfoView);
        devicesListView.setAdapter(deviceAdapter);
        devicesListView.setOnItemClickListener(itemClickListener);
        devicesListView.setOnScrollListener(scrollListener);

        thisPhoneView = (BelsarioDeviceSelectionPhoneView) view.findViewById(R.id.vzb_deviceSelection_thisPhoneView);
        thisPhoneView.setOnClickListener(thisPhoneClickListener);

        scanningView = (BelsarioDeviceListScanningView) view.findViewById(R.id.vzb_deviceSelection_scanningForDevicesView);
        scanningView.setTimeoutOnFinishedRunnable(scanTimeoutRunnable);

        errorView = (BelsarioDeviceSelectionErrorView) view.findViewById(R.id.vzb_deviceSelectionError_rootView);
        errorView.setOnButtonClickListener(errorButtonClickListener);

        // Makes the first choice between the scanning and list views as soon as every view has
        // been found and wired.
        updateScanningView();
    }
}
