/*
 * Keeps one connection model for the phone and a single screen device: a ConnectionState, the
 * device that state refers to, and a separate pending-device slot. Apart from setConnectionState,
 * every state change goes through transitionTo, which checks two ordering guards and clears the
 * device on DISCONNECTED. It then notifies CurrentVideoModel and posts a
 * SELECTED_DEVICE_STATE_CHANGED broadcast on the UI thread. selectDevice puts a screen into
 * SCREEN_SELECTED, which launchAndConnect needs before it can enter the launch step; the
 * controller callbacks then move the model to SCREEN_CONNECTED or DISCONNECTED. Leaving
 * SCREEN_CONNECTED for DISCONNECTED falls back to PHONE_CONNECTED on the local device.
 */
package tv.belsario.repackaged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DeviceStateManager {

    /**
     * Only a forced-session onMessage sets this to true; transitionTo resets it on any real change
     * to a state other than SCREEN_CONNECTED, and a transition that changes nothing leaves it as
     * it is.
     */
    private boolean pendingLaunch = false;

    /**
     * Each state is a bit pattern: NONE is 0, the four base states each hold one distinct high
     * bit, and every *_STARTED step is SCREEN_SELECTED's bit plus one low bit. For example,
     * SCREEN_PAIRING_STARTED is 0x80000 | 0x0002 = 0x80002, so a test against SCREEN_MASK matches
     * the selection and all its steps.
     */
    public enum ConnectionState {
        NONE(0),
        DISCONNECTED(0x10000),

        PHONE_CONNECTED(0x20000),
        SCREEN_CONNECTED(0x40000),
        SCREEN_SELECTED(0x80000),

        SCREEN_POWER_ON_STARTED(SCREEN_SELECTED.getFlags() | 0x0001),
        SCREEN_PAIRING_STARTED(SCREEN_SELECTED.getFlags() | 0x0002),
        SCREEN_INSTALL_STARTED(SCREEN_SELECTED.getFlags() | 0x0004),
        SCREEN_CONNECTION_STARTED(SCREEN_SELECTED.getFlags() | 0x0008),
        SCREEN_APP_LAUNCH_STARTED(SCREEN_SELECTED.getFlags() | 0x0010);

        private int flags;

        // Bit shared by SCREEN_SELECTED and all screen connection steps in progress
        private static final int SCREEN_MASK = SCREEN_SELECTED.getFlags();

        ConnectionState(int flags) {
            this.flags = flags;
        }

        public int getFlags() {
            return flags;
        }
    }

    /**
     * Held apart from the state model: transitionTo never touches it. It is cleared by
     * selectDevice, disconnectDevice and clearPendingDevice.
     */
    private ScreenDevice pendingDevice = null;
    /**
     * transitionTo sets this to null on DISCONNECTED and otherwise to whatever device it is given,
     * even a null one.
     */
    private ScreenDevice currentDevice = null;
    private ConnectionState state = ConnectionState.DISCONNECTED;
    /**
     * True only while a forced-session connect is running; the success, failure and disconnection
     * callbacks clear it, and so does disconnectFromDevice, even for a callback that is otherwise
     * ignored.
     */
    public boolean connecting = false;
    /**
     * Together with the previous state, this gates the automatic fall back to PHONE_CONNECTED
     * after a screen disconnection.
     */
    private boolean wasScreenConnected = false;

    public final String tag = this.getClass().getSimpleName();

    /**
     * Subscribes to the local DEVICE_CACHE_CHANGED broadcast as soon as an instance exists and
     * routes each one to onDeviceCacheChanged.
     */
    public DeviceStateManager() {
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onDeviceCacheChanged(intent);
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }

    /**
     * Builds the framed, multi-line snapshot of device name and state that transitionTo writes to
     * the debug log after each real change.
     */
    private String describeState() {
        StringBuilder str = new StringBuilder();
        str.append("\n");
        str.append("-------------------------------").append("\n");
        str.append("Current Device Model").append("\n");
        str.append("Device Instance = ").append(currentDevice != null ? currentDevice.friendlyName : "NULL").append("\n");
        str.append("Device State = ").append(state).append("\n");
        str.append("-------------------------------").append("\n");
        return str.toString();
    }

    public void clearPendingDevice() {
        pendingDevice = null;
    }

    // An empty device cache drops the current device
    protected void onDeviceCacheChanged(Intent intent) {
        // The intent's contents are not read; only whether the device cache is now empty matters.
        if (DeviceManager.getInstance().getDevices().isEmpty()) {
            Logger.d(tag, "Got device cache update with 0 devices -- cleaning up");
            if (currentDevice != null) {
                disconnectFromDevice(false, "WIFI_CHANGED");
            }
            // A null device skips the second guard in transitionTo, so this reaches DISCONNECTED
            // even from PHONE_CONNECTED, where disconnectDevice with the old device would be
            // refused.
            transitionTo(ConnectionState.DISCONNECTED, null);
        }
    }

    public void launchAndConnect(ScreenDevice device) {
        launchAndConnectInternal(device, false);
    }

    /**
     * With forceSession false, a different current device is disconnected first; with it true, the
     * current device is left alone. A repeat call for the same device during the launch or
     * connection step returns early. Guard 1 in transitionTo refuses the launch step from
     * DISCONNECTED or PHONE_CONNECTED, so the device normally has to reach SCREEN_SELECTED through
     * selectDevice first.
     */
    public void launchAndConnectInternal(ScreenDevice device, final boolean forceSession) {

        if (!forceSession && currentDevice != null) {
            if (!device.equals(currentDevice)) {
                disconnect();
            }
        }

        if (currentDevice != null && device.equals(currentDevice) &&
                (state == ConnectionState.SCREEN_APP_LAUNCH_STARTED ||
                        state == ConnectionState.SCREEN_CONNECTION_STARTED)) {
            Logger.w(tag, "Duplicate launchAndConnect detected. Ignoring ...");
            return;
        }

        // An accepted transition makes device the currentDevice that every callback below compares
        // against; a refused one leaves the model as it was and makes no controller call.
        if (!transitionTo(ConnectionState.SCREEN_APP_LAUNCH_STARTED, device)) {
            Logger.w(tag, "Launch step refused by the device model. Not connecting ...");
            return;
        }

        // This runs after the launch transition has been accepted, so returning here leaves the
        // model in SCREEN_APP_LAUNCH_STARTED with this device.
        if (device == null || device.deviceController == null) {
            Logger.w(tag, "Trying to launch and connect with an invalid device!");
            return;
        }

        connecting = forceSession;

        // Each callback acts only if device still equals currentDevice. Late callbacks from an
        // abandoned connect therefore leave the model alone.
        device.deviceController.launchAndConnect(null, forceSession, new ConnectionChannel.ConnectionListener() {
            // Any progress message moves the model to SCREEN_CONNECTION_STARTED; the level, text
            // and request id are not inspected.
            @Override
            public void onMessage(int level, String message, int requestId) {
                Logger.d(tag, "In connection progressUpdate " + device.friendlyName);
                if (device.equals(currentDevice)) {
                    if (forceSession) {
                        // This is set before the transition, which resets it on any real state
                        // change. It therefore stays true only if the model was already in
                        // SCREEN_CONNECTION_STARTED for this device.
                        pendingLaunch = true;
                    }
                    transitionTo(ConnectionState.SCREEN_CONNECTION_STARTED, currentDevice);
                } else {
                    Logger.d(tag, "Ignored connection progress update callback");
                }
            }

            @Override
            public void onConnectionSuccess() {
                Logger.d(tag, "In connectionSuccess " + device.friendlyName);

                connecting = false;
                if (device.equals(currentDevice)) {
                    transitionTo(ConnectionState.SCREEN_CONNECTED, device);
                } else {
                    Logger.d(tag, "Ignored connection success callback");
                }
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                Logger.d(tag, "In connectionFailure " + device.friendlyName);
                connecting = false;
                if (device.equals(currentDevice)) {
                    // Failure and disconnection both go straight to DISCONNECTED with a null
                    // device, so the second guard in transitionTo never blocks them.
                    transitionTo(ConnectionState.DISCONNECTED, null);
                } else {
                    Logger.d(tag, "Ignored connection failure callback");
                }
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                Logger.d(tag, "In disconnection " + device.friendlyName);
                connecting = false;
                if (device.equals(currentDevice)) {
                    transitionTo(ConnectionState.DISCONNECTED, null);
                } else {
                    Logger.d(tag, "Ignored disconnection callback");
                }
            }
        });
    }

    /**
     * Writes the state directly and bypasses transitionTo, so no guard runs and currentDevice,
     * pendingLaunch, the video model and listeners are all left untouched.
     */
    public void setConnectionState(ConnectionState state) {
        Logger.d(tag, String.format("Changing state for device (%s) from %s => %s", currentDevice != null ?currentDevice.friendlyName : "NULL", this.state.name(), state.name()));
        this.state = state;
    }

    /**
     * From SCREEN_CONNECTED on screen A, the teardown already ends in PHONE_CONNECTED on the local
     * device, so the request below for DISCONNECTED with A is refused and the phone link stays.
     * From PHONE_CONNECTED itself, the devices match and the model goes to DISCONNECTED.
     */
    public void disconnectDevice(boolean keepPhoneConnected) {
        pendingDevice = null;
        ScreenDevice previousDevice = currentDevice;
        if (currentDevice != null) {
            disconnectFromDevice(keepPhoneConnected, "USER_INVOKED_DISCONNECT");
        }
        transitionTo(ConnectionState.DISCONNECTED, previousDevice);
    }

    /**
     * Acts only in SCREEN_CONNECTED. In any other state, including the launch and connection
     * steps, it just clears connecting and does not tell the controller.
     */
    protected void disconnectFromDevice(boolean keepPhoneConnected, String reason) {
        connecting = false;
        if (state == ConnectionState.SCREEN_CONNECTED) {
            Logger.v(tag, String.format("Disconnecting from current device %s", currentDevice));
            ScreenDevice previousDevice = currentDevice;
            // The device is captured first because this transition nulls currentDevice. The model
            // moves before the controller call, so a disconnection callback raised by that call
            // finds currentDevice already replaced.
            transitionTo(ConnectionState.DISCONNECTED, previousDevice);

            if (previousDevice.deviceController != null) {
                previousDevice.deviceController.disconnect(keepPhoneConnected, reason);
            }
        }

    }

    /**
     * Guard 1 refuses any *_STARTED step from DISCONNECTED or PHONE_CONNECTED, since for example
     * 0x80010 & 0x80000 is nonzero; SCREEN_SELECTED is exempt, so it can be entered from any
     * state. The method returns false only on a guard refusal, and a call that changes neither
     * state nor device returns true without notifying anyone.
     */
    public boolean transitionTo(ConnectionState newState, ScreenDevice device) {
        // Validate the model
        if ((newState.getFlags() & ConnectionState.SCREEN_MASK) != 0 && newState != ConnectionState.SCREEN_SELECTED &&
                (state == ConnectionState.DISCONNECTED || state == ConnectionState.PHONE_CONNECTED)) {
            Logger.w(tag, "Got connecting state when disconnected (IGNORED)");
            return false;
        }

        // Guard 2: while PHONE_CONNECTED, a DISCONNECTED request that names a device other than
        // the current one is refused. This keeps the local-device fallback alive when
        // disconnectDevice reports the screen it just left; a null device is never blocked.
        if (device != null && currentDevice != null && !device.equals(currentDevice) &&
                state == ConnectionState.PHONE_CONNECTED && newState == ConnectionState.DISCONNECTED) {
            Logger.w(tag, "Got disconnected from device1 when connected to device2 (IGNORED)");
            return false;
        }
        // Devices are compared by reference here, so an equal but distinct instance still counts
        // as a change and triggers notification.
        if (state != newState || currentDevice != device) {
            Logger.d(tag, String.format("Changing state (for device) from %s (%s) => %s (%s)", state.name(), currentDevice != null ? currentDevice.friendlyName : "NULL", newState.name(), device != null ? device.friendlyName : "NULL"));
            ConnectionState previousState = state;

            // DISCONNECTED always forgets the device, whatever device was passed in.
            currentDevice = (newState == ConnectionState.DISCONNECTED) ? null : device;
            state = newState;

            if (newState != ConnectionState.SCREEN_CONNECTED) {
                pendingLaunch = false;
            }

            // CurrentVideoModel learns of the change synchronously, before listeners receive the
            // broadcast that is posted below.
            CurrentVideoModel.getInstance().onConnectedDeviceStateChange();

            Logger.d(tag, describeState());

            // Notify listeners that the selected device state changed
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).sendBroadcast(new Intent("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
                }
            });

            // If transitioning to disconnected, see if we need to independently transition to
            //  phone connected
            if (state == ConnectionState.SCREEN_CONNECTED) {
                wasScreenConnected = true;
            }

            if (state == ConnectionState.DISCONNECTED && previousState == ConnectionState.SCREEN_CONNECTED && wasScreenConnected) {

                // The fallback recurses: the inner transition from DISCONNECTED to PHONE_CONNECTED
                // runs its own notification and broadcast. One screen disconnection therefore
                // produces two broadcasts, and the play-count update comes after both.
                transitionTo(ConnectionState.PHONE_CONNECTED, ScreenDevice.getLocalDevice());

                SmartPlayChecker smartPlayChecker = new SmartPlayChecker();
                smartPlayChecker.updatePlayCount();
            }
        }

        return true;
    }

    /**
     * Passes true as keepPhoneConnected, which reaches the controller only if a screen connection
     * is being torn down.
     */
    public void disconnect() {
        disconnectDevice(true);
    }

    public void setPendingDevice(ScreenDevice pendingDevice) {
        this.pendingDevice = pendingDevice;
    }

    /**
     * Returns the current device in SCREEN_CONNECTED, or in PHONE_CONNECTED, where it is the local
     * device after a fallback or the device given to selectDevice; otherwise it returns null.
     */
    public ScreenDevice getConnectedDevice() {
        if (state != ConnectionState.SCREEN_CONNECTED && state != ConnectionState.PHONE_CONNECTED) {
            // Not connected!
            return null;
        } else {
            return currentDevice;
        }
    }

    /**
     * A switch is detected by reference, and any different current device is disconnected first.
     * The local device then goes to PHONE_CONNECTED and any other device to SCREEN_SELECTED, and
     * neither guard in transitionTo blocks either of those.
     */
    public void selectDevice(ScreenDevice device) {
        pendingDevice = null;

        // If we're switching devices, disconnect from the previous one before transitioning;
        //  otherwise, just do the transition
        if (currentDevice != null && device != currentDevice) {
            disconnect();
        }
        transitionTo(device == ScreenDevice.getLocalDevice() ? ConnectionState.PHONE_CONNECTED : ConnectionState.SCREEN_SELECTED, device);
    }

    public ScreenDevice getScreenConnectedDevice() {
        if (state == ConnectionState.SCREEN_CONNECTED) {
            return currentDevice;
        } else {
            return null;
        }
    }

    public boolean isPendingLaunch() {
        return pendingLaunch;
    }

    public ScreenDevice getPendingDevice() {
        return pendingDevice;
    }

    public ScreenDevice getCurrentDevice() {
        return currentDevice;
    }

    public ConnectionState getState() {
        return state;
    }

    public boolean isPhoneConnected() {
        return state == ConnectionState.PHONE_CONNECTED;
    }

    /**
     * True for SCREEN_SELECTED and all five *_STARTED steps, because only they carry the 0x80000
     * bit; SCREEN_CONNECTED (0x40000) is not counted.
     */
    public boolean isInProgress() {
        return (state.getFlags() & ConnectionState.SCREEN_MASK) != 0;
    }

    /**
     * Adding SCREEN_CONNECTED leaves only NONE, DISCONNECTED and PHONE_CONNECTED counted as idle.
     */
    public boolean isBusy() {
        return isInProgress() ||
                state == ConnectionState.SCREEN_CONNECTED;
    }
}
