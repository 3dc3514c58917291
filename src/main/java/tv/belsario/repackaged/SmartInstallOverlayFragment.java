/*
 * An overlay card that shows one device. Its title, subtitle and confirm label depend on whether
 * the device's app is installed, and tapping confirm closes the presenter. onCreate logs a "card
 * shown" metric for the presenter's item. onViewCreated binds the device into the views, sets the
 * texts from ConfigFacade and adds a one-time icon scaling before the first draw. The title and
 * subtitle are passed through UiConfigTextEnricher for the device.
 */
package tv.belsario.repackaged;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.ActionControlsView;
import tv.belsario.ui.presentations.views.SmartInstallView;
import tv.belsario.utils.Logger;

public class SmartInstallOverlayFragment extends OverlayFragment<DiagnosticsContract.Presenter> implements DiagnosticsContract.PresenterProvider {
    /**
     * The factor passed to scaleIcon once, just before the first draw.
     */
    private static final float PRE_DRAW_SCALE = 2.0f;
    protected final String tag = getClass().getSimpleName();
    /**
     * A single listener instance that is reused for the confirm button.
     */
    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            SmartInstallOverlayFragment.this.onConfirmClicked();
        }
    };
    private SmartInstallView installView;

    @Override
    public String getScreenName() {
        return "SMART_INSTALL_OVERLAY_CARD";
    }

    private String buildConfirmText(ScreenDevice device) {
        ConfigFacade config = ConfigFacade.getInstance();
        String installedText = config.getSmartInstallConfirmLabel();
        // Installed apps get the standard label and others get the guided one. Unlike the title
        // and subtitle, this label is not enriched.
        return device.appStatus.isInstalled() ? installedText : config.getGuidedSmartInstallConfirmLabel();
    }

    private String buildSubtitleText(ScreenDevice device) {
        ConfigFacade config = ConfigFacade.getInstance();
        UiConfigTextEnricher uiConfigTextEnricher = new UiConfigTextEnricher(getContext());
        // The standard subtitle is always read and is then replaced by the guided one when the app
        // is not installed.
        String charSequence = config.getSmartInstallSubtitle().toString();
        if (!device.appStatus.isInstalled()) {
            charSequence = config.getGuidedSmartInstallSubtitle();
        }
        return uiConfigTextEnricher.enrichForDevice(charSequence, device);
    }

    private String buildTitleText(ScreenDevice device) {
        ConfigFacade config = ConfigFacade.getInstance();
        UiConfigTextEnricher uiConfigTextEnricher = new UiConfigTextEnricher(getContext());
        String title = config.getSmartInstallTitle();
        if (!device.appStatus.isInstalled()) {
            title = config.getGuidedSmartInstallTitle();
        }
        return uiConfigTextEnricher.enrichForDevice(title, device);
    }

    private void onConfirmClicked() {
        DiagnosticsContract.Presenter presenter = getController();
        // With no presenter, a tap on confirm does nothing.
        if (presenter != null) {
            presenter.close();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DiagnosticsContract.Presenter presenter = getController();
        if (presenter != null) {
            // The metric is logged only when a presenter exists, using its current item.
            MetricsLogger.logSmartInstallCardShown(presenter.getItem());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        setOverlayContentView(R.layout.vzb_fragment_smart_install_overlay);
        this.installView = (SmartInstallView) view.findViewById(R.id.vzb_smartinstall_introduction_view);
        DiagnosticsContract.Presenter presenter = getController();
        if (presenter != null) {
            ScreenDevice device = presenter.getItem();
            // With a null device the method returns early. No texts are set, no pre-draw scaling
            // is added and no confirm listener is attached.
            if (device == null) {
                Logger.e(this.tag, "The installed device is not valid.");
                return;
            }
            DeviceStackView deviceInfoStackView = this.installView.getDeviceInfoStackView();
            deviceInfoStackView.getDeviceInfoView().setDevice(device);
            this.installView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first so the scaling runs only once. Returning
                    // true lets the current draw go ahead.
                    SmartInstallOverlayFragment.this.installView.getViewTreeObserver().removeOnPreDrawListener(this);
                    SmartInstallOverlayFragment.this.installView.getDeviceInfoStackView().getDeviceInfoView().scaleIcon(SmartInstallOverlayFragment.PRE_DRAW_SCALE);
                    return true;
                }
            });
            String buildTitleText = buildTitleText(device);
            deviceInfoStackView.getHeaderStackView().getTitleTextView().setText(buildTitleText);
            String buildSubtitleText = buildSubtitleText(device);
            deviceInfoStackView.getHeaderStackView().getSubTitleTextView().setText(buildSubtitleText);
            ActionControlsView actionControlsView = this.installView.getActionControlsView();
            // The confirm label and its click listener are set only on the path where both the
            // presenter and the device are present.
            actionControlsView.getConfirmActionButton().setText(buildConfirmText(device));
            actionControlsView.getConfirmActionButton().setOnClickListener(this.confirmClickListener);
        }
    }
}
