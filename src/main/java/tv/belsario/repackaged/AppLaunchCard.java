/*
 * Drives the app-launch step for the selected screen device and decides when the flow may go on.
 * start shows the device status card and calls launchAndConnect when the screen is not yet
 * connected. It shows the card alone when connected with no video, and otherwise finishes at once.
 * Device state broadcasts then go through onDeviceStateChanged. A screen connection finishes, or
 * with no video yet starts a 2000 ms selection timer whose expiry finishes; a disconnect reports a
 * session error to the card and fails. Dismissing the card fails, and onSessionReady disconnects
 * and finishes.
 */
package tv.belsario.repackaged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

import tv.belsario.metrics.MetricsEvent;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class AppLaunchCard extends CardControllerFlow implements SessionListeners.SessionStateListener2 {

    /**
     * Pending delayed UI runnable that finishes this step; null when none is scheduled, and set
     * back to null each time it is cancelled.
     */
    private Runnable selectionTimer;

    public AppLaunchCard(HierarchicalState theParent) {
        super(theParent);
    }

    private void cancelSelectionTimer() {
        Logger.v(logTag, "Aborting selection count down timer");

        if (selectionTimer != null) {
            AsyncManager.cancelUIRunnable(selectionTimer);
            selectionTimer = null;
        }
    }

    private void waitForVideoOrFinish() {
        // Without any video yet, give the selection timer a chance before finishing
        if (CurrentVideoModel.getInstance().getRequestedVideo() == null &&
                CurrentVideoModel.getInstance().getCurrentVideo() == null) {
            startSelectionTimer();
            return;
        }
        // Cancelling first stops a timer started by an earlier state change from calling onFinish
        // again after this finish.
        cancelSelectionTimer();
        onFinish();
    }

    private void onDeviceStateChanged() {
        DeviceStateManager theDeviceState = InstanceHolder.getInstance();
        
        // The card is assigned in showCard; the cast is needed to reach onSessionError.
        SessionListeners.SessionEventListener listener = (SessionListeners.SessionEventListener) card;
        // The card is told of a session error only when the device has disconnected.
        if(null!=card && DeviceStateManager.ConnectionState.DISCONNECTED == theDeviceState.getState()){
        	listener.onSessionError();
        }
        
        if (DeviceStateManager.ConnectionState.SCREEN_CONNECTED == theDeviceState.getState()) {
            Logger.v(logTag, "App launch success on " + theDeviceState.getCurrentDevice().manufacturer);
            waitForVideoOrFinish();

        } else if (DeviceStateManager.ConnectionState.DISCONNECTED == theDeviceState.getState()) {
            Logger.v(logTag, "App connection disconnected");
            onFailure();
        }
    }

    private void onSelectionTimeout() {
        Logger.v(logTag, "Finished selection count down timer");
        onFinish();
    }

    private void startSelectionTimer() {
        Logger.v(logTag, "Starting selection count down timer");
        // Any earlier timer is cancelled first, so repeated connection events keep only one
        // pending timer and restart the 2000 ms wait.
        cancelSelectionTimer();

        // The runnable holds this controller only weakly, so a pending timer does not keep it
        // reachable.
        selectionTimer = new SelectionTimeoutRunnable(this);
        AsyncManager.runOnUIDelayed(selectionTimer, 2000);
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        // The broadcast itself is not inspected; every matching broadcast makes
        // onDeviceStateChanged read the state again from InstanceHolder.
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onDeviceStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    @Override
    protected void handleCardDismissed() {
        // If the card was explicitly dismissed, then give up
        cancelSelectionTimer();
        onFailure();
    }

    @Override
    protected boolean showCard() {
        // No card is created when the parent refuses to show one, and false is passed back.
        if (!super.showCard()) {
            return false;
        }

        card = UiConfigRegistry.getDefaults().createDeviceStatusCard(this);

        return true;
    }

    /**
     * Treated as the user ending the launch. A cancellation metric is logged only when a device is
     * selected but not yet screen-connected. Then the device is always disconnected and the step
     * finishes.
     */
    @Override
    public void onSessionReady() {
        ScreenDevice device = InstanceHolder.getInstance().getCurrentDevice();
        DeviceStateManager.ConnectionState theState = InstanceHolder.getInstance().getState();

        if(device != null && theState != DeviceStateManager.ConnectionState.SCREEN_CONNECTED){
            MetricsLogger.logStageTransitionForDevice(MetricsEvent.APP_LAUNCH_CONNECT_CANCELLED, MetricsEvent.APP_LAUNCH_CONNECT_STARTED, 0, 0, "USER_INVOKED_CANCEL", device, null);
        }
        InstanceHolder.getInstance().disconnect();
        onFinish();
    }


    @Override
    public boolean start(HierarchicalState theParent) {
        // If the parent refuses to start, nothing is shown or launched.
        if (!super.start(theParent)) {
            return false;
        }

        ScreenDevice device = InstanceHolder.getInstance().getCurrentDevice();
        DeviceStateManager.ConnectionState theState = InstanceHolder.getInstance().getState();

        // Example: state DISCONNECTED shows the card and launches; SCREEN_CONNECTED with a
        // requested video skips the card and finishes.
        if (DeviceStateManager.ConnectionState.SCREEN_CONNECTED != theState) {
            Logger.v(logTag, "Launching DeviceCard (Starting LaunchAndConnect...) ");
            showCard();
            InstanceHolder.getInstance().launchAndConnect(device);

        } else if (CurrentVideoModel.getInstance().getRequestedVideo() == null &&
                CurrentVideoModel.getInstance().getCurrentVideo() == null) {
            Logger.v(logTag, "Launching DeviceCard (Connected but no video)");
            showCard();
        } else {
            onFinish();
        }
        // true is returned on all three branches, including the immediate finish.
        return true;
    }

    /**
     * Timer body for startSelectionTimer; it does nothing if the controller has already been
     * collected.
     */
    private static class SelectionTimeoutRunnable implements Runnable {

        private final WeakReference<AppLaunchCard> cardRef;

        private SelectionTimeoutRunnable(AppLaunchCard card) {
            cardRef = new WeakReference<>(card);
        }

        @Override
        public void run() {
            AppLaunchCard card = cardRef.get();
            if (card != null) {
                card.onSelectionTimeout();
            }
            // Clearing after the run drops the reference even if the runnable object itself stays
            // referenced.
            cardRef.clear();
        }
    }
}
