/*
 * Runs the device-selection step using the pending device held in InstanceHolder, and uses
 * shouldPropagate as the hook that reacts each time the current child reports back. The only local
 * state is the queued countdown. proceedAfterSelection finishes immediately when a video is
 * requested or playing; otherwise it queues a 2-second finish on the UI thread. Dismissing the
 * card, a disconnect, or a new device pick cancels that countdown, so a stale finish never
 * follows.
 */
package tv.belsario.repackaged;

import tv.belsario.ui.workflows.common.userAuth.UserAuthStateManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Child order: PowerOnWorkflow, UserAuthStateManager, then device selection. Other devices then go
 * through ClassicPairingPresenter, AppInstallCard and AppLaunchCard. The local device goes
 * straight to proceedAfterSelection.
 */
public class DeviceSelectionCard extends ScreenDeviceSelectionHandler {

    /**
     * Holds the queued delayed finish so that cancelCountDown can remove it; null when nothing is
     * queued.
     */
    private Runnable countDownTask;

    public DeviceSelectionCard(HierarchicalState parent) {
        super(parent);
    }

    // -----------------------------------------------------------------------
    // Selection Count Down
    // -----------------------------------------------------------------------

    private void cancelCountDown() {
        Logger.d(logTag, "Aborting selection count down timer");
        if(countDownTask!=null) {
            AsyncManager.cancelUIRunnable(countDownTask);
            countDownTask = null;
        }
    }

    private void onCountDownFinished() {
        Logger.d(logTag, "Finished selection count down timer");
        onFinish();
    }

    private void startCountDown() {
        Logger.d(logTag, "Starting selection count down timer");
        // Cancelling first keeps this field's task as the only one queued, so a second call
        // restarts the 2-second wait instead of finishing twice.
        cancelCountDown();
        countDownTask = new Runnable() {
            @Override
            public void run() {
                onCountDownFinished();
            }
        };
        AsyncManager.runOnUIDelayed(countDownTask, 2000);
    }

    // -----------------------------------------------------------------------
    // Device Selection
    // -----------------------------------------------------------------------

    private void selectPreSelectedDevice() {
        // Reads the device stored as pending by attachDevice or before start ran, and commits it
        // as the selected device.
        ScreenDevice device = InstanceHolder.getInstance().getPendingDevice();
        Logger.d(logTag, "handlePreSelectedDevice: " + ((device != null) ? device.friendlyName : "NULL"));
        InstanceHolder.getInstance().selectDevice(device);
        MetricsLogger.logDeviceSelected();
        if (card != null) {
        	((PlayerContracts.PlayerController) card).seekTo(0);
        }
        
        // The branch splits on equality with the local device: only non-local devices need
        // pairing.
        if (device.equals(ScreenDevice.getLocalDevice())) {
        	proceedAfterSelection();
        } else {
            startChild(ClassicPairingPresenter.class);
        }
    }

    private void proceedAfterSelection() {
        // Nothing requested or playing yet: finish after a short delay
        if ((CurrentVideoModel.getInstance().getRequestedVideo() == null) &&
                (CurrentVideoModel.getInstance().getCurrentVideo() == null)) {
            startCountDown();
        } else {
            // Only this immediate path clears userInitiated; the countdown path finishes with it
            // unchanged.
            userInitiated = false;
            onFinish();
        }
    }

    @Override
    protected void handleCardDismissed() {
        cancelCountDown();
        if (childStateManager != null) {
            // Only a PowerOnWorkflow child forces the DISCONNECTED transition; any other child is
            // just stopped.
            if (childStateManager instanceof PowerOnWorkflow) {
                // Disconnect during Power on
                InstanceHolder.getInstance().transitionTo(DeviceStateManager.ConnectionState.DISCONNECTED, null);
            }
            // The child is stopped and cleared before the base dismissal logic runs.
            childStateManager.stop();
            childStateManager = null;
        }
        super.handleCardDismissed();
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) return false;
        
        // The card is assigned only after the base showCard succeeds; if the base returns false,
        // card keeps its old value.
        card = UiConfigRegistry.getDefaults().createDeviceSelectionCard(this);

        return true;
    }

    @Override
    protected void onChildFailed() {
        InstanceHolder.getInstance().disconnect();
    }

    @Override
    protected void onSelectedDeviceStateChanged() {
        // Once the connection drops, a queued countdown is cancelled so that no finish fires for
        // the lost device.
        if (InstanceHolder.getInstance().getState() == DeviceStateManager.ConnectionState.DISCONNECTED) {
            cancelCountDown();
        }
        if (card != null)  {
        	((PlayerContracts.PlayerController) card).stop();
        }
    }

    @Override
    protected boolean shouldPropagate(HierarchicalState probableSender) {
        // The base check runs first; if it refuses, no child is started and false goes back to the
        // sender.
        if(!super.shouldPropagate(probableSender)) return false;

        Class<? extends HierarchicalState> childClazz = null;
        if(childStateManager instanceof PowerOnWorkflow) {
            if (card != null) {
            	((PlayerContracts.PlayerController) card).stop();
            }
            // For example, when PowerOnWorkflow finishes, the player card is stopped and
            // UserAuthStateManager is started next.
            childClazz =  UserAuthStateManager.class;
        } else if (childStateManager instanceof UserAuthStateManager) {
            // selectPreSelectedDevice either starts pairing itself or proceeds, so this branch
            // returns without reaching startChild.
            selectPreSelectedDevice();
            return true;
        } else if (childStateManager instanceof ClassicPairingPresenter) {
            childClazz = AppInstallCard.class;
        } else if (childStateManager instanceof AppInstallCard) {
        	childClazz = AppLaunchCard.class;
        } else {
            // Any other child starts nothing further. A finished AppLaunchCard moves on to
            // proceedAfterSelection.
            if (childStateManager instanceof AppLaunchCard) {
                proceedAfterSelection();
            }
            return true;
        }
        
        startChild(childClazz);
        return true;
    }

    @Override
    public void attachDevice(ScreenDevice device) {
        // An ignored device leaves the countdown and the pending device untouched.
        if (shouldIgnoreDevice(device)) return;

        Logger.d(logTag, "User selected a device: " + device.friendlyName);
        // A new pick cancels any countdown left from an earlier selection before power-on starts
        // for this device.
        cancelCountDown();
        InstanceHolder.getInstance().setPendingDevice(device);
        startChild(PowerOnWorkflow.class);
    }

    @Override
    public void reset() {
        // Resetting finishes the state rather than restoring a starting point.
        onFinish();
    }

    @Override
    public boolean start(HierarchicalState parentModel) {
        if (!super.start(parentModel)) return false;

        ScreenDevice device = InstanceHolder.getInstance().getPendingDevice();

        // With a pending device already set, selection continues without waiting for the user to
        // pick one.
        if (device != null) {
            // The card is not shown for the local device
            if(!device.equals(ScreenDevice.getLocalDevice())) {
                showCard();
            }

            selectPreSelectedDevice();
        } else {
            Logger.d(logTag, "Showing DeviceSelection card");
            showCard();
        }

        return true;
    }
}
