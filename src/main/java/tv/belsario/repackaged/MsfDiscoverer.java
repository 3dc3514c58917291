/*
 * Finds and re-checks MSF devices on the local network and keeps the shared DeviceManager registry
 * up to date. A lazily created singleton opens an MsfSocket under a Wi-Fi multicast lock and
 * starts two background loops. DiscoverTask re-verifies known MSF devices and then sends a
 * discover request every 2 s or 60 s. ReceiveTask passes each reply to verifyDevice, which fetches
 * device info asynchronously and updates the registry, posting an event when the entry was not
 * simply refreshed. The scanning and receiving flags are shared by both loops, onDeactivate and
 * onDestroy.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.concurrent.Future;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class MsfDiscoverer extends DeviceScanner {

    static final private String TAG = "w7";

    /**
     * SHORT_SCAN_INTERVAL is used while DeviceScanner.isActive() is true. LONG_SCAN_INTERVAL is
     * used otherwise, and it also bounds how long a marked device is left alone.
     */
    private static final int SHORT_SCAN_INTERVAL = 2000;
    private static final int LONG_SCAN_INTERVAL = 60000;
    /**
     * Set by getInstance; later calls reuse it and ignore the context they pass.
     */
    public static MsfDiscoverer instance;

    /**
     * Each loop sets its flag to true when it starts. onDestroy clears both flags, and the loops
     * clear their own on exit. onDeactivate reads them to decide whether a loop must be started.
     */
    private boolean scanning = false;
    private boolean receiving = false;

    private long lastDiscoverTime = -1L;

    private Future<?> discoverTask;
    private Future<?> receiveTask;

    private MsfSocket socket;
    private WifiManager.MulticastLock multicastLock;

    private Context context;

    public static MsfDiscoverer getInstance(Context context) {
        if(instance == null) {
            instance = new MsfDiscoverer(context);
        }
        return instance;
    }

    private MsfDiscoverer (Context context) {
        super(ScannerType.MSF);
        this.context = context;
    }

    // Re-verifies MSF devices that have not been seen within the scan interval
    private void verifyActiveDevices(long discoverInterval) {

        // t is the age a device must reach before it is re-verified. With the 2000 ms interval, t
        // becomes 4000 ms, so a device seen within the last two rounds is left alone. With 60000
        // ms, t stays 60000.
        long t = discoverInterval;

        if (discoverInterval == SHORT_SCAN_INTERVAL) {
            t = 2 * SHORT_SCAN_INTERVAL;
        }

        Collection<ServiceInstance> devicesToVerify= DeviceManager.getInstance().services.values();

        for (ServiceInstance device : devicesToVerify) {

            if (device.serviceType == DiscoveryProtocol.SAMSUNG_MSF) {

                MsfServiceInstance mService = (MsfServiceInstance) device;

                // A device is verified when it is old enough, when discoverInterval is -1, or when
                // it is off or already verifying.
                if ( (device.getAgeMillis() >= t) || (discoverInterval == -1L) || (device.isOff()) || (device.isVerifying()) ) {
                    // A marked device idle for less than LONG_SCAN_INTERVAL still has a request
                    // pending. Because this is a return and not a continue, the rest of the
                    // devices also wait for the next round.
                    if ( (mService.isMarked() && (mService.getIdleMillis() < LONG_SCAN_INTERVAL)) ){
                        Logger.d(TAG, "NOT VERIFYING [PENDING REQUEST] : device=" + mService.friendlyName + " serviceType=" + mService.serviceType.toString());
                        return;
                    } else {
                        Logger.d(TAG, "VERIFYING: ["+mService.isMarked()+", "+mService.getIdleMillis()+"] device=" + mService.friendlyName + " serviceType=" + mService.serviceType.toString());

                        // -----------------------------------------------------------------------------------------------------
                        // Verify a copy of the service
                        // -----------------------------------------------------------------------------------------------------
                        mService.mark();
                        // Marking the device and refreshing its active time before the fetch makes
                        // later rounds treat it as pending. The fetch works on a copy, so the
                        // registry entry changes only through updateDevice.
                        mService.updateLastActiveTime();
                        MsfServiceInstance verifyService = new MsfServiceInstance(mService);
                        verifyDevice(true, verifyService);
                    }
                } else {
                    Logger.v(TAG, "NOT VERIFYING [STILL ACTIVE] : device=" + mService.friendlyName + " serviceType=" + mService.serviceType.toString());
                }
            }
        }
    }

    private void verifyDevice(boolean isMcastWakeUp, final MsfServiceInstance mService) {

        if (!isMcastWakeUp) {
            // The registry is keyed by serviceUuid, and the cast assumes any entry found there is
            // an MsfServiceInstance.
            MsfServiceInstance existing = (MsfServiceInstance) DeviceManager.getInstance().services.get(mService.serviceUuid);
            if ( existing != null) {
                // A reply from a device already known and on only resets that entry's creation
                // time, with no network fetch.
                if (  (mService.isSameDevice(existing))
                   && (existing.isOn()) ){
                    existing.resetCreationTime();
                    Logger.v(TAG, "VERIFIED ON->ON WITH MULTICAST: device=" + existing.friendlyName + " serviceType=" + existing.serviceType);
                    return;
                }

            }
        }

        // A service whose URL is "UNKNOWN" cannot be fetched, so it is dropped here without
        // touching the registry.
        if (mService.serviceUrl.equalsIgnoreCase("UNKNOWN")) {
            Logger.v(TAG, "Service URL is UNKNOWN " + mService.formatSummary());
            return;
        }

        final long startTime = System.currentTimeMillis();

        DeviceInfoFetcher verifier = new DeviceInfoFetcher();
        verifier.fetchServiceInfo(mService, new ICommandCallback<MsfServiceInstance>() {

            @Override
            public void onSuccess(MsfServiceInstance returnedService) {
                // The state is set before updateDevice so that the stored entry is marked on and
                // uses the internal map id.
                returnedService.setOn();
                returnedService.useInternalMapId();

                long endTime = System.currentTimeMillis();
                String tf = " in t=" + (endTime - startTime) + " ";

                // -----------------------------------------------------------------------------------------------------
                // if exists - update
                // if new - this is the device added event
                // -----------------------------------------------------------------------------------------------------
                if (DeviceManager.getInstance().updateDevice(returnedService)) {
                    Logger.v(TAG, "VERIFIED ON->ON WITH JSON" + tf + "device=" + returnedService.friendlyName + " serviceType=" + returnedService.serviceType);
                } else {
                    Logger.v(TAG, "DISCOVERED ON WITH JSON" + tf + "device=" + returnedService.friendlyName + " serviceType=" + returnedService.serviceType);
                    EventQueue.postUpdate(returnedService);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {

                String errorString = "";
                if (error != null) {
                    errorString = error.getMessage();
                }

                Logger.i(TAG, "cmdGetServiceInfo failed! " + errorString);

                // Only devices already in the registry are marked off on failure. A device that
                // was never registered and fails its fetch is not added.
                ServiceInstance existing = DeviceManager.getInstance().services.get(mService.serviceUuid);
                if (existing != null) {
                    mService.setOff();
                    long endTime = System.currentTimeMillis();
                    String tf = " in t=" + (endTime - startTime) + " ";
                    if (DeviceManager.getInstance().updateDevice(mService)) {
                        Logger.v(TAG, "VERIFIED OFF->OFF WITH NOJSON" + tf + "device=" + existing.friendlyName + " serviceType=" + existing.serviceType);
                    } else {
                        Logger.v(TAG, "DISCOVERED OFF WITH NO-JSON" + tf + "device=" + existing.friendlyName + " serviceType=" + existing.serviceType);
                        Logger.v(TAG, "old service =" + existing.formatSummary());
                        Logger.v(TAG, "new service =" + mService.formatSummary());
                        EventQueue.postUpdate(mService);
                    }
                }
            }
        });
    }

    /**
     * Android drops Wi-Fi multicast packets unless a multicast lock is held. The lock is created
     * once per instance and re-acquired if it was released. With no Wi-Fi service, scanning goes
     * on without the lock.
     */
    private synchronized void acquireMulticastLock() {
        if (multicastLock == null && context != null) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return;
            }
            multicastLock = wifi.createMulticastLock("MSF");
            multicastLock.acquire();
        } else if (multicastLock != null && !multicastLock.isHeld()) {
            multicastLock.acquire();
        }
    }

    private synchronized void releaseMulticastLock() {
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
    }

    @Override
    public void onActivate() { }

    @Override
    public void onDeactivate() {

        // Scanning starts from this callback. If the socket cannot be opened, it stays null and
        // neither loop starts, so a later call tries again.
        Logger.d(TAG, "Starting scan");
        acquireMulticastLock();
        if (socket == null) {
            socket = new MsfSocket();
            try {
                socket.open();
            } catch (Exception e) {
                Logger.w(TAG, "Failed MSFSocket init " + e.toString());
                socket = null;
                return;
            }
        }
        // The flags keep a second loop from starting while one is still running.
        if (!receiving) {
            receiveTask = AsyncManager.runInBackground(new ReceiveTask());
        }
        if (!scanning) {
            discoverTask = AsyncManager.runInBackground(new DiscoverTask());
        }
    }

    class DiscoverTask implements Runnable {

        @Override
        public void run() {
            // round is used only in log output.
            int round = 0;
            scanning = true;
            while (scanning) {

                try {
                    // The interval is recomputed every round, so a change in
                    // DeviceScanner.isActive() takes effect on the next sleep.
                    int mInterval = LONG_SCAN_INTERVAL;
                    if (DeviceScanner.isActive()) {
                        mInterval = SHORT_SCAN_INTERVAL;
                    }

                    round++;
                    Logger.v(TAG, "----------------------------------");
                    Logger.v(TAG, "MSF Scan Round = " + round);
                    Logger.v(TAG, "----------------------------------");

                    verifyActiveDevices(mInterval);

                    Logger.v(TAG, "----------------------------------");
                    Logger.v(TAG, "MSF Scan Round = " + round + " : Scan mode = " + DeviceScanner.mode);
                    Logger.v(TAG, "----------------------------------");

                    lastDiscoverTime = System.currentTimeMillis();
                    // An IOException while sending ends the loop.
                    socket.sendDiscover();

                    // onDestroy's cancel(true) interrupts this sleep, and the InterruptedException
                    // ends the loop.
                    Thread.sleep(mInterval);

                } catch (InterruptedException e) {
                    Logger.d(TAG, "SendMSFDiscoverTask was interrupted");
                    break;
                } catch (IOException e) {
                    Logger.d(TAG, "SendMSFDiscoverTask IOException");
                    break;
                }
            }

            // Clearing the flag lets a later onDeactivate start a new loop.
            scanning = false;
        }
    }

    class ReceiveTask implements Runnable {

        @Override
        public void run() {
            receiving = true;
            while (receiving) {
                try {
                    // A timeout keeps listening, and a SocketException ends the loop. Other I/O
                    // errors are logged, and any other exception is ignored, so in both cases the
                    // loop goes on.
                    MsfServiceInstance mService = socket.receive();
                    if (mService != null) {
                        Logger.v(TAG, "MSF = " + mService.formatSummary());
                        // false marks this as a received reply, so the known-and-on shortcut in
                        // verifyDevice applies.
                        verifyDevice(false,mService);
                    }
                } catch (SocketTimeoutException e) {
                    // nothing received in time; keep listening
                } catch (SocketException e) {
                    break;
                } catch (IOException e) {
                    String errorReport = Log.getStackTraceString(e);
                    Logger.e(TAG, errorReport);
                } catch (Exception e){
                    // ignored; keep listening
                }

            }
            receiving = false;
        }
    }

    @Override
    public void onDestroy() {

        Logger.d(TAG, "Stopping scan");
        // The flags are cleared first so each loop stops after its current step, even if the
        // cancellations below do not interrupt it.
        scanning = false;
        receiving = false;
        if (discoverTask != null) {
            discoverTask.cancel(true);
        }
        if (receiveTask != null) {
            receiveTask.cancel(true);
        }

        if (socket != null) {
            socket.close();
            socket = null;
        }
        releaseMulticastLock();
    }
}
