/*
 * Builds the finding-device overlay card: it tells the controller that loading has begun, fills
 * the card header and confirm button from ConfigFacade, and sends a confirm tap to the
 * controller's onCancel. Each controller call is skipped when getController returns null.
 */
package tv.belsario.repackaged;

import android.os.Bundle;
import android.view.View;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.ActionControlsView;
import tv.belsario.ui.presentations.views.FindingDeviceView;
import tv.belsario.ui.presentations.views.HeaderStackView;

public class FindingDeviceFragment extends OverlayFragment<ScreenContract.Listener> implements ScreenContract.Presenter {

    protected final String tag = getClass().getSimpleName();

    private FindingDeviceView findingDeviceView;

    // Finding Device Listeners

    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onConfirm();
        }
    };

    //
    // Private
    //

    private void showLoading() {
        ScreenContract.Listener listener = getController();
        if (null != listener) {
            listener.onStateChanged(true);
        }
    }

    private void onConfirm() {
        ScreenContract.Listener listener = getController();
        if (null != listener) {
            // The confirm button reports through onCancel, so the controller sees a confirm tap as
            // a cancel.
            listener.onCancel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading is signalled before the overlay content is set, so the controller hears of it
        // even if the later setup steps throw.
        showLoading();

        setOverlayContentView(R.layout.vzb_fragment_finding_device_overlay);

        ConfigFacade config = ConfigFacade.getInstance();

        // Setup header view strings
        findingDeviceView = (FindingDeviceView) view.findViewById(R.id.vzb_finding_device_view);

        HeaderStackView headerStackView = findingDeviceView.getHeaderStackView();
        headerStackView.getTitleTextView().setText(config.getFindingDeviceTitle());
        headerStackView.getSubTitleTextView().setText(config.getFindingDeviceSubtitle());

        // Setup action controls string
        ActionControlsView actionControlsView = findingDeviceView.getActionControlsView();
        actionControlsView.getConfirmActionButton().setText(config.getFindingDeviceConfirmLabel());
        actionControlsView.getConfirmActionButton().setOnClickListener(confirmClickListener);
    }

    @Override
    public String getScreenName() {
        return "FINDING_DEVICE_OVERLAY_CARD";
    }
}
