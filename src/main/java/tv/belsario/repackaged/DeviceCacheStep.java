/*
 * Flow step that may introduce casting. On start a smart-help check runs, and on success the cast
 * introduction card is shown on the UI thread. While that card exists, each device-cache broadcast
 * refreshes its device list. Picking a device dismisses the card, pins the root state's selector
 * to that device and finishes into FindingDeviceStep. A failed check finishes the step with no
 * successor.
 */
package tv.belsario.repackaged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DeviceCacheStep extends CardControllerFlow implements CastIntroductionContract.DeviceCacheCallback {

    // ----------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------

    public DeviceCacheStep(HierarchicalState parent) {
        super(parent);
    }

    // ----------------------------------------------------------------------
    // Card Listener Methods
    // ----------------------------------------------------------------------

    @Override
    public void onDeviceSelected(ScreenDevice device) {

        shouldRestore = false;

        // Remove card
        if (card != null) {
            UiConfigRegistry.getDefaults().dismissCard(card);
        }

        // Pins the flow's selector to exactly this device before handing over to
        // FindingDeviceStep.
        UiConfigRegistry.getLayoutHolder().getRootState(this).getEventDispatcher().setPolicy(
                DeviceAutoSelector.Policy.SpecificDeviceInstance, false);
        UiConfigRegistry.getLayoutHolder().getRootState(this).getEventDispatcher().setTargetDevice(device);

        // Move to Device Selection Step
        onFinish(new FindingDeviceStep(this));

    }

    // ----------------------------------------------------------------------
    // Step Lifecycle Methods
    // ----------------------------------------------------------------------

    @Override
    public boolean start(HierarchicalState machine) {
        // When the parent start refuses, nothing is checked or shown and false is returned.
        if (!super.start(machine)) {
            return false;
        }

        SmartHelpChecker placesChecker = new SmartHelpChecker();
        CastIntroRule castIntroRule = new CastIntroRule();
        // The Boolean result is not read: any success shows the card, and only onFailure ends the
        // step.
        placesChecker.showSmartHelp(castIntroRule, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // showCard creates UI, so it is posted to the UI thread whatever thread the check
                // answers on.
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        showCard();
                    }
                });
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                onFinish();
            }
        });

        return true;
    }

    // ----------------------------------------------------------------------
    // Overridden Methods
    // ----------------------------------------------------------------------

    @Override
    protected boolean showCard() {
        // A refusal from the base class stops here without creating a card.
        if (!super.showCard()) {
            return false;
        }

        // Create the card, fail if not available
        card = UiConfigRegistry.getDefaults().createCastIntroductionCard(this);
        // With no card available the step fails and returns false, so neither the flow stage nor
        // the metric is recorded.
        if (card == null) {
            onFailure();
            return false;
        }

        // Set flow stage
        UiConfigRegistry.getLayoutHolder().getRootState(this).addCallback(FlowStage.CAST_INTRODUCTION);
        MetricsLogger.logCastIntroductionCardShown();

        return true;
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Each broadcast with this action refreshes the device list on the card.
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(logTag,"DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
                onDeviceCacheChanged();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }

    private void onDeviceCacheChanged() {
        if (card != null) {
            // The card from createCastIntroductionCard must implement DeviceCacheListener or this
            // cast throws; while card is null the broadcast is ignored.
            CastIntroductionContract.DeviceCacheListener dcListener = (CastIntroductionContract.DeviceCacheListener) card;
            dcListener.showDevices(DeviceManager.getInstance().getDevices());
        }
    }

}
