/*
 * Runs the switch-video step of a card flow. start first needs super.start, then compares the
 * requested video with the one current on the connected screen. It then either fails, finishes, or
 * shows a card asking whether to switch. The card is built with this presenter as its listener, so
 * its answer arrives through onInstall or onSkip, each of which updates the shared
 * CurrentVideoModel and then finishes the step. While the step runs, every current-video broadcast
 * refreshes the shown card.
 */
package tv.belsario.repackaged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.utils.Logger;

/**
 * Shows the switch-video card when the requested video differs from the current one.
 */

public class SwitchVideoPresenter extends CardControllerFlow implements PlayerCardContract.Listener {
    public SwitchVideoPresenter(HierarchicalState parent) {
        super(parent);
    }

    @Override
    protected boolean showCard() {

        // If super declines, no card is created.
        if (!super.showCard()) {
            return false;
        }

        // shouldRestore is inherited from CardControllerFlow; this step clears it each time before
        // its card is built.
        shouldRestore = false;
        // The card gets this presenter, whose onInstall and onSkip implement
        // PlayerCardContract.Listener, and is kept in the inherited card field that refreshDisplay
        // later reads.
        card = UiConfigRegistry.getDefaults().createPlayerInstallCard(this);

        return true;
    }

    @Override
    protected void addListeners() {
        // The parent's listeners are registered first; the receiver below is added on top through
        // the inherited registerLocalReceiver.
        super.addListeners();

        // Register for current video updates
        BroadcastReceiver publishReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                refreshDisplay();
            }
        };
        // Each current-video update refreshes the shown card in place.
        registerLocalReceiver(publishReceiver,
                new IntentFilter("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED"));
    }

    @Override
    public boolean start() {
        // handlePlayerCard always returns true, so start's result depends only on super.start.
        if (!super.start())
            return false;

        return handlePlayerCard();
    }

    @Override
    public void onInstall() {
        // Calls stopImplicit on the shared model before onFinish, so the model is updated by the
        // time the step ends.
        CurrentVideoModel.getInstance().stopImplicit();
        onFinish();
    }

    @Override
    public void onSkip() {
        // Same shape as onInstall, but calls saveCurrentToRequestedVideo on the shared model
        // instead of stopImplicit.
        CurrentVideoModel.getInstance().saveCurrentToRequestedVideo();
        onFinish();
    }

    /**
     * Shows the card only when the screen is connected, both videos exist, their ids differ, and
     * switch video is enabled. All other cases finish or fail the step.
     */
    private boolean handlePlayerCard() {

        // Get connected device
        ScreenDevice connectedDevice = InstanceHolder.getInstance().getScreenConnectedDevice();
        // No connected device fails the step instead of finishing it.
        if (connectedDevice == null) {
            Logger.w(logTag, "device is null, so not going to show player card");
            onFailure();
            return true;
        }

        // Check Device State
        DeviceStateManager.ConnectionState deviceState = InstanceHolder.getInstance().getState();
        // Both videos are read once here, so every branch below works on the same pair even if a
        // broadcast changes the model meanwhile.
        VideoInfo requestedVideo = CurrentVideoModel.getInstance().getRequestedVideo();
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();

        if (deviceState == DeviceStateManager.ConnectionState.SCREEN_CONNECTED) {
            // With the screen connected, no videos at all fails the step. Only one video present
            // finishes it without a card.
            if ((requestedVideo == null) && (currentVideo == null)) {
                Logger.d(logTag, String.format(
                        "[%s] Requested == null. Current == null.",
                        connectedDevice.friendlyName));
                onFailure();
                return true;
            } else if ((requestedVideo == null) && (currentVideo != null)) {
                Logger.d(logTag, String.format(
                        "[%s] Requested == null. Current != null.",
                        connectedDevice.friendlyName));
                onFinish();
                return true;
            } else if ((requestedVideo != null) && (currentVideo == null)) {
                Logger.d(logTag, String.format(
                        "[%s] Requested != null. Current == null.",
                        connectedDevice.friendlyName));
                onFinish();
                return true;
            } else if ((requestedVideo != null) && (currentVideo != null)) {
                // Ids come from VideoInfo.getId, which uses the screen-reported id and falls back
                // to the GUID; for example ids a1 and b2 differ and go on to the switch check.
                if (!requestedVideo.getId().equals(
                        currentVideo.getId())) {

                    // With switch video disabled, differing videos finish silently without asking.
                    if (!ConfigFacade.getInstance().isSwitchVideoShownOnSmartPlay()) {
                        onFinish();
                        return true;
                    }
                    Logger.d(logTag, String.format(
                            "[%s] Requested is not same as current",
                            connectedDevice.friendlyName));
                    Logger.d(logTag, "Switch Video");
                    // The step stays open with the card up until onInstall or onSkip calls
                    // onFinish.
                    showCard();
                } else {
                    Logger.d(logTag, String.format(
                            "[%s] Requested is same as current",
                            connectedDevice.friendlyName));
                    // Equal ids leave nothing to switch, so the step finishes without a card.
                    onFinish();
                }
                return true;
            }
        } else {
            // Screen is not connected
            onFinish();
            return true;
        }
        return true;
    }

    /**
     * Refresh the player card
     */
    private void refreshDisplay() {
        // The card must implement PlayerCardContract.Presenter, or this cast throws.
        if (card != null) {
            ((PlayerCardContract.Presenter) card).refresh();
        }
    }

}
