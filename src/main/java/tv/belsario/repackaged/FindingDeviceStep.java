/*
 * Runs the device-finding step of the hierarchical flow. On start it tries automatic selection,
 * and it finishes at once if a device is already chosen or the policy allows skipping the screen.
 * Otherwise, under a sticky policy, it waits out the remaining scan time on a DeviceCacheWatcher
 * while showing the finding-device card. The wait ends through onWaitingFinished and
 * onStateChanged, which meet in the finishRequested/finishPending handshake. Cancelling moves on
 * to user authentication instead, and stopping or failing the step halts the timer.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/** Manages the state for selecting/scanning devices */
public class FindingDeviceStep extends ChildStateHandler implements
        DeviceSelectionListener,
        ScreenContract.Listener
{
    /**
     * finishRequested and finishPending form a handshake: finishNow() runs when the second of
     * finishIfReady() and onStateChanged() arrives, whichever order they come in.
     */
    private boolean finishRequested = false;
    private boolean finishPending = false;
    /**
     * Set only on the sticky wait path of start(); otherwise it stays null.
     */
    DeviceCacheWatcher waitTimer;

    public FindingDeviceStep(HierarchicalState state) {
        super(state);
    }

    // finishes now if requested, otherwise marks the finish as pending
    private void finishIfReady() {
        Logger.d(logTag, "invokeOnFinish");
        // The step is marked inactive and the finding-device card is dismissed before the finish
        // decision, on both paths.
        shouldRestore = false;

        if (card != null) {
            UiConfigRegistry.getDefaults().dismissCard(card);
        }

        if (finishRequested) {
            // Cleared before finishing, so a later finishIfReady() waits again instead of
            // finishing a second time.
            finishRequested = false;
            finishNow();
        } else {
            finishPending = true;
        }
    }

    private void finishNow() {
        // The next step here is always the screen selection handler, built from this step.
        onFinish(new ScreenDeviceSelectionHandler(this));
    }

    /**
     * In addition to displaying the card, creates the finding-device card
     * @return - true if displayed
     */
    @Override
    protected boolean showCard() {
        // When the parent refuses, no card is created and card keeps whatever value it had before.
        boolean shown = super.showCard();
        if ( ! shown) {
            return false;
        }
        // The finding-device card is only created once showing was allowed.
        card = UiConfigRegistry.getDefaults().createFindingDeviceCard(this);
        return true;
    }

    @Override
    public void onWaitingFinished(ScreenDevice device) {
        // The device passed in is not used; only the handshake decides when to finish.
        finishIfReady();
    }

    @Override
    public void onStateChanged(boolean ready) {
        this.finishRequested = ready;
        // A pending finish runs whatever ready holds; ready only matters for a later
        // finishIfReady().
        if (finishPending) {
            finishPending = false;
            finishNow();
        }
    }

    @Override
    public void onCancel() {
        // An empty device stands for no selection before moving to the auth step.
        InstanceHolder.getInstance().setSelectedDevice(ScreenDevice.getLocalDevice());

        // Cancelling always leads to the authentication workflow, never to the screen selection
        // handler.
        onFinish(new UserAuthWorkflow(this));
    }

    @Override
    public boolean start(HierarchicalState state) {
        // If the parent start did not go ahead, nothing below runs and false is passed on.
        boolean shown = super.start(state);
        if (!shown) {
            return false;
        }

        // determine if we can bypass the screen
        DeviceAutoSelector dm = UiConfigRegistry.getLayoutHolder().getRootState(this).getEventDispatcher();
        // Selection is attempted first, so the check below sees its result.
        dm.autoSelect();


        if (dm.getSelectedDevice() != null) {
            Logger.v(logTag, "invoking OnFinish as getAutomaticallySelectedDeviceInstance is not null");

            // Finishes through the no-argument onFinish, not through the screen selection handler
            // that finishNow uses.
            onFinish();
            return true;
        } else {
            // Policy None with at least one known device skips the screen. With zero devices, the
            // code goes on to the wait check.
            if (dm.getPolicy() == DeviceAutoSelector.Policy.None
                    && DeviceManager.getInstance().getDeviceCount() > 0) {
                Logger.v(logTag, "invoking OnFinish as AutomaticDeviceSelectionPolicy is none and there are available devices");

                onFinish();
                return true;
            }
        }

        // if the policy is sticky, then wait for devices to
        // be discovered; otherwise, we continue immediately

        // determine how much longer to wait
        // NOTE: We don't simply wait the full time from now
        // as time could have already elapsed from scanning start
        if (dm.isStickyPolicy()) {
            // The wait is shortened by the scan time already spent. For example, with a wait time
            // of 10 and 4 seconds since the scan started, the timer runs 6. A result of 0 or less
            // finishes at once.
            long scanTimeRemaining = ConfigFacade.getInstance().getAutoDeviceSelectionMinWaitSeconds() - DiscoveryManager.getInstance().getSecondsSinceScanStart();
            if (scanTimeRemaining > 0) {

                Logger.v(logTag,
                        "Wait for devices to be discovered remainingTime=" + scanTimeRemaining);

                waitTimer = new DeviceCacheWatcher(this);
                // The remaining time is passed as computed, in the seconds of the two values it
                // came from.
                waitTimer.start(scanTimeRemaining);
                // The timer runs either way, but the card is only shown while the app is in the
                // foreground.
                if (AppStateMonitor.getInstance().isAppInForeground()) {
                    Logger.v(logTag, "Show finding device card");
                    showCard();
                }
                // true means the step is still running; the finish comes later through the watcher
                // or the listener callbacks.
                return true;
            }
        }

        Logger.d(logTag, "Invoking onFinish as we don't have to wait for the devices to be discovered");

        // Reached when the policy is not sticky or the wait has already run out; no timer is
        // created on this path.
        finishNow();

        // Returns true on every path past the parent start, whether the step finished or is still
        // waiting.
        return true;
    }

    @Override
    public DeviceAutoSelector getDeviceAutoSelector() {
        // A new selector is built on each call.
        return UiConfigRegistry.getLayoutHolder().getRootState(this).getEventDispatcher();
    }

    @Override
    protected boolean doStop() {
        // waitTimer is only set when a sticky-policy wait was started. Stopping it keeps the wait
        // from running on after leaving this step.
        if (waitTimer != null) {
            // stop the timer
            waitTimer.stop();
        }
        return super.doStop();
    }

    @Override
    protected boolean doFail() {
        // Same cleanup as doStop, for the failure path.
        if (waitTimer != null) {
            // stop the timer
            waitTimer.stop();
        }
        return super.doFail();
    }
}
