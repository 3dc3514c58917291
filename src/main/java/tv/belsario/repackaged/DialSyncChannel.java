/*
 * Connects to a screen device over DIAL. The constructor builds a DialAppLauncher from the
 * device's configured DIAL app name and its DIAL service entry. The install, launch and running
 * checks forward to that launcher with the caller's callback. launchApp adds the device id and app
 * id to the parameters and reports the outcome through the connection listener asynchronously,
 * while always returning true itself.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialSyncChannel extends DeviceClient {

  private final static String TAG = "cf";

  private DialAppLauncher dialSession;

  public DialSyncChannel(ScreenDevice device) {
    super(device);

    String dialAppID = device.getScreenDeviceConfig().mDialName;
    // The DIAL entry of serviceMap must be a SsdpServiceInstance, otherwise the cast throws
    // ClassCastException.
    SsdpServiceInstance deviceInfo = (SsdpServiceInstance) device.services.get(DiscoveryProtocol.DIAL);
    dialSession = new DialAppLauncher(dialAppID, deviceInfo);
  }

  private String getDeviceId() {
    // Strips every match of the three patterns from the DIAL entry's usn, leaving the separators
    // around them. For example, "uuid:abc::urn:dial-multiscreen-org:service:dial:1" becomes
    // "uuid:abc::::1".
    return ((SsdpServiceInstance) device.services.get(DiscoveryProtocol.DIAL)).usn.replaceAll("dial-multiscreen-org", "")
            .replaceAll("urn:", "")
            .replaceAll("service:dial", "");
  }

  @Override
  protected HashMap<String, String> createParams(String groupId) {
    HashMap<String, String> params = super.createParams(groupId);
    String uuid = getDeviceId();
    // The id goes in under device_id here, while launchApp stores it under deviceid.
    params.put("device_id", uuid);

    return params;
  }

  // This method makes sure deviceid is part of app launch call
  @Override
  public boolean launchApp(HashMap<String, String> params, boolean isClientRunning, final ConnectionChannel.ConnectionListener listener) {

    // Substitutes a fresh map so the puts below work. A non-null map is changed in place, so the
    // caller's map gains deviceid and appid.
    if (params == null) {
      Logger.v(TAG, "LaunchApp called with null params!");
      params = new HashMap<>();
    }

    String uuid = getDeviceId();
    params.put("deviceid", uuid);
    String appid = ConfigManager.getInstance().getAppID();
    params.put("appid", appid);

    // When the client is already running, nothing is launched: a running reply counts as a
    // connection, and a stopped reply becomes a GENERIC_ERROR failure.
    if (isClientRunning)
    {
      dialSession.isRunning(new ICommandCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean isRunning)
        {
          if (isRunning) {
            listener.onConnectionSuccess();
          } else {
            listener.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
          }
        }
        @Override
        public void onFailure(BelsarioError error)
        {
          listener.onConnectionFailure(error);
        }
      });

      // Returns true before the answer arrives; success or failure reaches the caller only through
      // the listener.
      return true;
    }

    Logger.v(TAG, "LaunchApp called with params: appid=" + params.get("appid"));

    // The success callback ignores its Boolean argument, so any successful launch is reported as a
    // connection.
    dialSession.launchAppDefault(params, new ICommandCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean success) {
        Logger.v(TAG, "App launched, waiting for hello rsp");
        listener.onConnectionSuccess();
      }
      @Override
      public void onFailure(BelsarioError error) {
        Logger.w(TAG, "Could not launch app!");
        listener.onConnectionFailure(error);
      }
    });

    return true;
  }

  @Override
  public void checkAppInstalled(ICommandCallback<Boolean> callback) {
    dialSession.isAvailable(callback);
  }

  @Override
  public void pollAppInstalled(ICommandCallback<Boolean> callback) {
    dialSession.pollAppInstalled(callback);
  }

  public void prepareConnection(ICommandCallback<Boolean> callback) {
  }

  @Override
  public void launchDefaultApp(ICommandCallback<Boolean> callback) {
    dialSession.launchAppDefault(null, callback);
  }

  public void releaseConnection(ICommandCallback<Boolean> callback) {
  }

  @Override
  public int getResponsivenessCheckLevel() {
    // Fixed level 3 for every DIAL device.
    return 3;
  }

  @Override
  public void isAppRunning(ICommandCallback<Boolean> callback) {
    dialSession.isRunning(callback);
  }

  @Override
  public SyncChannelConfig getSyncChannelConfig() {
    return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
  }
}
