package tv.belsario.repackaged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Provides a list of discovered devices on which app is not installed but app can be installed on that device.
 */
public class InstallableDevicesManager extends SmartInstallStep {
    // List to hold installable devices
    private final List<ScreenDevice> installableDevices = new ArrayList<>();

    // Callback listener which needs to be notified when list of app installable devices has updated
    public DiagnosticsContract.ResultListener listener;

    public InstallableDevicesManager(HierarchicalState parent) {
        super(parent);
    }

    /**
     * Picking a device pins the selector to that exact device instance and ends this step with a
     * device selection step. Any card already shown is dismissed first.
     */
    @Override
    public void setItem(final ScreenDevice item) {
        super.setItem(item);
        // If there is a card, clear it
        shouldRestore = false;
        if (card != null) {
            UiConfigRegistry.getDefaults().dismissCard(card);
        }
        //  Set the selection
        UiConfigRegistry.getLayoutHolder().getRootState(this).getEventDispatcher()
                .setPolicy(DeviceAutoSelector.Policy.SpecificDeviceInstance, false);
        UiConfigRegistry.getLayoutHolder().getRootState(this).getEventDispatcher().setTargetDevice(item);
        // Finish with the device selection step
        onFinish(new DeviceSelectionStep(this));
    }

    // Check all the allowed devices from DeviceCache, find out if these devices support app installation or not.
    public void checkAppInstallStatus(ArrayList<ScreenDevice> allowedDevices) {

        // Each status query is asynchronous. Results arrive through the callbacks and can add
        // devices after this loop has returned.
        for (final ScreenDevice device : allowedDevices) {

            final boolean isDeviceVisible = device.isActive();

            // Read the enable flag from the config of the device type
            boolean isXcastEnabled = (Boolean) JSONReadHelper.readBoolean(
                    ConfigFacade.getInstance().getGuidedSmartInstallSettings(device.getDeviceType().typeName), "enable")
                    .getValueOrDefault(Boolean.FALSE);

            // Devices of UNKNOWN type, or not currently visible, are skipped without a query.
            if (device.getDeviceType() != DeviceType.UNKNOWN && isDeviceVisible) {
                final DeviceController controller = device.deviceController;
                if(controller != null){
                        // Get app status only if the controller supports it or the flag is enabled
                        if (controller.canLaunchAppStore() || isXcastEnabled) {
                            controller.checkAppInstalled(
                                    new ICommandCallback<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean isAppInstalled) {

                                            Logger.v(logTag,
                                                    "App status is fetched successfully for device = " + device.friendlyName + ", isAppInstalled = " + isAppInstalled);

                                            device.appStatus = new AppInstallStatus(isAppInstalled);

                                            // Only devices reporting the app as absent are listed.
                                            // A device that already has the app is left out.
                                            if (!isAppInstalled) {
                                                addInstallableDevice(device);
                                            }
                                        }

                                        @Override
                                        public void onFailure(BelsarioError error) {
                                            // A failed query still lists the device when
                                            // unpaired-device install is enabled in config and the
                                            // device is unpaired. Otherwise the failure is only
                                            // logged.
                                            if (ConfigFacade.getInstance().isSmartInstallIncludingUnpairedDevices()
                                                    && device.deviceController.requiresPairing()) {
                                                Logger.d(logTag, "UNPAIRED DEVICE FOUND " + device.getDeviceType() + " Adding to the SmartInstallCard Device = " + device.friendlyName);
                                                addInstallableDevice(device);
                                                return;
                                            }
                                            String reason = error != null ? error.getMessage() : "Unknown error";
                                            Logger.e(logTag, "Failure obtaining app install status"
                                                    + " from device = " + device.getDeviceType() + ", name = " + device.friendlyName +
                                                    ", error = " + reason + ")");
                                        }
                                    });
                        }
                }
            }
        }
    }

    // Registers the receivers again
    public void reregisterReceivers() {
        addListeners();
    }

    /**
     * Brings the list in line with the current allowed devices. It drops devices no longer
     * allowed, notifies once if anything was dropped, and then queries only allowed devices not
     * yet listed. Does nothing until a listener is set.
     */
    public void refreshInstallableDevices() {
        if (listener == null) {
            Logger.w(logTag, "AppInstallableDevicesCallback must not be null");
            return;
        }

        // Get allowed devices from DeviceCache
        ArrayList<ScreenDevice> allowedDevices = new ArrayList<>(DeviceManager.getInstance().getDevices());

        Logger.v(logTag, "allowedDevices after the device list is changed");
        for (ScreenDevice device : allowedDevices) {
            Logger.v(logTag, device.friendlyName);
        }

        // retain only common devices across installableDevices and allowedDevices
        if (installableDevices.retainAll(allowedDevices)) {
            // retainAll returns true only when something was removed, so an unchanged list sends
            // no notification. Example: listed [A, B] and allowed [B, C] leave [B], notify, and
            // then query C alone.
            if (listener != null) {
                listener.onResult(installableDevices);
            }
        }

        // remove list of devices which are already added as installable
        allowedDevices.removeAll(installableDevices);

        // allowedDevices is a copy of the cache list, so removeAll leaves the cache intact.
        Logger.v(logTag, "allowedDevices after removing the existing app installable devices");
        for (ScreenDevice device : allowedDevices) {
            Logger.v(logTag, device.friendlyName);
        }

        if (!allowedDevices.isEmpty()) {
            checkAppInstallStatus(allowedDevices);
        }
    }

    /**
     * Every cache-change broadcast triggers a full refresh.
     */
    @Override
    protected void addListeners() {
        super.addListeners();

        // Register for updates in the list of Devices
        BroadcastReceiver deviceCacheReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(logTag, "DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
                refreshInstallableDevices();
            }
        };
        IntentFilter deviceCacheFilter = new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED");
        registerLocalReceiver(deviceCacheReceiver, deviceCacheFilter);
    }

    // Add app installable devices in the list and notifies callback listener that the list is updated
    private void addInstallableDevice(final ScreenDevice device) {
        // The list is changed and reported on the UI thread, whichever thread the status callback
        // used. The contains check also runs there, so a device reported twice is added once.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (!installableDevices.contains(device)) {
                    installableDevices.add(device);
                    if (listener != null) {
                        listener.onResult(installableDevices);
                    }
                }
            }
        });
    }

    /**
     * Returns the live list rather than a copy, so later additions and removals show through.
     */
    public List<ScreenDevice> getInstallableDevices() {
        return installableDevices;
    }

    // Registers for updates
    @Override
    public void setListener(final DiagnosticsContract.ResultListener l) {
        // A null listener is still passed to super, but it leaves the current listener and the
        // list untouched. The current item, if any, is added without a duplicate check and
        // reported at once. The refresh then queries the remaining devices.
        super.setListener(l);
        if (l != null) {
            listener = l;
            if (getItem() != null) {
                installableDevices.add(getItem());
            }
            listener.onResult(installableDevices);
            refreshInstallableDevices();
        }
    }
}
