package tv.belsario.repackaged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * DeviceCacheWatcher is used to wait on device cache notifications and then do the following:
 * 1. If the auto-select policy is None, stop watching as soon as there is a device
 * 2. Otherwise, wait until a device meets the policy and stop watching
 *
 * 3. A timer should be started when watching, and if timer is triggered, stop watching
 * */

public class DeviceCacheWatcher {
    private static final String TAG = "f0";

    /**
     * Only non-null once start() has run. stop() before start() therefore skips cancelling the
     * timeout.
     */
    private Future<?> pendingTask;
    private DeviceSelectionListener listener;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
            onDeviceChange();
        }
    };

    public DeviceCacheWatcher(DeviceSelectionListener listener) {
        this.listener = listener;
    }

    // Public API
    public void start(Long timoutInSeconds) {
        // The timeout is scheduled before registering, because registering runs onDeviceChange at
        // once. That can finish waiting and cancel pendingTask, which must already be set.
        scheduleTimeout(timoutInSeconds);
        registerDeviceCacheReceiver();
    }

    public void stop() {
        cancelTimeout();
        unregisterDeviceCacheReceiver();
    }

    // Helper methods
    private void cancelTimeout() {
        if (pendingTask != null) {
            // cancel(true) also interrupts the timeout task if it is already running.
            pendingTask.cancel(true);
        }
    }

    private void onTimeout() {
        // A null device tells the listener that no device was chosen.
        finishWaiting((ScreenDevice) null);
    }

    private void onDeviceChange() {
        Logger.d(TAG, "onDeviceChange Called");
        List<ScreenDevice> ld = DeviceManager.getInstance().getDevices();

        if (ld.size() == 0) {
            // No devices yet; wait for the next change.
            return;
        }

        DeviceAutoSelector autoSelector = listener.getDeviceAutoSelector();

        // With policy None, the listener gets null just as on timeout, even though devices exist.
        if (autoSelector.getPolicy() == DeviceAutoSelector.Policy.None) {
            Logger.v(TAG,"invoke finishWaiting as we got one allowed device when policy is set to None");
            // Invoke finishWaiting as we have at least one device allowed to connect.
            onTimeout();
            return;
        }

        // find the device using the policy criteria
        autoSelector.autoSelect();
        if ( null == autoSelector.getSelectedDevice()) {
            //no device meets the selection criteria.
            //wait until timeout for additional devices to show up.
            //If device found during that time which meets the selection criteria we finish waiting.
            Logger.v(TAG,"device not found based on the set policy, wait for the next device");
            return;
        } else {
            Logger.v(TAG,"invoke finishWaiting as the device found for the specified policy");
            // Invoke finishWaiting as we have the device that meets the selection criteria.
            finishWaiting(autoSelector.getSelectedDevice());
            return;
        }
    }

    private void finishWaiting(final ScreenDevice d) {
        // stop() runs first so later broadcasts or the timer cannot report completion again.
        stop();

        // The listener is always called on the UI thread, never inline.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWaitingFinished(d);
                }
            }
        });

    }

    private void registerDeviceCacheReceiver() {

        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).registerReceiver(receiver, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));

        //Initial check to see if the event has been sent
        // before we register the receiver;
        // in this case call onDeviceChanges to see can finish
        // waiting if conditions are met
        onDeviceChange();
    }

    private void unregisterDeviceCacheReceiver() {
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).unregisterReceiver(receiver);
    }


    private void scheduleTimeout(Long timeoutInSeconds) {

        pendingTask = AsyncManager.scheduleTask(new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }

        }, timeoutInSeconds, TimeUnit.SECONDS);

    }


}
