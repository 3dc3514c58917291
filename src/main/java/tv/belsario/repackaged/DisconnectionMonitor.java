/*
 * Watches a DeviceClient for disconnection by sampling its sync channel's inactivity every 2000
 * ms. When the idle time exceeds the threshold, it runs a sync check and an app check together.
 * startMonitoring resets all state and registers local broadcast receivers that pause on
 * background events and resume on foreground events. It then schedules onInactivityCheck. The
 * checking flag keeps only one round running at a time. A successful sync check cancels both
 * commands and ends the round. A failed sync or app check calls the listener's onMonitorStopped
 * and stops monitoring, which also unregisters the receivers.
 */
package tv.belsario.repackaged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.MetaCommand;
import tv.belsario.utils.BelsarioError;

public class DisconnectionMonitor {

    public static final String TAG = "DisconnectionMonitor";

    /**
     * Period of the onInactivityCheck ticks scheduled by resumeMonitoring.
     */
    private static final int PERIOD_MS = 2000;

    /**
     * Holds three durations in ms. getCheckInterval reads inactivityTimeoutMs as the idle
     * threshold, and getAppTimeout reads checkIntervalMs as the app check's overall timeout.
     * FIRST_TIME is used for both timeouts until the matching check first succeeds. ACTIVE and
     * PASSIVE hold equal values.
     */
    private enum MonitorMode {
        ACTIVE(5000, 10000, 30000),
        PASSIVE(5000, 10000, 30000),
        FIRST_TIME(5000, 60000, 60000);


        long inactivityTimeoutMs;
        long checkIntervalMs;
        long syncTimeoutMs;

        MonitorMode(long inactivityTimeoutMs, long checkIntervalMs, long syncTimeoutMs) {

            this.inactivityTimeoutMs = inactivityTimeoutMs;
            this.checkIntervalMs = checkIntervalMs;
            this.syncTimeoutMs = syncTimeoutMs;
        }
    }

    /**
     * With SOURCE retention the annotation is dropped at compile time; it only marks the int
     * fields that hold the STATE_ constants below.
     */
    @Retention(RetentionPolicy.SOURCE) public @interface SourceOnlyMarker {}

    public static final int STATE_CHECKING = 1;
    public static final int STATE_SUCCEEDED = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_IDLE = 4;

    /**
     * Maps a state to the one-letter tag used by toString. STATE_IDLE and any unknown value become
     * "-".
     */
    private String stateLabel(int state) {
        switch (state) {
            case STATE_CHECKING:
                return "C";
            case STATE_SUCCEEDED:
                return "S";
            case STATE_FAILED:
                return "F";
            default:
                return "-";
        }
    }

    //--------------------------------------------------------------------------

    public DeviceClient app;
    private MonitorMode mode;

    // The current state of syncCommand's execution
    private @DisconnectionMonitor.SourceOnlyMarker int syncState;
    // The current state of appCommand's execution
    private @DisconnectionMonitor.SourceOnlyMarker int appState;

    private Command syncCommand;
    private Command appCommand;


    /**
     * True from startChecking until a sync success or a pause. Ticks keep firing every 2000 ms
     * while the channel stays idle, so this flag stops overlapping rounds.
     */
    private boolean checking;

    // Whether sync was verified
    private boolean syncVerified;

    // Whether an app check was verified
    private boolean appVerified;

    /**
     * Non-null exactly while ticks are scheduled; resumeMonitoring relies on it to avoid a second
     * schedule.
     */
    private Future monitorTask;

    // The time the sync connection was idle, in millis
    private long inactivityDuration;

    private Listener listener;

    private BroadcastReceiver foregroundReceiver;
    private BroadcastReceiver backgroundReceiver;

    public DisconnectionMonitor(DeviceClient app) {
        this.app = app;
        mode = MonitorMode.PASSIVE;
    }

    /**
     * Responsiveness check levels 1 and 3 use AppStatusCommand and level 2 uses IsAnyAppRunningCheckCommand.
     * Any other level counts as an immediate success, so only the sync check can fail.
     */
    private void checkApp() {
        Logger.d(TAG, "Checking app status");
        Command<Boolean> cmd = null;
        switch (app.getResponsivenessCheckLevel()) {
            case 1:
            case 3:
                cmd = new AppStatusCommand(app);
                break;
            case 2:
                cmd = new IsAnyAppRunningCheckCommand(app);
                break;
        }

        if (cmd == null) {
            // Not supported or configured; so don't check and report app as active
            appCommand = null;
            onAppCheckSucceeded();
            return;
        }

        // Each inner attempt gets 4000 ms. The wrapper gets 50 retries and an overall timeout of
        // 60000 ms before the first app success, and 10000 ms after it.
        cmd.setTimeout(4000);
        appCommand = new MetaCommand(cmd)
                .setTimeout(getAppTimeout())
                .setRetries(50);
        appCommand.execute(new ICommandCallback() {

            @Override
            public void onFailure(BelsarioError error) {
                onAppCheckFailed();
            }

            @Override
            public void onSuccess(Object o) {
                onAppCheckSucceeded();
            }
        });

    }

    private void checkSync() {
        Logger.d(TAG, "Checking sync status");
        syncState = STATE_CHECKING;

        Command<Boolean> cmd = new ConnectCommand(app.getSyncChannel());
        cmd.setTimeout(4000);
        // The overall timeout is 60000 ms until sync is first verified, then 30000 ms in either
        // ACTIVE or PASSIVE mode.
        syncCommand = new MetaCommand(cmd)
                .setTimeout(getSyncTimeout())
                .setRetries(50);
        syncCommand.execute(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                onSyncCheckSucceeded();
            }

            @Override
            public void onFailure(BelsarioError error) {
                onSyncCheckFailed();
            }
        });
    }

    private long getAppTimeout() {
        MonitorMode mm;
        if (appVerified) {
            mm = mode;
        } else {
            mm = MonitorMode.FIRST_TIME;
        }
        return mm.checkIntervalMs;
    }

    private long getCheckInterval() {
        // This is 5000 ms in every mode. With ticks every 2000 ms, a channel idle at 4000 ms is
        // left alone, and the tick that sees 6000 ms starts a round.
        return mode.inactivityTimeoutMs;
    }

    private long getSyncTimeout() {
        MonitorMode mm;
        if (syncVerified) {
            mm = mode;
        } else {
            mm = MonitorMode.FIRST_TIME;
        }
        return mm.syncTimeoutMs;
    }

    /**
     * An app failure alone tears monitoring down, even while the sync check is still pending.
     */
    private void onAppCheckFailed() {
        Logger.d(TAG, "App check failed!");
        this.appState = STATE_FAILED;
        cancelChecks();
    }

    /**
     * This does not clear checking; only a sync success or a pause ends a round.
     */
    private void onAppCheckSucceeded() {
        Logger.d(TAG, "App check successful!");
        this.appState = STATE_SUCCEEDED;
        this.appVerified = true;
    }

    /**
     * The listener is nulled after onMonitorStopped, so it is told only once. stopMonitoring also
     * unregisters the receivers, so a later foreground broadcast will not restart ticks.
     */
    private void cancelChecks() {
        if (syncCommand != null) {
            syncCommand.cancel();
            syncCommand = null;
        }
        if (this.appCommand != null) {
            this.appCommand.cancel();
            this.appCommand = null;
        }

        if (listener != null) {
            listener.onMonitorStopped();
            listener = null;
        }
        stopMonitoring();
    }

    /**
     * Called every PERIOD_MS; we check for "disconnect".
     */
    private void onInactivityCheck() {
        Logger.d(TAG, "onInactivityCheck() " + this.toString());
        // The mode is refreshed before the threshold is read, so each tick uses the client's
        // current activity.
        mode = app.isActive() ? MonitorMode.ACTIVE : MonitorMode.PASSIVE;
        inactivityDuration = app.getSyncChannel().getInactivityDuration();

        if (inactivityDuration > getCheckInterval()) {
            startChecking();
        }
        Logger.v(TAG, this.toString());
    }

    private void onSyncCheckFailed() {
        Logger.d(TAG, "Sync check failed!");
        syncState = STATE_FAILED;
        cancelChecks();
    }

    private void onSyncCheckSucceeded() {
        Logger.d(TAG, "Sync check successful!");
        this.syncState = STATE_SUCCEEDED;
        syncVerified = true;
        // A sync success cancels any pending app check too, so the app result is not awaited in
        // that round.
        if (syncCommand != null) {
            syncCommand.cancel();
            syncCommand = null;
        }
        if (this.appCommand != null) {
            this.appCommand.cancel();
            this.appCommand = null;
        }

        // Clearing checking lets the next idle tick start a fresh round.
        checking = false;
    }

    /**
     * Unlike stopMonitoring, this keeps the listener and the receivers, so a foreground broadcast
     * can restart ticks. The command references are cancelled but kept.
     */
    private void pauseMonitoring() {
        Logger.i(TAG, "Pause Monitoring " + this.app);
        if (this.appCommand != null) {
            this.appCommand.cancel();
        }
        if (syncCommand != null) {
            syncCommand.cancel();
        }
        this.checking = false;

        if (monitorTask != null) {
            // cancel(true) may interrupt a tick that is currently running.
            monitorTask.cancel(true);
            monitorTask = null;
        }
    }

    private void registerReceivers() {
        foregroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resumeMonitoring();
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).registerReceiver(foregroundReceiver, new IntentFilter("tv.belsario.action.APPLICATION_ENTERED_FOREGROUND"));
        backgroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pauseMonitoring();
            }
        };
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).registerReceiver(backgroundReceiver, new IntentFilter("tv.belsario.action.APPLICATION_ENTERED_BACKGROUND"));
    }

    private void resumeMonitoring() {
        Logger.i(TAG, "Resume Monitoring " + this.app);
        if (this.monitorTask != null) {
            // Already working
            return;
        }

        // An initial delay of 0 makes the first inactivity check run right away.
        monitorTask = AsyncManager.scheduleTaskAtFixedRate(new Runnable() {
            @Override
            public void run() {
                onInactivityCheck();
            }
        }, 0, PERIOD_MS, TimeUnit.MILLISECONDS);

    }

    private void unregisterReceivers() {
        if (foregroundReceiver != null) {
            LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).unregisterReceiver(foregroundReceiver);
        }
        if (backgroundReceiver != null) {
            LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).unregisterReceiver(backgroundReceiver);
        }
    }

    //--------------------------------------------------------------------------
    // Public API

    public void startMonitoring(Listener listener) {
        Logger.i(TAG, "Start Monitoring " + this.app);
        // Stopping first cancels earlier ticks and unregisters earlier receivers, so repeated
        // calls do not stack them. The listener is set afterwards because stopMonitoring nulls it.
        stopMonitoring();
        syncState = appState = STATE_IDLE;
        // With both flags false, the first checks use the longer FIRST_TIME timeouts.
        syncVerified = appVerified = false;
        this.listener = listener;

        registerReceivers();

        resumeMonitoring();
    }

    void startChecking() {
        if (checking) {
            // Only check once at a time!
            return;
        }

        checking = true;
        // Both states are marked CHECKING before either command starts, because checkApp may
        // immediately overwrite appState with SUCCEEDED when the check level is unsupported.
        appState = syncState = STATE_CHECKING;
        checkSync();
        checkApp();
    }

    /**
     * Unlike cancelChecks, this does not call onMonitorStopped.
     */
    public void stopMonitoring() {
        Logger.i(TAG, "Stop Monitoring " + this.app);
        pauseMonitoring();
        listener = null;
        unregisterReceivers();
    }


    @Override
    public String toString() {
        // Produces, for example, "PASSIVE | 6000 | CHECKING | app=C | sync=C".
        return String.format(Locale.US, "%s | %d | %s | app=%s | sync=%s",
                this.mode,
                inactivityDuration,
                checking ? "CHECKING" : "NOT CHECKING",
                stateLabel(appState),
                stateLabel(syncState)
        );
    }

    public interface Listener {
        void onDisconnected();
        void onMonitorStopped();
    }
}
