/*
 * Drives the device selection screen as a child state. Starting the state tells DiscoveryManager
 * the UI is shown, and finishing or failing tells it the UI is hidden. While the state is active,
 * local broadcasts pause the card's player on device cache changes, start it on connectivity
 * changes, and close the screen once the selected device starts launching or connecting.
 * shouldIgnoreDevice filters out selections that repeat the pending or current device or that
 * cannot be powered on.
 */
package tv.belsario.repackaged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

public class ScreenDeviceSelectionHandler extends ChildStateHandler implements
        PlayerContracts.PlayerCallback {

    /**
     * False once the selection screen closes because of a device state change or a finished
     * child step rather than a user action.
     */
    protected boolean userInitiated = true;

    public ScreenDeviceSelectionHandler(HierarchicalState parent) {
        super(parent);
    }

    @Override
    public boolean start(HierarchicalState parentState) {

        // Discovery is told before delegating, so it knows the UI is visible while the state
        // starts.
        DiscoveryManager.getInstance().onBelsarioUIShown();
        return super.start(parentState);

    }

    /**
     * card can be null, and such broadcasts are then dropped.
     */
    private void onDeviceCacheChanged() {
        // The card is cast to PlayerController, so a card that does not implement that interface
        // throws ClassCastException here.
        if (card != null)
            ((PlayerContracts.PlayerController) card).pause();
    }

    private void onConnectivityChanged() {
        if (card != null)
            ((PlayerContracts.PlayerController) card).start();
    }

    @Override
    protected void addListeners() {
        // Parent listeners are registered first, and the three receivers below are added after
        // them through registerLocalReceiver.
        super.addListeners();

        // Watch for cache changes
        BroadcastReceiver deviceCacheReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(logTag, "DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
                onDeviceCacheChanged();
            }
        };
        registerLocalReceiver(deviceCacheReceiver, new IntentFilter(
                "tv.belsario.action.DEVICE_CACHE_CHANGED"));

        // Watch to selected device state changes
        BroadcastReceiver selectedDeviceStateChangedEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(
                        logTag,
                        "SELECTED_DEVICE_STATE_CHANGED_EVENT received");
                onSelectedDeviceStateChanged();
            }
        };
        registerLocalReceiver(selectedDeviceStateChangedEventReceiver, new IntentFilter(
                "tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        // Watch for connectivity changes
        BroadcastReceiver connectivityChangedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(logTag, "CONNECTIVITY_ACTION received");
                onConnectivityChanged();
            }
        };

        registerLocalReceiver(connectivityChangedBroadcastReceiver, new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE"));
    }

    protected void onSelectedDeviceStateChanged() {

        DeviceStateManager.ConnectionState connectionState = InstanceHolder.getInstance()
                .getState();

        // Only the three states meaning a screen connection is under way close the screen; all
        // other states leave it open.
        switch (connectionState) {
            case SCREEN_APP_LAUNCH_STARTED:
            case SCREEN_CONNECTION_STARTED:
            case SCREEN_CONNECTED:
                Logger.d(logTag,
                        "onFinish() - Device state changed to: " + connectionState);
                // Cleared before onFinish so that code run during finishing sees the close as not
                // started by the user.
                userInitiated = false;

                onFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public void attachDevice(ScreenDevice device) {
    }

    @Override
    public SmartPlayOptions getSmartPlayOptions() {
        // The options come from the root state of the layout hierarchy that contains this handler.
        return UiConfigRegistry.getLayoutHolder().getRootState(this).getPlayOptions();

    }

    protected boolean shouldIgnoreDevice(ScreenDevice d) {
        boolean ignoreDevice = false;
        // A new PowerOnController is built on every call to check whether a powered-off device can
        // be woken.
        PowerOnController powerOnController = new PowerOnController(BelsarioContext.getInstance().getContext());
        ScreenDevice preSelectedDevice = InstanceHolder.getInstance()
                .getPendingDevice();
        ScreenDevice deviceSelectedPreviously = InstanceHolder
                .getInstance().getCurrentDevice();

        // The checks run in order and stop at the first match: pending device, then current
        // device, then power.
        if (preSelectedDevice != null && d.equals(preSelectedDevice)) {
            // Selected device is already pre-selected
            ignoreDevice = true;
            Logger.d(logTag,
                    "Ignoring newly selected device - already pre-selected");
        } else if (deviceSelectedPreviously != null
                && d.equals(deviceSelectedPreviously)) {
            // Selected device was already selected earlier
            ignoreDevice = true;
            Logger.d(logTag,
                    "Ignoring newly selected device - already selected");
        } else if (!d.isPoweredOn() && powerOnController.canPowerOn(d) == false) {
            // Selected device cannot be powered on
            ignoreDevice = true;
            Logger.d(logTag,
                    "Ignoring newly selected device - cannot be powered on");
            // Only the power case tells the user, naming the device type's display name in the
            // error text; this is skipped when card is null.
            if (card != null)
                card.onError(
                        String.format(
                                "Power on your %1$s to play videos",
                                d.getDeviceType().getDisplayName()));
        }


        return ignoreDevice;
    }

    @Override
    public boolean onFinish(HierarchicalState parentState) {

        // This hidden notice mirrors the shown notice in start, and both the finish path and the
        // failure path send it.
        DiscoveryManager.getInstance().onBelsarioUIHidden();
        return super.onFinish(parentState);
    }

    @Override
    public boolean onFailure() {

        DiscoveryManager.getInstance().onBelsarioUIHidden();
        return super.onFailure();
    }

    @Override
    public void reset() {
    }
}
