/*
 * Builds the layered client stack for a discovered screen device, or returns null when it cannot.
 * It checks services, permission and config, resolves a DeviceCategory, then uses reflection to
 * construct that category's controller class from the ScreenDevice. If the category names a
 * connection strategy, the controller gets a new sync channel and the strategy is built around it.
 * An AppDisconnectionExtension sits in between when the root channel is a DefaultSyncClient or
 * GoogleCastChannelClient. For applet-receiver target apps, a second strategy layer is built over
 * an AppletChannelWrapper and the first is paused, and the result is wrapped in an EventExtension.
 */
package tv.belsario.repackaged;

import java.lang.reflect.Constructor;

import tv.belsario.config.api.ConfigHelper;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.TargetAppType;
import tv.belsario.utils.Logger;

/**
 * Factory for creating the right device controller based on the device object that
 * is passed.
 */
public class DeviceControllerFactory {
    private static final String TAG = "ea";

    /**
     * Returns null for null services, a disallowed device, a missing config, a null or UNKNOWN
     * category, or any exception during construction. Exceptions are logged only at debug level.
     */
    public static DeviceClient createController(ScreenDevice device) {
        // We create a different deviceController based on the deviceType
        Class<?> deviceController;
        Class<?> appConnectionStrategy;

        Logger.v(TAG, String.format("\n\nCreating new Controller for %s", device.friendlyName));

        if (device.services == null) {
            Logger.e(TAG, "Services is null!");
            return null;
        }

        if (!device.isAllowed()) {
            Logger.v(TAG, "Device is not allowed: " + device.friendlyName + ", not creating controller");
            return null;
        }

        ScreenDeviceConfig appConfig = device.getScreenDeviceConfig();

        if (appConfig == null) {
            Logger.e(TAG, "Device app config is null for allowed device: " + device.friendlyName);
            return null;
        }

        // A null category and UNKNOWN are both treated as unresolved. Null is tested first, so
        // equals is never called on null.
        DeviceCategory appDeviceType = DeviceTypeMapper.resolveDeviceType(device, appConfig);
        if (appDeviceType == null) {
            Logger.wtf();
            return null;
        } else if (appDeviceType.equals(DeviceCategory.UNKNOWN)) {
            Logger.wtf();
            return null;
        }

        // Instantiate the right controller based on the deviceType
        try {

            // Get the right deviceController and appConnectionStrategy
            deviceController = appDeviceType.controllerClass;

            // Every controllerClass must declare a constructor taking exactly ScreenDevice.
            // setAccessible lets that constructor be non-public.
            Constructor<?> ctor = deviceController
                    .getDeclaredConstructor(ScreenDevice.class);
            ctor.setAccessible(true);

            DeviceClient deviceClient = (DeviceClient) ctor
                    .newInstance(device);
            deviceClient.setDeviceCategory(appDeviceType);

            appConnectionStrategy = appDeviceType.connectionStrategyClass;

            // Categories without a strategy return the bare controller: no new sync channel is
            // created and no metrics wrapper is added.
            if (appConnectionStrategy == null) {
                return deviceClient;
            }

            // Get the right Strategy and make the deviceController accordingly
            Constructor<?> appConnectionStrategy_ctor = appConnectionStrategy
                    .getDeclaredConstructor(DeviceClient.class);
            appConnectionStrategy_ctor.setAccessible(true);
            DeviceClientDelegate appDeviceClient = null;


            Logger.i(TAG, String.format("Creating DeviceController for DeviceInstance with type = %s",
                    device.deviceType));
            Logger.v(TAG, String.format("Using deviceController = %s and appConnectionStrategy = %s",
                    deviceController.getSimpleName(), appConnectionStrategy.getSimpleName()));

            // A fresh channel from SyncClientFactory replaces the controller's channel field. It
            // may be a chain of SyncClientExtension layers, which is logged next.
            deviceClient.channel = SyncClientFactory.create(device, appDeviceType);

            Logger.d(TAG, "Dumping sync extensions ...");
            if (deviceClient.getSyncChannel() instanceof SyncClientExtension) {
                ((SyncClientExtension) deviceClient.getSyncChannel()).logChain();
            }

            SyncChannel baseSyncChannel = deviceClient.getSyncChannel();

            // getRoot is used so that the type test below sees the base channel rather than the
            // outermost extension.
            if (baseSyncChannel instanceof SyncClientExtension) {
                baseSyncChannel = ((SyncClientExtension)baseSyncChannel).getRoot();
            }

            // For these base channel types, the strategy wraps an AppDisconnectionExtension around
            // the controller instead of the controller itself. The explicit Object array is the
            // varargs list holding that single constructor argument.
            if (baseSyncChannel instanceof DefaultSyncClient || baseSyncChannel instanceof GoogleCastChannelClient) {
                Logger.d(TAG, "[Adding APP Extension] DISCONNECTION extension for " + device.friendlyName);
                Logger.d(TAG, String.format("[Adding APP Extension] %s extension for %s",
                        appConnectionStrategy.getSimpleName(), device.friendlyName));
                appDeviceClient = (DeviceClientDelegate) appConnectionStrategy_ctor
                        .newInstance(new Object[] {
                                new AppDisconnectionExtension(deviceClient)
                        });
            } else {
                // Add the extension for connecting to the app
                Logger.d(TAG, String.format("[Adding APP Extension] %s extension for %s",
                        appConnectionStrategy, device.friendlyName));
                appDeviceClient = (DeviceClientDelegate) appConnectionStrategy_ctor
                        .newInstance(deviceClient);
            }

            if (ConfigHelper.Companion.isTargetAppReceiverWithApplets(device.getScreenDeviceConfig().mTargetAppId)) {

                Logger.v(TAG, ">>> Target APP ID is " + (appConfig.mTargetAppType.equals(TargetAppType.RECEIVER_WITH_APPLETS) ? "RECEIVER_WITH_APPLETS" : "VGA!"));

                Logger.v(TAG, "Setting up appletDeviceClient with appConnectionStrategy = " + appConnectionStrategy.getSimpleName());
                // The applet wrapper sits over the first strategy and gets its own new sync
                // channel, separate from the controller's.
                AppletChannelWrapper appletDeviceClient = new AppletChannelWrapper(appDeviceClient);
                ((DeviceClient) appletDeviceClient).channel = SyncClientFactory.create(device, appDeviceType);

                SyncChannel appletSyncChannel = appletDeviceClient.getSyncChannel();
                if (appletSyncChannel instanceof SyncClientExtension) {
                    appletSyncChannel = ((SyncClientExtension) appletSyncChannel).getRoot();
                }

                DeviceClientDelegate vgaDeviceClient;
                if (appletSyncChannel instanceof DefaultSyncClient || appletSyncChannel instanceof GoogleCastChannelClient) {
                    Logger.v(TAG, "[Adding VGA Extension] DISCONNECTION extension for VGA " + device.friendlyName);
                    Logger.v(TAG, String.format(String.format("[Adding VGA Extension] %s extension for VGA %s",
                            appConnectionStrategy.getSimpleName(), device.friendlyName)));
                    vgaDeviceClient = (DeviceClientDelegate) appConnectionStrategy_ctor
                            .newInstance(new Object[] {
                                    new AppDisconnectionExtension(appletDeviceClient)
                            });
                } else {
                    // Add the extension for connecting to the VGA app
                    Logger.v(TAG, String.format(String.format("[Adding VGA Extension] %s extension for VGA %s",
                            appConnectionStrategy.getSimpleName(), device.friendlyName)));
                    vgaDeviceClient = (DeviceClientDelegate) appConnectionStrategy_ctor
                            .newInstance(appletDeviceClient);
                }

                // Pause the APP connection since a VGA is selected
                ((AppConnectionExtension)appDeviceClient).setPaused(true);
                // From here the applet-layer strategy is the outermost client, and the paused
                // first strategy is reached only through the wrapper beneath it. The setPaused
                // cast requires each strategy class used here to be an AppConnectionExtension.
                appDeviceClient = vgaDeviceClient;
            }

            // Add the metrics extension
            Logger.v(TAG, "[Adding Device Extension] METRICS extension for " + device.friendlyName);
            EventExtension metricsDeviceClient = new EventExtension(appDeviceClient);

            // Wrap for failure reporting if the controller is an UpdateListener
            if (deviceClient instanceof UpdateListener) {
                // The failure wrapper gets both the full stack and the inner controller, since
                // only the controller is the UpdateListener.
                return new FailureReportingDeviceClient(metricsDeviceClient, deviceClient);
            }

            return metricsDeviceClient;

        } catch (Exception e) {
            // Catches missing constructors, access and instantiation errors, failed casts and any
            // other exception from the steps above; each one ends in a null return.
            Logger.d(TAG, "No deviceController constructor found! " + e.toString()
                    + " cause = " + e.getLocalizedMessage());
        }

        return null;
    }
}
