/*
 * Wraps another DeviceClient and forwards nearly every call to it, so the wrapper reports the same
 * device, state, volume and listeners as the client it holds. launchAndConnect swaps the caller's
 * parameters for the configured app id. Unless forceRestart is set, it also launches the
 * configured applet through launchConfiguredApplet before telling the listener the connection
 * succeeded. Session and command calls are forwarded only when the wrapped client also implements
 * SessionControl or AppInstallChecker; otherwise the boolean queries answer false and the callback
 * methods do nothing. volumeUp and volumeDown step the wrapped client's volume by VOLUME_STEP,
 * clamped to 0..1.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppletChannelWrapper extends DeviceClient implements AppInstallChecker, SessionControl {

    private static final String TAG = "x";

    /**
     * Step used by volumeUp and volumeDown; the result is clamped, so from 0.95 an up step gives
     * min(1.0, 1.05) = 1.0.
     */
    private static final float VOLUME_STEP = 0.1f;

    /**
     * The delegate that receives every forwarded call; assigned once in the constructor and never
     * replaced.
     */
    private DeviceClient channel;

    /**
     * Shares the wrapped channel's deviceInfo, so toString() names the same device.
     */
    public AppletChannelWrapper(DeviceClient channel) {
        super(channel.deviceInfo);
        this.channel = channel;
    }

    /**
     * Reads the app id from ConfigManager at call time and asks the wrapped client to launch it,
     * passing the result or error through unchanged. Only the success path of launchAndConnect
     * calls it, and only when forceRestart is false.
     */
    private void launchConfiguredApplet(final ICommandCallback<Boolean> callback) {

        final String appID = ConfigManager.getInstance().getAppID();
        Logger.d(TAG, "VGA [B] Starting LaunchApplet for applet = " + appID);

        channel.launchApplet(appID, new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean value) {
                Logger.d(TAG, "VGA [B] LaunchApplet for applet succeeded");
                callback.onSuccess(value);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "VGA [B] LaunchApplet for applet failed");
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void setVolume(float fraction) {
        channel.setVolume(fraction);
    }

    @Override
    public void sendCommand(String command, ICommandCallback<Boolean> callback) {
        // Forwarded only when the wrapped client implements AppInstallChecker; otherwise nothing
        // is sent and the callback is never invoked, so callers get no answer.
        if (channel instanceof AppInstallChecker) {
            channel.sendCommand(command, callback);
        }
    }

    @Override
    public void addListener(ProgressListener listener) {
        channel.addListener(listener);
    }

    @Override
    public void fetchStatus(ICommandCallback<Boolean> callback) {
        // Same guard as the other session calls: without SessionControl on the wrapped client the
        // request is dropped and the callback is not invoked.
        if (channel instanceof SessionControl) {
            channel.fetchStatus(callback);
        }
    }

    @Override
    public void sendKey(KeyCode keyCode, ICommandCallback<Boolean> callback) {
        channel.sendKey(keyCode, callback);
    }

    @Override
    public void sendCommand(ICommandCallback<Boolean> callback) {
        if (channel instanceof AppInstallChecker) {
            channel.sendCommand(callback);
        }
    }

    @Override
    public void setMute(boolean muted) {
        channel.setMute(muted);
    }

    @Override
    public boolean isConnected() {
        return channel.isConnected();
    }

    @Override
    public void removeListener(ProgressListener listener) {
        channel.removeListener(listener);
    }

    @Override
    public boolean isSessionActive() {
        // Answers false instead of delegating when the wrapped client lacks SessionControl, so
        // such a client always looks inactive.
        if (channel instanceof SessionControl) {
            return channel.isSessionActive();
        }
        return false;
    }

    /**
     * The caller's appParams are not used. Only the configured appid is passed. The outcome
     * arrives through the listener.
     */
    @Override
    public void launchAndConnect(HashMap<String, String> appParams, boolean forceRestart, final ConnectionChannel.ConnectionListener listener) {

        // Built as an anonymous HashMap subclass whose instance initializer adds the single appid
        // entry; the app id is read from ConfigManager again for the log line below, so both
        // reflect the current configuration.
        HashMap<String, String> appletAppParams = new HashMap<String, String>(){
            {
                put("appid", ConfigManager.getInstance().getAppID());
            }
        };

        Logger.v(TAG, "VGA [A] Launching VGA App with params: appid=" + ConfigManager.getInstance().getAppID());

        // The inner listener relays messages, failures and disconnections directly, logging each,
        // and only intercepts success to decide whether an applet launch must happen first.
        channel.launchAndConnect(appletAppParams, forceRestart, new ConnectionChannel.ConnectionListener() {

            @Override
            public void onMessage(final int messageType, final String data, final int id) {
                listener.onMessage(messageType, data, id);
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                Logger.w(TAG, "VGA [A] LaunchAndConnect FAILED for real device!");
                listener.onConnectionFailure(error);
            }

            @Override
            public void onConnectionSuccess() {
                Logger.w(TAG, "VGA [A] LaunchAndConnect SUCCEEDED for real device!");
                // With forceRestart true, success is reported at once. Otherwise the configured
                // applet is launched, and the listener hears success only if that launch succeeds,
                // while a launch failure is reported as a connection failure.
                if (forceRestart) {
                    listener.onConnectionSuccess();
                } else {
                    launchConfiguredApplet(new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean value) {
                            listener.onConnectionSuccess();
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            listener.onConnectionFailure(error);
                        }
                    });
                }
            }

            @Override
            public void onDisconnection(BelsarioError reason) {
                Logger.w(TAG, "VGA [A] LaunchAndConnect DISCONNECTED for real device!");
                listener.onDisconnection(reason);
            }
        });
    }

    @Override
    public String getChannelAlias() {
        return channel.getChannelAlias();
    }

    @Override
    public void unLaunchApp(String appId) {
        channel.unLaunchApp(appId);
    }

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "isAppInstalled");
        channel.isAppInstalled(callback);
    }

    public boolean isConnecting() {
        // True only while the wrapped client's state equals the inherited STATE_CONNECTING
        // constant.
        return channel.getState() == STATE_CONNECTING;
    }

    @Override
    public void startSession(ICommandCallback<Boolean> callback) {
        if (channel instanceof SessionControl) {
            channel.startSession(callback);
        }
    }

    @Override
    public void stopSession(ICommandCallback<Boolean> callback) {
        if (channel instanceof SessionControl) {
            channel.stopSession(callback);
        }
    }

    @Override
    public boolean isReady() {
        if (channel instanceof SessionControl) {
            return channel.isReady();
        }
        return false;
    }

    @Override
    public int getState() {
        return channel.getState();
    }

    @Override
    public void checkStatus(ICommandCallback<Boolean> callback) {
        if (channel instanceof SessionControl) {
            channel.checkStatus(callback);
        }
    }

    public int getChannelType() {
        // Applet channel type
        return 2;
    }

    /**
     * Raises the wrapped client's volume by one step (a tenth of the range).
     */
    public void volumeUp(ICommandCallback<Boolean> callback) {
        // From 0.3 the new value is 0.4. The callback gets true right after setVolume is issued;
        // setVolume returns nothing, so no device result is awaited.
        channel.setVolume(Math.min(1.0f, channel.getVolume() + VOLUME_STEP));
        callback.onSuccess(true);
    }

    /**
     * Lowers the wrapped client's volume by one step (a tenth of the range).
     */
    public void volumeDown(ICommandCallback<Boolean> callback) {
        // Clamped at the bottom: from 0.05 the step gives max(0.0, -0.05) = 0.0, and the callback
        // again reports true without waiting.
        channel.setVolume(Math.max(0.0f, channel.getVolume() - VOLUME_STEP));
        callback.onSuccess(true);
    }

    @Override
    public float getVolume() {
        return channel.getVolume();
    }

    @Override
    public boolean isMuted() {
        return channel.isMuted();
    }

    @Override
    public boolean isVideoPlaying() {
        return channel.isVideoPlaying();
    }

    @Override
    public boolean isIdle() {
        return channel.isIdle();
    }

    @Override
    public void isAvailable(ICommandCallback<Boolean> callback) {
        channel.isAvailable(callback);
    }

    @Override
    public String toString() {
        return String.format("AppletChannel [%s]", deviceInfo.friendlyName);
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        // Looks up the sync configuration under the currently configured app id, the same id used
        // for launching.
        return channel.getSyncChannelConfig(ConfigManager.getInstance().getAppID());
    }
}
