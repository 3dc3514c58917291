/*
 * Discovers network devices over SSDP with a singleton scanner that runs three background loops on
 * one shared socket. onDeactivate opens the socket and starts a multicast listener, a unicast
 * listener and a sender; each round the sender first re-verifies known SSDP services, then sends a
 * search for every target and sleeps 2 or 60 seconds. Every received or re-verified service goes
 * to fetchServiceInfo, which either refreshes a matching stored service in place or fetches its
 * description URL and marks it on (or off, if already known), posting an update when the device
 * manager reports a change. onDestroy clears the shared flags, cancels the futures and closes the
 * socket.
 */
package tv.belsario.repackaged;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SsdpScanner extends DeviceScanner {

    private static final String TAG = "sa";
    private static final String PERF_TAG = "SSDPPerformance";

    /**
     * Used while DeviceScanner.isActive() is true; verifyDevices widens it to a 4000 ms window.
     */
    private static final long FAST_INTERVAL_MS = 2000;     // 2 secs
    /**
     * Used otherwise, and also caps how long a pending verification request holds back a new one.
     */
    private static final long SLOW_INTERVAL_MS = 60000;     // 1 minute

    /**
     * Kept so onDestroy can cancel each background loop.
     */
    private Future<?> sendFuture;
    private Future<?> multicastFuture;
    private Future<?> unicastFuture;

    /**
     * Set by the send loop just before each burst of searches; listeners subtract it to log how
     * long a response took. Stays -1 until the first round.
     */
    private long scanStartTime = -1;

    /**
     * Each task sets its own flag true when it starts and false when its loop ends; onDeactivate
     * reads them to avoid starting a second copy, and onDestroy clears them so loops stop at their
     * next check.
     */
    private boolean sendingActive = false;
    private boolean multicastActive = false;
    private boolean unicastActive = false;
    /**
     * Consulted only when onDeactivate starts the listeners; clearing it does not stop a listener
     * already running.
     */
    private boolean multicastEnabled = true;
    private boolean acceptAllTargets;

    /**
     * onEnter appends this list to the search targets; it is empty until onExit or
     * setDefaultTargets fills it.
     */
    private ArrayList<String> defaultTargets = new ArrayList<>();
    private ArrayList<String> searchTargets = new ArrayList<>();

    /**
     * Opened lazily by onDeactivate and shared by all three tasks; null after onDestroy or a
     * failed open.
     */
    SsdpClient ssdpSocket;

    public static SsdpScanner instance;


    public static SsdpScanner getInstance(Context context) {
        if(instance == null) {
            instance = new SsdpScanner();
        }
        return instance;
    }

    private SsdpScanner() {
        super(ScannerType.SSDP);
    }

    /**
     * Reset by onDeactivate and incremented per fetchServiceInfo call to tag its log lines.
     */
    private long requestCounter= 0;

    @Override
    public void onActivate() {

    }

    /**
     * Starts scanning: reuses an open socket or opens a new one, then submits whichever of the
     * three tasks is not already running.
     */
    @Override
    public void onDeactivate() {

        Logger.d(TAG, "Starting scan");

        requestCounter = 0;

        // open socket
        if (ssdpSocket == null) {
            ssdpSocket = new SsdpClient();
            try {
                // If opening fails, the half-built client is closed and dropped and no task
                // starts, so the next call tries a fresh socket.
                ssdpSocket.open();
            } catch(Exception e) {
                Logger.w(TAG, "Failed SSDPSocket init " + e.toString());
                ssdpSocket.close();
                ssdpSocket = null;
                return;
            }
        }

        // start up the listeners
        if (!multicastActive && multicastEnabled ) {
            multicastFuture = AsyncManager.runInBackground(new MulticastReceiveTask());
        }

        if (!unicastActive) {
            unicastFuture = AsyncManager.runInBackground(new UnicastReceiveTask());
        }

        // start up the sender
        if (!sendingActive) {
            sendFuture = AsyncManager.runInBackground(new SendTask());
        }

    }

    /**
     * Clearing the flags first lets each loop end at its next check; cancel(true) asks for
     * interruption, which ends a sleeping send loop through InterruptedException.
     */
    @Override
    public void onDestroy() {

        Logger.d(TAG, "Stopping scan");

        sendingActive = false;
        multicastActive = false;
        unicastActive = false;

        if (sendFuture != null) {
            sendFuture.cancel(true);
        }
        if (multicastFuture != null) {
            multicastFuture.cancel(true);
        }
        if (unicastFuture != null) {
            unicastFuture.cancel(true);
        }

        // close socket
        if (ssdpSocket != null) {
            ssdpSocket.close();
            ssdpSocket = null;
        }
    }

    /**
     * Rebuilds the search targets: in ACTIVE SDK mode three config switches can add the WAN, Wi-Fi
     * and ECP targets ahead of the defaults; in any other mode only the defaults remain.
     */
    @Override
    public void onEnter() {
        acceptAllTargets = false;
        // A new list is needed because onExit may have made searchTargets the same object as
        // defaultTargets; appending the defaults to a fresh list avoids adding a list to itself.
        searchTargets = new ArrayList<String>();

        if (ConfigManager.getInstance().getSdkMode() == SDKMode.ACTIVE) {
            // Read config properties
            if (acceptAllTargets = ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldAcceptAllSearchTargets")) {
                Logger.i(TAG, "Setting YES to accepting all search targets");
            } else {
                Logger.i(TAG, "Setting NO to accepting all search targets");
            }

            if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWAN")) {
                Logger.i(TAG, "Adding WAN device search targets");
                searchTargets.add("urn:schemas-upnp-org:device:WANDevice:1");
            } else {
                Logger.i(TAG, "Skipping WAN device search targets");
            }

            if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWIFI")) {
                Logger.i(TAG, "Adding WIFI device search targets");
                searchTargets.add("urn:schemas-wifialliance-org:device:WFADevice:1");
            } else {
                Logger.i(TAG, "Skipping WIFI device search targets");
            }

            // Unlike the other lookups, this one passes true as a second argument.
            if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.ssdp.shouldSearchForECP", true)) {
                Logger.i(TAG, "Adding ECP device search targets");
                searchTargets.add("roku:ecp");
            } else {
                Logger.i(TAG, "Skipping ECP device search targets");
            }

        }

        // Always add default search targets
        searchTargets.addAll(defaultTargets);
    }


    /**
     * Restores the four default targets and makes them the current search targets; both fields
     * then refer to one list, so a change through either getter shows in both until onEnter runs.
     */
    @Override
    public void onExit() {

        defaultTargets = new ArrayList<>();
        defaultTargets.add("urn:dial-multiscreen-org:service:dial:1");
        defaultTargets.add("urn:lge-com:service:webos-second-screen:1");
        defaultTargets.add("urn:schemas-sony-com:service:ScalarWebAPI:1");
        defaultTargets.add("urn:schemas-upnp-org:device:MediaRenderer:1");
        searchTargets = defaultTargets;
        acceptAllTargets = false;
    }

    // -------------------------------------
    // Receive multicast task
    // -------------------------------------
    class MulticastReceiveTask implements Runnable {

        @Override
        public void run() {

            multicastActive = true;
            // Runs until onDestroy clears the flag or a receive throws IOException; a null result
            // just loops again.
            while (multicastActive) {
                try {
                    SsdpServiceInstance service = ssdpSocket.receiveMulticast();
                    if (service != null) {
                        long timeToFind = System.currentTimeMillis() - scanStartTime;
                        Logger.v(TAG, "SSDP multicast response time=" + Long.toString(timeToFind) + " for videoURL=" + service.serviceUrl);
                        // Multicast results are passed as received, whereas unicast results are
                        // copied into a new instance first.
                        fetchServiceInfo(false, service);
                    }
                } catch (IOException e) {
                    Logger.d(TAG,"MulticastRecvSSDPTask IOException");
                    break;
                }
            }
            multicastActive = false;

        }
    }

    // -------------------------------------
    // Receive unicast task
    // -------------------------------------
    class UnicastReceiveTask implements Runnable {

        @Override
        public void run() {

            unicastActive = true;
            // Same loop shape as the multicast listener, reading unicast replies from the shared
            // socket.
            while (unicastActive) {
                try {
                    SsdpServiceInstance service = ssdpSocket.receiveUnicast();
                    if (service != null) {
                        long timeToFind = System.currentTimeMillis() - scanStartTime;
                        Logger.v(TAG, "SSDP unicast response time=" + Long.toString(timeToFind) + " for videoURL=" + service.serviceUrl);
                        fetchServiceInfo(false, new SsdpServiceInstance(service));
                    }
                } catch (IOException e) {
                    Logger.d(TAG,"UnicastRecvSSDPTask IOException");
                    break;
                }
            }
            unicastActive = false;

        }
    }


    // -------------------------------------
    // Send SSDP requests task
    // -------------------------------------
    class SendTask implements Runnable {

        @Override
        public void run() {

            sendingActive = true;
            int round = 0;
            while (sendingActive) {
                try {
                    // The interval is chosen anew each round, so a change in
                    // DeviceScanner.isActive() takes effect at the next round.
                    long interval = DeviceScanner.isActive() ? FAST_INTERVAL_MS : SLOW_INTERVAL_MS;
                    // Do a verification
                    round++;
                    Logger.d(TAG, "----------------------------------");
                    Logger.d(TAG, "SSDP Scan Round = " + round + " : Verification");
                    Logger.d(TAG, "----------------------------------");


                    // Verification runs before the new searches, using this interval to decide
                    // which known services are due.
                    verifyDevices(interval);

                    Logger.d(TAG, "----------------------------------");
                    Logger.d(TAG, "SSDP Scan Round = " + round + " : Scan mode = " + DeviceScanner.mode);
                    Logger.d(TAG, "----------------------------------");

                    scanStartTime = System.currentTimeMillis();
                    for (String searchTarget : searchTargets) {
                        ssdpSocket.sendSearch(searchTarget);
                    }

                    // An interrupt from onDestroy ends this sleep and the loop; an IOException
                    // from sendSearch also ends sending until the scanner is started again.
                    Thread.sleep(interval);

                } catch (InterruptedException e) {
                    Logger.d(TAG,"SendSSDPTask sleep failed");
                    break;
                } catch (IOException e) {
                    Logger.d(TAG,"SendSSDPTask IOException");
                    break;
                }
            }
            sendingActive = false;

        }
    }

    /**
     * Re-queries known SSDP services not seen recently. Example with interval 2000: the window
     * becomes 4000 ms, so an on, non-stale service seen 3000 ms ago is skipped and one seen 5000
     * ms ago goes on to verification; with 60000 the window stays 60000 ms. An interval of -1
     * skips no service at the first check.
     */
    void verifyDevices(long interval) {
        long forceQueryWindowMs = interval;

        // Add additional buffer if the request period is too small
        if (forceQueryWindowMs == FAST_INTERVAL_MS)
            forceQueryWindowMs = 2 * FAST_INTERVAL_MS;

        for (ServiceInstance inst : DeviceManager.getInstance().services.values()) {
            if (inst.serviceType.isSsdp()) {
                SsdpServiceInstance d = (SsdpServiceInstance) inst;
                // If we have seen a device within the query window and the interval is not -1, we don't need to do a verify
                if (d.getTimeSinceLastSeen() < forceQueryWindowMs && interval != -1
                        && !d.isOff() && !d.isStale()) {
                    Logger.d(TAG, "NOT VERIFYING [STILL ACTIVE] : device=" + inst.friendlyName + " serviceType="
                             + inst.serviceType.toString());
                    continue;
                }

                // We have a pending GET. Wait for it to complete
                if (d.hasPendingRequest() && d.getTimeSinceRequest() < SLOW_INTERVAL_MS) {
                    Logger.d(TAG, "NOT VERIFYING [PENDING REQUEST] : device=" + d.friendlyName + " serviceType="
                             + d.serviceType.toString());
                    return;
                }

                Logger.d(TAG, "VERIFYING: [" + d.hasPendingRequest() + ", " + d.getTimeSinceRequest() + "]" + " device=" + d.friendlyName + " serviceType="
                         + d.serviceType.toString() + " XML=" + d.serviceUrl);
                // Verification state is reset and the request time stamped on the stored instance,
                // while the fetch works on a copy with verify true, so the in-place shortcut in
                // fetchServiceInfo is bypassed.
                d.resetVerification();
                d.markRequestStarted();
                fetchServiceInfo(true, new SsdpServiceInstance(d));
            }
        }
    }

    /**
     * Decides whether a service needs its description fetched and, if so, runs the asynchronous
     * query and records the outcome.
     */
    public void fetchServiceInfo(boolean verify, final SsdpServiceInstance service) {

        final long requestId = requestCounter++;

        Logger.d(TAG, "[" + requestId + "] In GET SERVICE INFO: service= " + service);

        // Received services first look for a stored service by UUID, then by device id unless that
        // id is NONE. Only a matching stored service that is currently on is refreshed in place; a
        // missing, off or mismatching one falls through to the fetch.
        if (!verify) {
            SsdpServiceInstance existingDevice = (SsdpServiceInstance) DeviceManager.getInstance().services.get(service.serviceUuid);
            String deviceId = service.getDeviceId();
            if (existingDevice == null && !deviceId.equalsIgnoreCase("NONE")) {
                existingDevice = (SsdpServiceInstance) DeviceManager.getInstance().services.get(deviceId);
            }

            boolean needsGetServiceInfo = true;

            if (existingDevice != null) {
                if (service.isSameAs(existingDevice)) {
                    if (existingDevice.isOn()) {
                        // We have X-> ON event, just update the time
                        existingDevice.updateLastSeen();

                        needsGetServiceInfo = false;
                        Logger.d(TAG, "[" + requestId + "] VERIFIED ON->ON WITH MULTICAST: device=" + existingDevice.friendlyName + " serviceType=" + existingDevice.serviceType);
                    }
                } else {
                    // Wait for the GetService to return
                    Logger.v(TAG, "[" + requestId + "] Multicast mismatch! " + service.formatStatus() + " , " + existingDevice.formatStatus());
                    needsGetServiceInfo = true;
                }
            } else {
                Logger.v(TAG, "[" + requestId + "] Existing service is null: " + service.formatStatus());
            }

            if (!needsGetServiceInfo) {
                return;
            }
        }

        // A service without a description URL cannot be queried, so it is dropped here for both
        // received and verified services.
        if (service.serviceUrl.equalsIgnoreCase("NONE")) {
            Logger.v(PERF_TAG, "[" + requestId + "] Service URL is NONE " + service.formatSummary());
            return;
        }

        final long startTime = System.currentTimeMillis();
        Logger.v(PERF_TAG, "---------- REQUEST Instance dump----------");
        Logger.v(PERF_TAG, "Timestamp = " + startTime);
        Logger.v(PERF_TAG, service.formatSummary());
        Logger.v(PERF_TAG, "---------- REQUEST Instance dump----------");

        ServiceDiscoveryQuery sdq = new ServiceDiscoveryQuery();
        // The callback's service parameter shadows the outer one and is the instance handed back
        // to onSuccess.
        sdq.fetchServiceInfo(service.serviceUrl, service, new ICommandCallback<SsdpServiceInstance>() {

            @Override
            public void onSuccess(SsdpServiceInstance service) {
                service.setOn();

                long entryTimestamp = System.currentTimeMillis();
                Logger.v(PERF_TAG, "---------- SUCCESS Instance dump----------");
                Logger.v(PERF_TAG, "Timestamp = " + entryTimestamp);
                Logger.v(PERF_TAG, service.formatSummary());
                Logger.v(PERF_TAG, "----------SUCCESS Instance dump----------");

                long timeTaken = entryTimestamp - startTime;
                // Only a change reported by the device manager is posted to the event queue; an
                // unchanged service is just logged.
                if (DeviceManager.getInstance().isUnchanged(service)) {
                    Logger.d(TAG, "[" + requestId + "]VERIFIED ON->ON WITH XML in t=" + timeTaken + " device=" + service.friendlyName + " serviceType=" + service.serviceType);
                } else {
                    Logger.d(TAG, "[" + requestId + "]DISCOVERED ON WITH XML in t=" + timeTaken + " device=" + service.friendlyName + " serviceType=" + service.serviceType);
                    EventQueue.postUpdate(service);
                }

            }

            @Override
            public void onFailure(BelsarioError e) {
                String description = (e != null ? e.getMessage() : "");

                Logger.d(TAG, String.format("[%d] cmdGetServiceInfo failed for URL=%s error=%s",
                                requestId, service.serviceUrl, description));
                // Failures are recorded only for services already stored under this UUID: the
                // queried instance is marked off and posted if the device manager reports a
                // change; a new service that fails is just logged.
                ServiceInstance existingInstance = DeviceManager.getInstance().services.get(service.serviceUuid);
                if (existingInstance != null) {
                    service.setOff();

                    long entryTimestamp = System.currentTimeMillis();
                    Logger.v(PERF_TAG, "---------- FAILURE Instance dump----------");
                    Logger.v(PERF_TAG, "Timestamp = " + entryTimestamp);
                    Logger.v(PERF_TAG, service.formatSummary());
                    Logger.v(PERF_TAG, "----------FAILURE Instance dump----------");

                    long timeTaken = entryTimestamp - startTime;
                    if (DeviceManager.getInstance().isUnchanged(service)) {
                        Logger.d(TAG, "[" + requestId + "]VERIFIED OFF->OFF WITH NOXML in t=" + timeTaken + " device=" + existingInstance.friendlyName + " serviceType=" + existingInstance.serviceType);
                    } else {
                        Logger.d(TAG, "[" + requestId + "]DISCOVERED OFF WITH NOXML in t=" + timeTaken + " device=" + existingInstance.friendlyName + " serviceType=" + existingInstance.serviceType);
                        Logger.v(TAG, "old service =" + existingInstance.formatSummary());
                        Logger.v(TAG, "new service =" + service.formatSummary());
                        EventQueue.postUpdate(service);
                    }
                } else {
                    Logger.w(TAG, "[" + requestId + "]FAILED to get XML for new service");
                }
            }
        });
    }

    public ArrayList<String> getDefaultTargets() {
        return defaultTargets;
    }

    /**
     * Takes effect at the next onEnter, which appends this list to the search targets.
     */
    public void setDefaultTargets(ArrayList<String> defaultTargets) {
        this.defaultTargets = defaultTargets;
    }

    public Future<?> getMulticastFuture() {
        return multicastFuture;
    }

    public void setMulticastFuture(Future<?> multicastFuture) {
        this.multicastFuture = multicastFuture;
    }

    /**
     * Returns the live list, which may be the same object as defaultTargets after onExit.
     */
    public ArrayList<String> getSearchTargets() {
        return searchTargets;
    }

    /**
     * The send loop iterates this list at its next round.
     */
    public void setSearchTargets(ArrayList<String> searchTargets) {
        this.searchTargets = searchTargets;
    }

    public Future<?> getSendFuture() {
        return sendFuture;
    }

    public void setSendFuture(Future<?> sendFuture) {
        this.sendFuture = sendFuture;
    }

    public Future<?> getUnicastFuture() {
        return unicastFuture;
    }

    public void setUnicastFuture(Future<?> unicastFuture) {
        this.unicastFuture = unicastFuture;
    }

    public boolean isMulticastActive() {
        return multicastActive;
    }

    /**
     * False ends the multicast listener at its next check; true makes onDeactivate skip starting
     * one, even if none is running.
     */
    public void setMulticastActive(boolean multicastActive) {
        this.multicastActive = multicastActive;
    }

    public boolean isSendingActive() {
        return sendingActive;
    }

    /**
     * False ends the send loop after its current sleep.
     */
    public void setSendingActive(boolean sendingActive) {
        this.sendingActive = sendingActive;
    }

    public boolean isMulticastEnabled() {
        return multicastEnabled;
    }

    public void setMulticastEnabled(boolean multicastEnabled) {
        this.multicastEnabled = multicastEnabled;
    }

    public boolean isUnicastActive() {
        return unicastActive;
    }

    public void setUnicastActive(boolean unicastActive) {
        this.unicastActive = unicastActive;
    }

    public boolean isAcceptAllTargets() {
        return acceptAllTargets;
    }

    public void setAcceptAllTargets(boolean acceptAllTargets) {
        this.acceptAllTargets = acceptAllTargets;
    }
}
