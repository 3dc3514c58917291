/*
 * Drives an overlay card that introduces casting and lists the available screen devices.
 * onViewCreated fills the title, subtitle and confirm label from ConfigFacade and loads the device
 * list from DeviceManager; later lists arrive through showDevices. Tapping a device and pressing
 * the confirm button both end in selectDevice, which hands the device to the controller so it can
 * move the card on.
 */
package tv.belsario.repackaged;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.CastIntroductionView;
import tv.belsario.ui.presentations.views.DeviceListView;

public class CastIntroductionFragment
        extends OverlayFragment<CastIntroductionContract.DeviceCacheCallback>
        implements CastIntroductionContract.DeviceCacheListener {

    // UI
    private CastIntroductionView introductionView;

    // Device click listener
    private final DeviceListView.DeviceClickListener deviceClickListener = new DeviceListView.DeviceClickListener() {
        @Override
        public void onDeviceClick(ScreenDevice device) {
            selectDevice(device);
        }
    };

    // Action click listener
    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Select first device if available
            List<ScreenDevice> devices = DeviceManager.getInstance().getDevices();
            // With no devices the confirm button does nothing; otherwise it picks the first entry
            // in DeviceManager's order.
            if (!devices.isEmpty()) {
                ScreenDevice selectedDevice = devices.get(0);
                selectDevice(selectedDevice);
            }
        }
    };

    /***************
     * User Actions
     ***************/

    /**
     * Handle card transition once the user has selected a device.
     */
    private void selectDevice(ScreenDevice device) {
        // Inform controller to handle card transition to detail
        CastIntroductionContract.DeviceCacheCallback callback = getController();
        // The controller can be absent, and then the selection is dropped silently.
        if (callback != null)
            callback.onDeviceSelected(device);
    }

    /*********************
     * DeviceCacheListener
     *********************/

    @Override
    public void showDevices(List<ScreenDevice> devices) {
        // showDevices can be called before onViewCreated has set introductionView, so the list is
        // applied only once that view exists.
        if (introductionView != null) {
            introductionView.getDeviceListView().setDevices(devices);
        }
    }


    /******************
     * Fragment methods
     ******************/

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setOverlayContentView(R.layout.vzb_fragment_cast_introduction_overlay);

        ConfigFacade configFacade = ConfigFacade.getInstance();

        // Set up introduction view
        introductionView = view.findViewById(R.id.vzb_castIntroduction_introduction_view);

        TextView title = introductionView.getHeaderStackView().getTitleTextView();
        title.setText(configFacade.getCastIntroductionTitle());

        TextView subTitle = introductionView.getHeaderStackView().getSubTitleTextView();
        // The SPANNABLE buffer keeps any styled spans in the configured subtitle and lets spans be
        // added to it later.
        subTitle.setText(configFacade.getCastIntroductionSubtitle(), TextView.BufferType.SPANNABLE);

        // Setup device list
        DeviceListView deviceListView = introductionView.getDeviceListView();
        deviceListView.setOnDeviceClickListener(deviceClickListener);
        // Fills the list at once from DeviceManager instead of waiting for a showDevices call.
        showDevices(DeviceManager.getInstance().getDevices());

        // Set up actions
        introductionView.getActionControlsView().getConfirmActionButton().setText(configFacade.getCastIntroductionConfirmLabel());
        introductionView.getActionControlsView().getConfirmActionButton().setOnClickListener(confirmClickListener);
    }

    @Override
    public String getScreenName() {
        // This fixed string is the name the card reports for itself.
        return "CAST_INTRODUCTION_OVERLAY_CARD";
    }

}
