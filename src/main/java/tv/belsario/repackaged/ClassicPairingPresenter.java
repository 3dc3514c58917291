/*
 * Runs the classic pairing flow for the current device. start either finishes at once for a device
 * whose controller is not connected, or asks the controller whether it is paired and then
 * finishes, shows a pairing card, or fails. A PIN entered on the card goes to onTextReceived and
 * is sent to the controller: an accepted PIN dismisses the card and finishes, a rejected one
 * schedules a re-check. Both onStop and that re-check call checkPairingStatus(true), which updates
 * the card that already exists. The pendingRetry field links scheduleRetryPairingCheck to
 * handleCardDismissed, and a DISCONNECTED state broadcast ends the flow with failure at any point.
 */
package tv.belsario.repackaged;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * A PresentationFlow controlling the flow for a classic pairing
 */
public class ClassicPairingPresenter extends CardControllerFlow implements PlaybackControl.PlaybackEventListener {

    /**
     * Holds the latest delayed re-check so handleCardDismissed can cancel it. Each new schedule
     * replaces this reference.
     */
    private Runnable pendingRetry;

    /**
     * Constructor
     *
     * @param pHost the host state
     */
    public ClassicPairingPresenter(HierarchicalState pHost) {
        super(pHost);
    }


    /*****************************************
     *
     * MAIN: Pairing State Changed
     *
     ****************************************/

    private void onPairingStateChanged() {
        // Only DISCONNECTED leads to failure here. Other state changes that arrive through the
        // broadcast are ignored.
        if (InstanceHolder.getInstance().getState().equals(DeviceStateManager.ConnectionState.DISCONNECTED)) {
            onFailure();
        }
    }

    /**
     * The delay goes straight to AsyncManager.runOnUIDelayed. The re-check passes cardExists=true,
     * so a "not paired" result pauses the existing card instead of creating a second one.
     */
    private void scheduleRetryPairingCheck(long delay) {
        pendingRetry = new Runnable() {
            @Override
            public void run() {
                checkPairingStatus(true);
            }
        };

        AsyncManager.runOnUIDelayed(pendingRetry, delay);
    }

    /**
     * cardExists is false for the first check from start and true for re-checks. When there is no
     * current device or no controller, no command is sent and no callback runs, so the flow stays
     * where it is.
     */
    private void checkPairingStatus(final boolean cardExists) {

        final ScreenDevice lDevice = InstanceHolder.getInstance().getCurrentDevice();

        if (lDevice != null) {
            RemoteCommandTarget lRemoteCommandTarget = lDevice.deviceController;
            if (lRemoteCommandTarget != null) {
                lRemoteCommandTarget.sendCommand(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean pIsPaired) {
                        // Outcomes: paired with a card means stop the card and finish; paired on
                        // the first check means finish; not paired on the first check means show
                        // the card; not paired on a re-check means pause the card for another PIN
                        // entry.
                        if (pIsPaired) {
                            if (cardExists) {
                                AsyncManager.runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The card is stopped before onFinish so it does not keep
                                        // running after the flow ends.
                                        if (card != null) {
                                            ((PlaybackControl.PlaybackController) card).stop();
                                        }

                                        onFinish();
                                    }
                                });
                            } else {
                                Logger.d(logTag, "Device is already paired");
                                // Unlike the other outcomes, this onFinish is not posted through
                                // AsyncManager.runOnUI. It runs on whatever thread delivers the
                                // callback.
                                onFinish();
                            }
                        } else {
                            if (!cardExists) {
                                Logger.d(logTag, "Device requires pairing: starting new Pairing Fragment");
                                AsyncManager.runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        showCard();
                                    }
                                });
                            } else {
                                Logger.d(logTag, "Device requires pairing: updating existing Pairing Fragment");
                                AsyncManager.runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (card != null) {
                                            ((PlaybackControl.PlaybackController) card).pause();
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(BelsarioError pError) {

                        // Only this error code shows a toast. The failure handling below runs for
                        // every error, this one included.
                        if (pError != null && "COMMAND_FAILED_PAIRING_IN_PROGRESS".equals(pError.getError())) {
                            Logger.w(logTag, "Start pairing failed because pairing is already in progress");

                            // Give the user visual feedback that pairing is already in progress
                            final Activity activity = UiConfigRegistry.getDefaults().getPresentedActivity();
                            // A toast needs an Activity, so it is skipped when none is presented.
                            if (activity != null) {
                                AsyncManager.runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.v(logTag, "Showing pairing already in progress toast");
                                        Toast.makeText(activity,
                                                "Pairing is already in progress. Try again later.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                        // On the first check there is no card yet, so failure is reported
                        // directly. On a re-check, failure is posted to the UI thread, where it
                        // closes the existing card.
                        if (!cardExists) {
                            Logger.d(logTag, "Cannot check pairing. No ClassicPairingCardFragment created. Error=" + pError.getMessage());
                            ClassicPairingPresenter.this.onFailure();
                        } else {
                            Logger.d(logTag, "Cannot check pairing. Closing ClassicPairingCardFragment. Error=" + pError.getMessage());
                            AsyncManager.runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    ClassicPairingPresenter.this.onFailure();
                                }
                            });
                        }
                    }
                });
            }
        }
    }


    /*****************************************
     *
     * Overrides: Broadcast Registration
     *
     ****************************************/
    @Override
    protected void addListeners() {
        // The receiver ignores the intent's contents. On each broadcast with this action it
        // re-reads the connection state from InstanceHolder.
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onPairingStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }


    /**
     * The queued re-check is cancelled before the card goes away. Otherwise it could still run
     * checkPairingStatus(true) and call onFinish or onFailure on a dismissed flow.
     */
    @Override
    protected void handleCardDismissed() {
        // Remove pending pairing status check task
        if (pendingRetry != null) {
            AsyncManager.cancelUIRunnable(pendingRetry);
            pendingRetry = null;
        }

        // Call super's handler to dismiss
        super.handleCardDismissed();
    }

    /*****************************************
     *
     * Overrides: CardControllerFlow
     *
     ****************************************/

    /**
     * Show the card.
     */
    @Override
    protected boolean showCard() {
        // If the superclass declines to show, no card is created and the PAIRING stage callback is
        // not added.
        if (!super.showCard()) {
            return false;
        }
        card = UiConfigRegistry.getDefaults().createPairingCard(this);
        // The root state is told the flow is now in the PAIRING stage only after the card exists.
        UiConfigRegistry.getLayoutHolder().getRootState(this).addCallback(FlowStage.PAIRING);
        return true;
    }

    /*****************************************
     *
     * PlaybackEventListener Implementation
     *
     ****************************************/

    @Override
    public void onTextReceived(final String pin) {

        ScreenDevice lDevice = InstanceHolder.getInstance().getCurrentDevice();
        // With no device or controller, the PIN is dropped silently and the card stays as it is.
        if (lDevice == null || lDevice.deviceController == null)
            return;

        // The card shows the "Checking..." loading text while the PIN command is pending.
        if (card != null)
            ((PlaybackControl.PlaybackController) card).load("Checking...");

        lDevice.deviceController.sendCommand(pin, new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean pIsPaired) {

                if (pIsPaired) {
                    AsyncManager.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(logTag, "Finished (success) - pin was accepted.");
                            // shouldRestore is cleared only when the PIN is accepted.
                            shouldRestore = false;

                            // The card is first queued for dismissal through the UI defaults and
                            // then stopped, before onFinish.
                            if (card != null) {
                                Logger.v(logTag, "Mark card for dismissal");
                                UiConfigRegistry.getDefaults().addPendingDismissal(card);
                            }

                            if (card != null) {
                                ((PlaybackControl.PlaybackController) card).stop();
                            }

                            onFinish();
                        }
                    });
                } else {
                    Logger.d(logTag, "Entered incorrect PIN, try again");
                    // A wrong PIN does not fail the flow. After 500 the pairing status is checked
                    // again with cardExists=true. If the device is still unpaired the card is
                    // paused for another try; if it has become paired the flow finishes.
                    scheduleRetryPairingCheck(500);
                }
            }

            @Override
            public void onFailure(BelsarioError pError) {
                // Any error while confirming the PIN ends the flow with failure, posted to the UI
                // thread.
                Logger.d(logTag, "Confirm pairing failed with error=" + pError.getMessage());
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        ClassicPairingPresenter.this.onFailure();
                    }
                });
            }
        });

    }

    @Override
    public void onStop() {
        // Stopping the card triggers a fresh status check against the card that already exists,
        // not a new card.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                checkPairingStatus(true);
            }
        });
    }

    /*****************************************
     *
     * Overrides: State
     *
     ****************************************/

    @Override
    public boolean start(HierarchicalState pHost) {

        // If the superclass refuses to start, no pairing work begins.
        if (!super.start(pHost))
            return false;

        // If there's a device and it is not already connected, skip pairing
        ScreenDevice lDevice = InstanceHolder.getInstance().getCurrentDevice();
        // Example: device present, controller present, isConnected() false. The state is set to
        // SCREEN_PAIRING_STARTED and the flow finishes without a card. With no device, control
        // falls through to the check, which does nothing.
        if ((lDevice != null) && (lDevice.deviceController != null) && (!lDevice.deviceController.isConnected())) {
            InstanceHolder.getInstance().setConnectionState(DeviceStateManager.ConnectionState.SCREEN_PAIRING_STARTED);
            onFinish();
            return true;
        }

        // Show card and start pairing
        checkPairingStatus(false);

        // The method returns true while the pairing check is still pending. Its result arrives
        // later through the command callback.
        return true;
    }
}
