/*
 * Discovers network services with Android's NsdManager and turns each resolved one into a device
 * update. onEnter adds one DiscoveryProtocol service type to the search targets, onDeactivate
 * starts one discovery listener per target, and onDestroy stops every listener recorded as active.
 * Found services go to a ResolveQueue, which resolves one at a time because the next resolution is
 * only started from the previous one's callback. Each resolved service gets its original service
 * type put back and is passed to NsdDeviceResolver. Any device it returns is posted to the
 * EventQueue. The active-listener list is guarded by this object's lock.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdManager.DiscoveryListener;
import android.net.nsd.NsdServiceInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import tv.belsario.utils.Logger;

/**
 * Discovers network services over mDNS through the NsdManager, resolves each found service
 * one at a time and posts the device built from it.
 */

public class NsdDiscovery extends DeviceScanner {

    private static final String TAG9 = "i8";

    /**
     * Singleton created on the first getInstance call; later calls ignore their context argument.
     */
    public static NsdDiscovery INSTANCE;
    private NsdManager nsdManager;
    private ResolveQueue resolveQueue;
    /**
     * Service types to discover. onEnter fills this list and onDeactivate reads it.
     */
    private final List<String> searchTargets;
    /**
     * Listeners whose discovery was started and not yet removed by stopDiscovery.
     */
    private final List<NsdManager.DiscoveryListener> activeListeners;

    public static NsdDiscovery getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NsdDiscovery(context);
        }
        return INSTANCE;
    }

    private NsdDiscovery(Context context) {
        super(ScannerType.MDNS);
        this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.resolveQueue = new ResolveQueue();
        this.searchTargets = new ArrayList<>();
        this.activeListeners = new ArrayList<>();
    }

    @Override
    public void onEnter() {
        Logger.d(TAG9, "initScanPostConfig");
        // The contains check stops repeated onEnter calls from adding the same target twice, which
        // would start duplicate discoveries for it.
        if (!searchTargets.contains(DiscoveryProtocol.VIZIOCAST.serviceType)) {
            searchTargets.add(DiscoveryProtocol.VIZIOCAST.serviceType);
        }
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG9, "Stopping scan");
        List<DiscoveryListener> listeners;
        synchronized(this) {
            // Iterating over a copy is needed because stopDiscovery removes each listener from the
            // original list during the loop.
            listeners = new ArrayList<>(activeListeners);
        }
        for (DiscoveryListener l : listeners) {
            stopDiscovery(l);
        }
    }

    private void stopDiscovery(DiscoveryListener listener) {
        // With no NsdManager, the listener stays in the active list.
        if (nsdManager != null) {
            try {
                // Exceptions from stopServiceDiscovery, such as for a listener that is not
                // registered, are only logged. The listener is still removed below.
                nsdManager.stopServiceDiscovery(listener);
            } catch (Exception e) {
                Logger.e(TAG9, e.getMessage());
            }
            synchronized(this) {
                activeListeners.remove(listener);
            }
        }
    }

    @Override
    public void onActivate() {
    }

    @Override
    public void onDeactivate() {
        Logger.d(TAG9, "Starting scan");
        // A null NsdManager skips every discovery.
        if (nsdManager != null) {
            for (String searchTarget : searchTargets) {
                startDiscovery(searchTarget);
            }
        }
    }

    /**
     * Package-private setters replace the manager and the resolve queue, so callers can supply
     * their own.
     */
    void setNsdManager(NsdManager nsdMgr) {
        this.nsdManager = nsdMgr;
    }

    void setMode(ResolveQueue mode) {
        this.resolveQueue = mode;
    }

    private void startDiscovery(String serviceType) {
        Logger.d(TAG9, "Starting service discovery for search target: " + serviceType);
        DiscoveryListener listener = createDiscoveryListener();
        // The listener is recorded before discoverServices, so that a failure callback's
        // stopDiscovery can find and remove it.
        synchronized(this) {
            activeListeners.add(listener);
        }
        try {
            nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, listener);
        } catch (Exception e) {
            // Start errors thrown here are only logged. The listener stays recorded until
            // onDestroy or a failure callback removes it.
            Logger.e(TAG9, e.getMessage());
        }
    }

    private NsdManager.DiscoveryListener createDiscoveryListener() {
        return new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String serviceType) {
                Logger.v(TAG9, "onDiscoveryStarted: serviceType = " + serviceType
                        + " listener = " + this);
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                Logger.v(TAG9, "onServiceFound: serviceInfo = "
                        + (serviceInfo != null ? serviceInfo.toString() : "")
                        + " listener = " + this);
                // Null service infos are dropped instead of queued.
                if (serviceInfo != null) {
                    resolveQueue.enqueue(serviceInfo);
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                Logger.v(TAG9, "onServiceLost: serviceInfo = "
                        + (serviceInfo != null ? serviceInfo.toString() : "")
                        + " listener = " + this);
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Logger.v(TAG9, "onDiscoveryStopped: serviceType = " + serviceType
                        + " listener = " + this);
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Logger.v(TAG9, "onStartDiscoveryFailed: serviceType = " + serviceType
                        + " errorCode = " + errorCode + " listener = "
                        + this);
                // A failed start removes this listener from the active list, so onDestroy will not
                // try to stop it again.
                stopDiscovery(this);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Logger.v(TAG9, "onStopDiscoveryFailed: serviceType = " + serviceType
                        + " errorCode = " + errorCode + " listener = " + this);
                // stopServiceDiscovery is called again, and the listener is removed from the list
                // whatever the outcome.
                stopDiscovery(this);
            }
        };
    }

    /**
     * Returns the live list rather than a copy, so changes made through it affect later scans.
     */
    public List<String> getSearchTargets() {
        return searchTargets;
    }

    public List<NsdManager.DiscoveryListener> getActiveListeners() {
        return activeListeners;
    }

    /**
     * Serializes resolutions: resolving stays true while one request is outstanding, and services
     * found in the meantime wait in the queue.
     */
    class ResolveQueue {
        private final Queue<NsdServiceInfo> queue = new LinkedList<>();
        private volatile boolean resolving;

        private NsdManager.ResolveListener createResolveListener(NsdServiceInfo originalServiceInfo) {
            return new ResolveServiceListener(originalServiceInfo);
        }

        //region Resolving
        private void resolveNext() {
            // Called from each resolve callback. It takes the next waiting service, or clears
            // resolving when the queue is empty so that the next enqueue resolves directly.
            if (queue.peek() != null) {
                resolveService(queue.remove());
            } else {
                resolving = false;
            }
        }

        private void resolveService(NsdServiceInfo nsdServiceInfo) {
            // With no manager the flag is cleared, so this service is dropped while later ones are
            // still attempted.
            if (nsdManager != null) {
                resolving = true;
                nsdManager.resolveService(nsdServiceInfo, createResolveListener(nsdServiceInfo));
            } else {
                resolving = false;
            }
        }
        //endregion

        Queue<NsdServiceInfo> getQueue() {
            return queue;
        }

        void enqueue(NsdServiceInfo serviceInfo) {
            Logger.v(TAG9, "ResolveServiceQueue resolveServiceInfo:  " + serviceInfo.toString());
            // Example: three services found in quick succession. The first is resolved at once,
            // and the other two are queued and resolved one after another from the callbacks.
            if (resolving) {
                queue.add(serviceInfo);
            } else {
                resolveService(serviceInfo);
            }
        }

        class ResolveServiceListener implements NsdManager.ResolveListener {
            private final String serviceType;

            ResolveServiceListener(NsdServiceInfo serviceInfo) {
                // The found service's type is kept so that applyResolvedService can put it back on
                // the resolved info before building the device.
                this.serviceType = serviceInfo.getServiceType();
            }

            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Logger.w(TAG9, "ResolveServiceQueue onResolveFailed"
                        + " - name: "
                        + (serviceInfo != null ? serviceInfo.getServiceName() : "")
                        + ", type: "
                        + (serviceInfo != null ? serviceInfo.getServiceType() : "")
                        + ", errorCode: " + errorCode);
                // A failed resolution still moves on to the next queued service, so one bad
                // service does not stall the queue.
                resolveNext();
            }

            @Override
            public void onServiceResolved(NsdServiceInfo resolvedServiceInfo) {
                Logger.i(TAG9, "ResolveServiceQueue onServiceResolved"
                        + " -  name: "
                        + (resolvedServiceInfo != null ? resolvedServiceInfo.getServiceName() : "")
                        + ", type: "
                        + (resolvedServiceInfo != null ? resolvedServiceInfo.getServiceType() : ""));

                if (resolvedServiceInfo != null) {
                    applyResolvedService(resolvedServiceInfo);
                }

                resolveNext();
            }

            private void applyResolvedService(NsdServiceInfo serviceInfo) {
                serviceInfo.setServiceType(serviceType); // Restore the type of the originally found service
                ServiceInstance device = NsdDeviceResolver.resolve(serviceInfo);
                // A null result means the resolver built no device from this service, and nothing
                // is posted.
                if (device != null) {
                    EventQueue.postUpdate(device);
                }
            }

        }

    }

}
