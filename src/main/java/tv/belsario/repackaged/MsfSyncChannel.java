/*
 * Reaches a device's app through an MsfAppController built from the device's app store id and its
 * SAMSUNG_MSF service entry. Launch requests, app-running checks and update commands all go to
 * that controller. Pairing is reported as successful at once, without contacting the device.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class MsfSyncChannel extends DeviceClient implements UpdateListener {

    private static final String TAG = "wa";

    private MsfAppController deviceLauncher;

    public MsfSyncChannel(ScreenDevice device) {
        super(device);
        String webAppId = device.getScreenDeviceConfig().mAppStoreId;
        // The device's SAMSUNG_MSF entry must be a MsfServiceInstance, or this cast throws.
        MsfServiceInstance service = (MsfServiceInstance) device.services.get(DiscoveryProtocol.SAMSUNG_MSF);
        this.deviceLauncher = new MsfAppController(webAppId, service);
    }

    @Override
    public void onUpdate(MetricsCallback metricsCallback) {
        this.deviceLauncher.runCommand(metricsCallback);
    }

    @Override
    public boolean launchApp(HashMap<String, String> parameters, boolean launchIfRunning, ConnectionChannel.ConnectionListener listener) {

        // The caller's map is copied so adding "deviceid" does not change it. A "deviceid"
        // supplied by the caller is overwritten.
        HashMap<String, String> parms = new HashMap<>();
        if (parameters != null) {
            parms.putAll(parameters);
        }
        parms.put("deviceid", deviceInfo.deviceId);

        deviceLauncher.launchWebApp(parms, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean returnedObject) {
                Logger.v(TAG, "App launched, waiting for hello rsp");
                if (listener != null) {
                    listener.onConnectionSuccess();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                if (listener != null){
                    listener.onConnectionFailure(error);
                }
            }
        });

        // Returns true as soon as the launch is requested. The real outcome reaches the listener
        // later through the callback.
        return true;
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> checkListener) {
        // The callback runs synchronously, before this method returns.
        checkListener.onSuccess(true);
    }

    @Override
    public int getResponsivenessCheckLevel() {
        return 2;
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> checkListener) {
        // Whether the app is installed is answered by whether the web app is running.
        deviceLauncher.isWebAppRunning(checkListener);
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        // Return the configuration for a Pubnub channel
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }
}
