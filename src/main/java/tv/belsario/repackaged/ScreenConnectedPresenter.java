/*
 * A card flow step that shows the unextended player card while a screen is connected and relays
 * events to it. Starting shows the card, and stopping finishes the step once the parent's stop
 * succeeds. Two local broadcast receivers forward current-video and selected-device changes to the
 * card. The pairing callbacks do one of three things: switch playback to the local device,
 * disconnect and finish, or hand over to a player card step.
 */
package tv.belsario.repackaged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import tv.belsario.utils.Logger;

/**
 * Controls the pairing card shown while a screen is connected.
 */
public class ScreenConnectedPresenter extends CardControllerFlow
            implements PairingContract.PairingCardCallbacks {

    public ScreenConnectedPresenter(HierarchicalState parent) {
        super(parent);
    }

    @Override
    public boolean start() {

        if (!super.start()) {
            return false;
        }

        showCard();

        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop()) {
            return false;
        }

        onFinish();

        return true;
    }

    @Override
    public void disconnect() {
        // The step switches to the local device only when a video is current and the config asks
        // for play-on-phone on disconnect. In that branch the step is not finished here. Otherwise
        // the device is disconnected and the step finishes.
        if (CurrentVideoModel.getInstance().getCurrentVideo() != null && ConfigFacade.getInstance().isPlayOnPhoneOnDisconnect()) {
            Logger.v(logTag, "Switching to phone ...");
            InstanceHolder.getInstance().selectDevice(ScreenDevice.getLocalDevice());
        } else {
            Logger.v(logTag, "Disconnecting ...");
            InstanceHolder.getInstance().disconnectDevice(false);
            onFinish();
        }
    }

    @Override
    public void onExtendPlayerPressed() {
        Logger.v(logTag, "In userDidPressExtendPlayer ...");
        // Cleared before finishing into a new PlayerCardPresenter, which receives this step as its
        // parent.
        shouldRestore = false;
        onFinish(new PlayerCardPresenter(this));
    }

    /**
     * Invoked when the currently selected device's state changes.
     */
    private void onSelectedDeviceStateChanged() {
        // The null check means events that arrive while no card is set are ignored.
        PairingContract.PairingCardView currentCard = (PairingContract.PairingCardView) card;
        if (currentCard != null) {
            currentCard.onDeviceChanged();
        }
    }

    /**
     * Invoked when the current video info updates.
     */
    private void onVideoInfoUpdated() {
        // Update the card
        PairingContract.PairingCardView currentCard = (PairingContract.PairingCardView) card;
        if (currentCard != null) {
            currentCard.onVideoChanged();
        }
    }

    //----------------------------------------------------------------------
    //  Card display related
    //----------------------------------------------------------------------

    @Override
    protected boolean showCard() {
        if (!super.showCard()) {
            return false;
        }

        // Initialize the card
        card =
                UiConfigRegistry.getDefaults().createUnextendedPlayerCard(this);
        VideoInfo video = CurrentVideoModel.getInstance().getCurrentVideo();
        boolean isSecondPlayer =
                video != null &&
                        video.isSecondPlayer();
        // The extend button is hidden when the layouts config returns null or empty for
        // secondPlayerCard. The lookup depends on whether the current video is a second player,
        // and no current video counts as false.
        if (TextUtils.isEmpty(UiConfigRegistry.getLayouts().getConfigValue("secondPlayerCard", isSecondPlayer))) {
            UnextendedPlayerCardFragment playerCard = (UnextendedPlayerCardFragment) card;
            playerCard.hideExtendButton();
        }

        return true;
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        // Both receivers only call the private handlers, and those touch the card only when one
        // exists.
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onVideoInfoUpdated();
            }
        }, new IntentFilter(BelsarioConstants.ACTION_CURRENT_VIDEO_INFO_UPDATED));

        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSelectedDeviceStateChanged();
            }
        }, new IntentFilter(BelsarioConstants.ACTION_SELECTED_DEVICE_STATE_CHANGED));

    }
}
