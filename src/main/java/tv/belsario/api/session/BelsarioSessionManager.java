/*
 * Tracks whether the phone has a session with a screen device and tells listeners when that
 * changes. The constructor registers a local broadcast receiver, and each selected-device-state or
 * device-cache broadcast it gets recomputes the state in updateState. A device-cache broadcast
 * also refreshes whether any devices are known. The state is chosen by priority: a connected
 * device, then a connection in progress, then known devices, else none. While connected, one
 * session object is kept for the connected device and replaced when that device changes. In any
 * other state the session is dropped, and listeners hear only real changes of state.
 */
package tv.belsario.api.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.repackaged.DeviceManager;
import tv.belsario.repackaged.ScreenDevice;
import tv.belsario.repackaged.InstanceHolder;
import tv.belsario.utils.Logger;

/**
 * Session of the phone with a screen device, for the app: the session state (same values as the
 * Cast framework's cast states: 1 no devices available, 2 not connected, 3 connecting,
 * 4 connected), the current session while connected, and listeners told of each state change.
 * The state follows the SDK's device state broadcasts.
 */
public class BelsarioSessionManager {

    private static final String LOG_TAG = "VZBSDK_SessionManager";

    public static final int SESSION_STATE_NO_DEVICES_AVAILABLE = 1;
    public static final int SESSION_STATE_NOT_CONNECTED = 2;
    public static final int SESSION_STATE_CONNECTING = 3;
    public static final int SESSION_STATE_CONNECTED = 4;

    /**
     * Copy-on-write lets listeners be added or removed while updateState iterates, without a lock;
     * each loop walks a snapshot taken when it starts.
     */
    private final CopyOnWriteArraySet<SessionStateListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Volatile, so the unsynchronized getters on other threads see the latest value. It stays at 1
     * until the first broadcast arrives.
     */
    private volatile int sessionState = SESSION_STATE_NO_DEVICES_AVAILABLE;
    /**
     * Refreshed only by a device-cache broadcast; a selected-device broadcast reuses the last
     * value.
     */
    private volatile boolean devicesAvailable = false;
    /**
     * session and sessionDevice are read and written only under this object's lock, in updateState
     * and getCurrentSession.
     */
    private BelsarioSession session;
    private ScreenDevice sessionDevice;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the cache broadcast changes the device count; both actions fall through to the
            // state recomputation.
            if ("tv.belsario.action.DEVICE_CACHE_CHANGED".equals(intent.getAction())) {
                devicesAvailable = DeviceManager.getInstance().getDeviceCount() > 0;
            }
            updateState();
        }
    };

    public BelsarioSessionManager(Context context) {
        IntentFilter filter = new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED");
        filter.addAction("tv.belsario.action.DEVICE_CACHE_CHANGED");
        // Registering through the application context keeps the receiver from holding the context
        // passed in.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(stateReceiver, filter);
    }

    private void updateState() {
        InstanceHolder holder = InstanceHolder.getInstance();
        ScreenDevice connected = holder.getScreenConnectedDevice();
        // Priority example: if a connected device is returned while isInProgress is also true, the
        // state is 4 (connected), not 3.
        int newState;
        if (connected != null) {
            newState = SESSION_STATE_CONNECTED;
        } else if (holder.isInProgress()) {
            newState = SESSION_STATE_CONNECTING;
        } else if (devicesAvailable) {
            newState = SESSION_STATE_NOT_CONNECTED;
        } else {
            newState = SESSION_STATE_NO_DEVICES_AVAILABLE;
        }
        synchronized (this) {
            if (newState == SESSION_STATE_CONNECTED) {
                // Compared by identity, so a different device object gets a new session even when
                // one already exists; the same device keeps its session across repeated
                // broadcasts.
                if (session == null || sessionDevice != connected) {
                    session = new BelsarioSession(connected);
                    sessionDevice = connected;
                }
            } else {
                session = null;
                sessionDevice = null;
            }
        }
        // Listeners are called only when the value really changes, so a repeat broadcast with the
        // same result notifies no one. They run on the thread that delivered the broadcast.
        if (newState != sessionState) {
            Logger.v(LOG_TAG, "Session state " + sessionState + " -> " + newState);
            sessionState = newState;
            for (SessionStateListener l : listeners) {
                l.onSessionStateChanged(newState);
            }
        }
    }

    public int getSessionState() {
        return sessionState;
    }

    /**
     * The session with the connected screen, or null when not connected.
     */
    public synchronized BelsarioSession getCurrentSession() {
        // Checks the state as well as the field, so null comes back whenever the state is not 4.
        return sessionState == SESSION_STATE_CONNECTED ? session : null;
    }

    public boolean isConnected() {
        return sessionState == SESSION_STATE_CONNECTED;
    }

    public boolean isConnecting() {
        return sessionState == SESSION_STATE_CONNECTING;
    }

    /**
     * Adds a listener; adding one twice keeps one entry.
     */
    public void addSessionStateListener(SessionStateListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeSessionStateListener(SessionStateListener listener) {
        listeners.remove(listener);
    }
}
