/*
 * Polls the registered battery, CPU, memory and storage providers and reports one combined
 * resource-usage record per run through the TelemetryReporter. Registering any non-null provider
 * starts collection automatically. startCollection hands collectAndReportResourceUsage and the
 * current interval to a FixedPeriodTimer, and stopCollection stops that timer and drops it. The
 * provider lists, the timer reference, the interval and the enabled flag are shared between the
 * public calls and the timer callback. Battery and CPU take the first provider that answers
 * without throwing, while memory and storage gather entries from every provider.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage;

import com.amazon.pvtelemetryclientsdkjava.core.TelemetryReporter;
import com.amazon.pvtelemetryclientsdkjava.core.TelemetryTime;
import com.amazon.pvtelemetryclientsdkjava.util.FixedPeriodTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Resource Usage Collector for Rover devices.
 * Manages automatic collection of resource usage metrics at configurable intervals.
 */
public class ResourceUsageCollector {
    
    /**
     * Used until setCollectionInterval supplies a positive value; 60000 ms means one collection
     * per minute.
     */
    private static final long DEFAULT_COLLECTION_INTERVAL_MS = 60000; // 60 seconds default
    
    private final TelemetryReporter telemetryReporter;
    /**
     * Copy-on-write lists let a provider be registered while a run iterates. The loop sees the
     * snapshot taken when it began, so a new provider is first queried on the next run.
     */
    private final List<ResourceUsageProvider.BatteryProvider> batteryProviders;
    private final List<ResourceUsageProvider.CpuProvider> cpuProviders;
    private final List<ResourceUsageProvider.MemoryProvider> memoryProviders;
    private final List<ResourceUsageProvider.StorageProvider> storageProviders;
    
    /**
     * Non-null only between startCollection and stopCollection; setCollectionInterval checks it to
     * decide whether a restart is needed.
     */
    private FixedPeriodTimer collectionTimer;
    private long collectionIntervalMs;
    /**
     * Keeps startCollection from creating a second timer and gates auto-start on registration.
     */
    private boolean isCollectionEnabled;
    
    /**
     * Constructor with TelemetryReporter dependency.
     */
    public ResourceUsageCollector(TelemetryReporter telemetryReporter) {
        this.telemetryReporter = telemetryReporter;
        this.batteryProviders = new CopyOnWriteArrayList<>();
        this.cpuProviders = new CopyOnWriteArrayList<>();
        this.memoryProviders = new CopyOnWriteArrayList<>();
        this.storageProviders = new CopyOnWriteArrayList<>();
        this.collectionIntervalMs = DEFAULT_COLLECTION_INTERVAL_MS;
        this.isCollectionEnabled = false;
    }
    
    /**
     * Register a battery life provider.
     */
    public void registerBatteryProvider(ResourceUsageProvider.BatteryProvider provider) {
        // A null provider is ignored and does not trigger auto-start.
        if (provider != null) {
            batteryProviders.add(provider);
            System.out.println("[ResourceUsageCollector] Battery provider registered");
            
            // Auto-start collection if it isn't running yet
            autoStartCollectionIfNeeded();
        }
    }
    
    /**
     * Register a CPU utilization provider.
     */
    public void registerCpuProvider(ResourceUsageProvider.CpuProvider provider) {
        if (provider != null) {
            cpuProviders.add(provider);
            System.out.println("[ResourceUsageCollector] CPU provider registered");
            
            // Auto-start collection if it isn't running yet
            autoStartCollectionIfNeeded();
        }
    }
    
    /**
     * Register a memory utilization provider.
     */
    public void registerMemoryProvider(ResourceUsageProvider.MemoryProvider provider) {
        // Every memory provider contributes its full list on each run, so registering the same
        // instance twice doubles its entries in the report.
        if (provider != null) {
            memoryProviders.add(provider);
            System.out.println("[ResourceUsageCollector] Memory provider registered");
            
            // Auto-start collection if it isn't running yet
            autoStartCollectionIfNeeded();
        }
    }
    
    /**
     * Register a storage utilization provider.
     */
    public void registerStorageProvider(ResourceUsageProvider.StorageProvider provider) {
        if (provider != null) {
            storageProviders.add(provider);
            System.out.println("[ResourceUsageCollector] Storage provider registered");
            
            // Auto-start collection if it isn't running yet
            autoStartCollectionIfNeeded();
        }
    }
    
    /**
     * Set the collection interval in milliseconds.
     */
    public void setCollectionInterval(long collectionIntervalMs) {
        // Zero or negative values are ignored and the previous interval stays. Example:
        // setCollectionInterval(30000) while running stops the timer and starts a new one with
        // 30000. While stopped, the value is only stored for the next start.
        if (collectionIntervalMs > 0) {
            this.collectionIntervalMs = collectionIntervalMs;
            
            // Restart collection with new interval if it's already running
            if (collectionTimer != null) {
                restartCollection();
            }
        }
    }
    
    /**
     * Start automatic collection of resource usage.
     */
    public void startCollection() {
        // Returning here keeps a second timer from replacing the running one.
        if (isCollectionEnabled) {
            System.out.println("[ResourceUsageCollector] Collection already started");
            return;
        }
        
        // Without providers no timer is created and the flag stays false, so the first later
        // registration starts collection through autoStartCollectionIfNeeded.
        if (!hasAnyProviders()) {
            System.out.println("[ResourceUsageCollector] No providers registered, collection not started");
            return;
        }
        
        // The timer receives the interval current at this moment; later interval changes take
        // effect only through restartCollection.
        collectionTimer = new FixedPeriodTimer(
            this::collectAndReportResourceUsage,
            collectionIntervalMs,
            true,
            "ResourceUsage-Collector"
        );
        
        // Set only after the timer exists, so an exception while constructing it leaves collection
        // marked as stopped.
        isCollectionEnabled = true;
        System.out.println("[ResourceUsageCollector] Started collection with interval: " + collectionIntervalMs + "ms");
    }
    
    /**
     * Stop automatic collection.
     */
    public void stopCollection() {
        // When nothing runs this only resets the flag and logs. Dropping the reference lets
        // startCollection build a fresh timer.
        if (collectionTimer != null) {
            collectionTimer.stop();
            collectionTimer = null;
        }
        
        // Clearing the flag means the next provider registration starts collection again.
        isCollectionEnabled = false;
        System.out.println("[ResourceUsageCollector] Collection stopped");
    }
    
    /**
     * Restart collection (useful after configuration changes).
     */
    private void restartCollection() {
        // Stops first, so the old timer ends before a new one is built with the updated interval.
        // If collection is not enabled, nothing happens.
        if (isCollectionEnabled) {
            stopCollection();
            startCollection();
        }
    }
    
    /**
     * Collect all resource usage metrics and report them.
     */
    private void collectAndReportResourceUsage() {
        // One timestamp, taken before any provider is called, is shared by every part of the
        // combined report, so slow providers do not shift the record's time.
        TelemetryTime timestamp = new TelemetryTime();
        
        try {
            // Collect metrics from providers and combine into single event
            List<MemoryUtilization> memoryData = new ArrayList<>();
            List<StorageUtilization> storageData = new ArrayList<>();
            BatteryLife batteryData = null;
            CpuUtilization cpuData = null;
            
            // Collect battery usage
            for (ResourceUsageProvider.BatteryProvider provider : batteryProviders) {
                try {
                    // A provider that throws is logged and the next one is tried. The first one
                    // that returns, even with null, ends the loop, and a null result leaves the
                    // default below in effect.
                    batteryData = provider.getBatteryLife();
                    break; // Use the first provider that answers without error
                } catch (Exception e) {
                    System.err.println("[ResourceUsageCollector] Battery provider error: " + e.getMessage());
                }
            }
            
            // Collect CPU usage
            for (ResourceUsageProvider.CpuProvider provider : cpuProviders) {
                try {
                    cpuData = provider.getCpuUtilization();
                    break; // Use the first provider that answers without error
                } catch (Exception e) {
                    System.err.println("[ResourceUsageCollector] CPU provider error: " + e.getMessage());
                }
            }
            
            // Collect memory usage
            for (ResourceUsageProvider.MemoryProvider provider : memoryProviders) {
                try {
                    // Entries from all memory providers are appended in registration order. A null
                    // list is skipped, but null entries inside a list are appended as given.
                    List<MemoryUtilization> memoryUtilizations = provider.getMemoryUtilization();
                    if (memoryUtilizations != null) {
                        memoryData.addAll(memoryUtilizations);
                    }
                } catch (Exception e) {
                    System.err.println("[ResourceUsageCollector] Memory provider error: " + e.getMessage());
                }
            }
            
            // Collect storage usage
            for (ResourceUsageProvider.StorageProvider provider : storageProviders) {
                try {
                    // Storage follows the memory rule: every provider's list is concatenated and a
                    // null list is skipped.
                    List<StorageUtilization> storageUtilizations = provider.getStorageUtilization();
                    if (storageUtilizations != null) {
                        storageData.addAll(storageUtilizations);
                    }
                } catch (Exception e) {
                    System.err.println("[ResourceUsageCollector] Storage provider error: " + e.getMessage());
                }
            }
            
            // Report the combined resource usage event if we have any data
            if (batteryData != null || cpuData != null || !memoryData.isEmpty() || !storageData.isEmpty()) {
                // Provide default values for null fields
                BatteryLife finalBattery = batteryData != null ? batteryData : 
                    new BatteryLife(ChargingStatus.Discharging, 50L, false);
                // When at least one part has data, a missing battery becomes Discharging at 50
                // percent with low-power off, and a missing CPU becomes zero system and app load
                // with one core. Example: a lone memory provider returning two entries yields a
                // report with those two entries, an empty storage list and both defaults. With no
                // data at all, nothing is reported.
                CpuUtilization finalCpu = cpuData != null ? cpuData : 
                    new CpuUtilization(0.0, 0.0, null, 1L, 1L);
                
                // Lists are passed even when empty. An exception from the reporter falls to the
                // outer catch and is logged, so it never escapes to the timer or to collectNow.
                telemetryReporter.reportResourceUsage(timestamp, memoryData, storageData, finalBattery, finalCpu);
            }
            
        } catch (Exception e) {
            System.err.println("[ResourceUsageCollector] Error during collection: " + e.getMessage());
        }
    }
    
    /**
     * Reports each provider's battery reading as a separate record with the given timestamp.
     * Unlike the combined path, every provider is queried and a null result is skipped.
     */
    private void collectBatteryUsage(TelemetryTime timestamp) {
        for (ResourceUsageProvider.BatteryProvider provider : batteryProviders) {
            try {
                BatteryLife batteryLife = provider.getBatteryLife();
                if (batteryLife != null) {
                    telemetryReporter.reportBatteryLife(
                        timestamp,
                        batteryLife.getChargingStatus(),
                        batteryLife.getPercent(),
                        batteryLife.getLowPowerMode()
                    );
                }
            } catch (Exception e) {
                System.err.println("[ResourceUsageCollector] Battery provider error: " + e.getMessage());
            }
        }
    }
    
    /**
     * Queries every CPU provider and reports each non-null reading field by field. The core counts
     * are never null here, because every CpuUtilization constructor sets them.
     */
    private void collectCpuUsage(TelemetryTime timestamp) {
        for (ResourceUsageProvider.CpuProvider provider : cpuProviders) {
            try {
                CpuUtilization cpuUtilization = provider.getCpuUtilization();
                if (cpuUtilization != null) {
                    telemetryReporter.reportCpuUtilization(
                        timestamp,
                        cpuUtilization.getSystem(),
                        cpuUtilization.getApp(),
                        cpuUtilization.getThermalState(),
                        cpuUtilization.getTotalCores(),
                        cpuUtilization.getActiveCores()
                    );
                }
            } catch (Exception e) {
                System.err.println("[ResourceUsageCollector] CPU provider error: " + e.getMessage());
            }
        }
    }
    
    /**
     * Reports every non-null memory entry separately. Only type, total, usage, free and lowMemory
     * are forwarded, so wired, active and inactive do not reach the reporter on this path.
     */
    private void collectMemoryUsage(TelemetryTime timestamp) {
        for (ResourceUsageProvider.MemoryProvider provider : memoryProviders) {
            try {
                List<MemoryUtilization> memoryUtilizations = provider.getMemoryUtilization();
                if (memoryUtilizations != null) {
                    for (MemoryUtilization memoryUtilization : memoryUtilizations) {
                        if (memoryUtilization != null) {
                            telemetryReporter.reportMemoryUtilization(
                                timestamp,
                                memoryUtilization.getType(),
                                memoryUtilization.getTotal(),
                                memoryUtilization.getUsage(),
                                memoryUtilization.getFree(),
                                memoryUtilization.getLowMemory()
                            );
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("[ResourceUsageCollector] Memory provider error: " + e.getMessage());
            }
        }
    }
    
    /**
     * Reports every non-null storage entry separately. An exception from the provider or the
     * reporter abandons the rest of that provider's list, and the loop moves on to the next
     * provider.
     */
    private void collectStorageUsage(TelemetryTime timestamp) {
        for (ResourceUsageProvider.StorageProvider provider : storageProviders) {
            try {
                List<StorageUtilization> storageUtilizations = provider.getStorageUtilization();
                if (storageUtilizations != null) {
                    for (StorageUtilization storageUtilization : storageUtilizations) {
                        if (storageUtilization != null) {
                            telemetryReporter.reportStorageUtilization(
                                timestamp,
                                storageUtilization.getTotal(),
                                storageUtilization.getUsage(),
                                storageUtilization.getFree(),
                                storageUtilization.getLowSpaceWarning(),
                                storageUtilization.getStorageType()
                            );
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("[ResourceUsageCollector] Storage provider error: " + e.getMessage());
            }
        }
    }
    
    /**
     * True once any one of the four lists is non-empty; cleanup makes it false again.
     */
    private boolean hasAnyProviders() {
        return !batteryProviders.isEmpty() ||
               !cpuProviders.isEmpty() ||
               !memoryProviders.isEmpty() ||
               !storageProviders.isEmpty();
    }
    
    private void autoStartCollectionIfNeeded() {
        // Checking the flag first stops repeated registrations from logging and calling
        // startCollection while collection already runs.
        if (!isCollectionEnabled && hasAnyProviders()) {
            System.out.println("[ResourceUsageCollector] Auto-starting collection due to provider registration");
            startCollection();
        }
    }
    
    /**
     * Trigger immediate resource usage collection.
     */
    public void collectNow() {
        // Runs one collection on the caller's thread, independent of the timer. It works while
        // stopped and reports nothing when no provider returns data.
        collectAndReportResourceUsage();
    }
    
    /**
     * Get the current collection status.
     */
    public boolean isCollectionEnabled() {
        // Reflects the flag only: it stays true while a timer exists, whether or not a run is in
        // progress.
        return isCollectionEnabled;
    }
    
    /**
     * Clean up resources.
     */
    public void cleanup() {
        // Stopping first ends timer runs before the lists are emptied. Afterwards a new
        // registration auto-starts collection again.
        stopCollection();
        batteryProviders.clear();
        cpuProviders.clear();
        memoryProviders.clear();
        storageProviders.clear();
        System.out.println("[ResourceUsageCollector] Cleanup completed");
    }
}
