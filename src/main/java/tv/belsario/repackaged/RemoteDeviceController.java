/*
 * Simulates a remote device whose app-install, launch, pairing and session operations answer from
 * a DeviceSettings object instead of a real device. The settings come from a TestDevice service on
 * the device or from setState. Most operations read a delay and a result flag from them and
 * schedule a Runnable with AsyncManager.runOnUIDelayed. That Runnable passes the flag to the
 * callback, almost always through onSuccess. Every method that reads state needs it set first, or
 * it throws NullPointerException. Playback methods do nothing, and the installed channel only
 * forwards sends to BaseChannel.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/***
 * A Device implementation for Virtual TV devices
 */
public class RemoteDeviceController extends DeviceClient implements AppInstallChecker, AppLauncher, SessionControl {

    /**
     * Drives all simulated behavior; stays null until a TestDevice supplies settings or setState
     * is called.
     */
    private DeviceSettings state;

    public RemoteDeviceController(ScreenDevice device) {
        super(device);

        // The channel factory builds an unnamed BaseChannel whose send only calls the base
        // implementation.
        channel = new SyncChannel() {
            @Override
            public BaseChannel createChannel() {
                BaseChannel channel = new BaseChannel("") {
                    @Override
                    public void send(SyncMessage message, ICommandCallback<Boolean> callback) {
                        super.send(message, callback);
                    }
                };

                return channel;
            }
        };

        // Take the simulated settings from the device's test service, if any
        for (ServiceInstance instance : device.services.values()) {
            // If several TestDevice services carry settings, the last one in the map's iteration
            // order wins; null settings leave the earlier value in place.
            if (instance instanceof TestDevice) {
                DeviceSettings state = ((TestDevice) instance).getSettings();
                if (state != null) {
                    this.state = state;
                }
            }
        }
    }

    public DeviceSettings getSettings() {
        return state;
    }

    @Override
    public String getAppId() {
        return getAppID();
    }

    public DeviceSettings setState(DeviceSettings state) {
        this.state = state;
        // Returns the object it stored so the call can be chained.
        return state;
    }

    @Override
    public void sendCommand(final String appId, final ICommandCallback<Boolean> callback) {
        // Only the delay comes from the settings; the result depends on appId alone, so "123"
        // yields true after the pairing delay and "1234" yields false.
        final long confirmPairingDelayMs = state.getConfirmPairingDelayMs();

        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                // Only these two app ids are accepted by the simulated device
                boolean result = "123".equals(appId) || "12345678".equals(appId);
                callback.onSuccess(result);
            }
        }, confirmPairingDelayMs);

    }

    @Override
    public boolean launchApp(HashMap<String, String> launchData, boolean cancel, final ConnectionChannel.ConnectionListener listener) {
        // The delay is read when launchApp is called, but the success flag is read when the
        // Runnable runs, so settings changed in between affect the outcome.
        final long launchAppDelayMs = state.getLaunchAppDelayMs();

        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                boolean success = state.isLaunchAppSuccessful();
                // The outcome follows the settings' launchAppSuccessful. When it is set, the listener
                // gets onMessage after one launch delay and onConnectionSuccess after a second one,
                // e.g. 500 ms gives the message at 500 ms and success at 1000 ms. When it is not
                // set, a single failure with an empty-message error is sent.
                if (success) {
                    listener.onMessage(1, "launched", 2);
                    notifyConnectionSuccess(listener);
                } else {
                    BelsarioError error = BelsarioError.newError("");
                    listener.onConnectionFailure(error);
                }
            }
        }, launchAppDelayMs);
        // The outcome arrives later through the listener.
        return true;
    }

    /**
     * Success is delayed by another launch delay, so it always arrives after the launch message.
     */
    private void notifyConnectionSuccess(final ConnectionChannel.ConnectionListener listener) {

        // The second delay is read when the launch Runnable runs, not when launchApp was called.
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionSuccess();
            }
        }, state.getLaunchAppDelayMs());
    }

    public boolean isSupported() {
        // Returns false whatever the settings say.
        return false;
    }

    @Override
    public boolean isSessionActive() {
        return state.isSessionActive();
    }

    /**
     * Playback calls here do nothing and invoke no callbacks.
     */
    @Override
    public void play(VideoInfo videoInfo) {

    }

    public void setAudioLanguage(VideoInfo videoInfo, String audioLangCode) {

    }

    public void play(VideoInfo videoInfo, long positionMs) {

    }

    @Override
    public void seek(VideoInfo videoInfo, long positionMs) {

    }

    public void stop(VideoInfo videoInfo) {

    }

    @Override
    public boolean isReady() {
        // With readyOverridden set, readiness comes from the settings' ready flag instead of the
        // base class.
        if (state.isReadyOverridden()) {
            return state.isReady();
        } else {
            return super.isReady();
        }
    }

    public String getDeviceName() {
        return device.friendlyName;
    }

    @Override
    public void checkStatus(final ICommandCallback<Boolean> callback) {
        // Both branches wait the same app status delay, read at call time.
        long appStatusDelayMs = state.getAppStatusDelayMs();
        // appStatusFailing always reports a failure after the app status delay. Otherwise the
        // appInstalled flag is reported as the status.
        if (state.isAppStatusFailing()) {
            AsyncManager.runOnUIDelayed(new Runnable() {
                @Override
                public void run() {
                    BelsarioError error = BelsarioError.newError("GENERIC_ERROR", "Failed to fetch AppStatus");
                    callback.onFailure(error);
                }
            }, appStatusDelayMs);
        } else {
            AsyncManager.runOnUIDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean status = state.isAppInstalled();
                    callback.onSuccess(status);
                }
            }, appStatusDelayMs);
        }
    }

    @Override
    public void startSession(final ICommandCallback<Boolean> callback) {
        // The poll result is always sent through onSuccess, so a false value, not onFailure,
        // signals an unsuccessful poll.
        long pollAppInstalledDelayMs = state.getPollAppInstalledDelayMs();
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                boolean success = state.isPollAppInstalledSuccessful();
                callback.onSuccess(success);
            }
        }, pollAppInstalledDelayMs);
    }

    @Override
    public void stopSession(final ICommandCallback<Boolean> callback) {
        // Uses the confirm-app-install delay and flag, reported through onSuccess like
        // startSession.
        long confirmAppInstallDelayMs = state.getConfirmAppInstallDelayMs();
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                boolean success = state.isConfirmAppInstallSuccessful();
                callback.onSuccess(success);
            }
        }, confirmAppInstallDelayMs);
    }

    /**
     * prepareApp, authorizeApp and validateApp answer true at once on the caller's thread, before
     * they return.
     */
    public void prepareApp(ICommandCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    public void authorizeApp(ICommandCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    @Override
    public void fetchStatus(final ICommandCallback<Boolean> callback) {
        // Reports the launch-app-store flag after its own delay.
        long launchAppStoreDelayMs = state.getLaunchAppStoreDelayMs();
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                boolean status = state.isLaunchAppStoreSuccessful();
                callback.onSuccess(status);
            }
        }, launchAppStoreDelayMs);

    }

    public void validateApp(ICommandCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    @Override
    public void sendCommand(final ICommandCallback<Boolean> aCallback) {
        // This no-app-id overload reports isPairedWhenChecked after the check-pairing delay; the
        // other overload ignores the settings' flags.
        long checkPairingDelayMs = state.getCheckPairingDelayMs();
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                aCallback.onSuccess(state.isPairedWhenChecked());
            }
        }, checkPairingDelayMs);
    }

    public void isLoaded(final ICommandCallback<Boolean> callback) {
        // Shares the app status delay with checkStatus but reports the separate loaded flag.
        long appStatusDelayMs = state.getAppStatusDelayMs();
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                boolean loaded = state.isLoaded();
                callback.onSuccess(loaded);
            }
        }, appStatusDelayMs);

    }
}
