/*
 * Picks the screen device a session connects to and drives the steps that follow. start decides
 * from four inputs: the pending device in InstanceHolder, the current device and connection state,
 * the root state's auto-selected device, and the allowed device count. It then either shows a
 * selection card or attaches a device at once. attachDevice parks the device as pending and starts
 * user auth. When that child returns, resumeSelectedDevice selects the device and either finishes
 * (local device) or runs classic pairing, then an app install card, then finishes.
 */
package tv.belsario.repackaged;

import tv.belsario.ui.workflows.common.userAuth.UserAuthStateManager;
import tv.belsario.utils.Logger;

public class DeviceSelectionState extends ScreenDeviceSelectionHandler {

    public DeviceSelectionState(HierarchicalState parentHandler) {
        super(parentHandler);
    }

    @Override
    public void attachDevice(ScreenDevice device) {
        // The device is only parked as pending here; resumeSelectedDevice selects it once the
        // UserAuthStateManager child hands back.
        InstanceHolder.getInstance().setPendingDevice(device);

        startChild(UserAuthStateManager.class);
    }

    @Override
    protected void handleCardDismissed() {
        // Any running child is stopped and dropped before reporting failure, so it does not stay
        // active after the card is dismissed.
        if (childStateManager != null) {
            childStateManager.stop();
            childStateManager = null;
        }
        onFailure();
    }

    @Override
    public void reset() {
        InstanceHolder.getInstance().disconnect();

        // The disconnect always happens; the handler finishes right away only when no card is
        // showing.
        if (card == null) {
            onFinish();
        }
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) {
            return false;
        }

        // The card is created only after the base showCard accepts.
        card = UiConfigRegistry.getDefaults().createDeviceSelectionCard(this);
        return true;
    }

    @Override
    protected boolean shouldPropagate(HierarchicalState nextState) {
        if (!super.shouldPropagate(nextState)) {
            return false;
        }

        // Children run in a fixed order: user auth leads to device selection, pairing leads to the
        // install card, and the install card ends the flow.
        if (childStateManager instanceof UserAuthStateManager) {
            resumeSelectedDevice();

            return true;
        }

        if (childStateManager instanceof ClassicPairingPresenter) {
            startChild(AppInstallCard.class);

            return true;
        }

        if (childStateManager instanceof AppInstallCard) {
            userInitiated = false;
            onFinish();
            return true;
        }

        return true;
    }

    @Override
    public boolean start(HierarchicalState previousState) {
        if (!super.start(previousState)) {
            return false;
        }

        ScreenDevice pendingDevice = InstanceHolder.getInstance().getPendingDevice();
        ScreenDevice screenConnectedDevice = InstanceHolder.getInstance().getCurrentDevice();

        ScreenDevice
                autoSelectedDevice =
                UiConfigRegistry.getLayoutHolder().getRootState(this
                ).getEventDispatcher().getSelectedDevice();

        // A pending device wins over all other inputs. A card is shown for any non-local device,
        // then resumeSelectedDevice continues with it directly, without starting user auth.
        if (pendingDevice != null) {
            if (!ScreenDevice.getLocalDevice().equals(pendingDevice)) {
                showCard();
            }

            resumeSelectedDevice();

            return true;
        }

        if (screenConnectedDevice != null) {
            // With a current device that is not phone-connected, nothing is left to choose. When
            // the phone is connected and an auto-selected device exists, control falls through to
            // attach that device.
            if (InstanceHolder.getInstance().getState() != DeviceStateManager.ConnectionState.PHONE_CONNECTED) {
                onFinish();

                return true;
            }

            if (autoSelectedDevice == null) {
                Logger.i(logTag,
                        "Showing DeviceSelection card when no autoSelectedDevice and " + "selectedDeviceState is PHONE_CONNECTED");
                showCard();
                return true;
            }
        }

        if (autoSelectedDevice != null) {
            attachDevice(autoSelectedDevice);
            return true;
        }

        // With no allowed devices the phone is chosen. The exception is the cast icon flow, when config says to show
        // the cast icon with no available devices; then the card reports that no devices were found.
        if (DeviceManager.getInstance().getDeviceCount() == 0) {
            Logger.v(logTag, "Allowed device count is zero");
            boolean showOnNoDevices = ConfigFacade.getInstance().isCastIconShownWithNoDevices();

            ConnectionSession connectionSession =
                    UiConfigRegistry.getLayoutHolder().getRootState(this);

            if (showOnNoDevices && connectionSession.getState() == ApiEntryPoints.EntryPoint.CAST_ICON) {
                // If the app has been opened via the cast icon, show the DeviceSelection card indicating
                // no devices have been found
                Logger.i(logTag, "Show DeviceSelectionCard OnNoAvailableDevices for CastIcon flow");
                showCard();
                return true;
            }

            // Attaching the local device leads through user auth to resumeSelectedDevice, which
            // finishes without pairing.
            attachDevice(ScreenDevice.getLocalDevice());

            return true;
        }

        // Reached only with allowed devices present and no pending, current or auto-selected
        // device.
        Logger.w(logTag, "Showing DeviceSelection card");

        showCard();

        return true;
    }

    private void resumeSelectedDevice() {
        ScreenDevice pendingDevice = InstanceHolder.getInstance().getPendingDevice();

        if (pendingDevice == null) {
            return;
        }

        InstanceHolder.getInstance().selectDevice(pendingDevice);

        // The local device finishes at once with userInitiated cleared; any other device is logged
        // to metrics and then paired.
        if (pendingDevice.equals(ScreenDevice.getLocalDevice())) {
            userInitiated = false;
            onFinish();
            return;
        }

        MetricsLogger.logDeviceSelected();

        startChild(ClassicPairingPresenter.class);
    }

}
