package com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage;

import java.util.List;

/**
 * Interfaces for providing resource usage metrics.
 * These interfaces allow the application to provide actual system metrics.
 */
public interface ResourceUsageProvider {
        
    /**
     * Interface for providing battery status.
     */
    interface BatteryProvider {
        /**
         * Get the current battery life information.
         * @return BatteryLife data or null if unavailable
         */
        BatteryLife getBatteryLife();
    }
    
    /**
     * Interface for providing CPU utilization.
     */
    interface CpuProvider {
        /**
         * Get the current CPU utilization information.
         * @return CpuUtilization data or null if unavailable
         */
        CpuUtilization getCpuUtilization();
    }
    
    /**
     * Interface for providing memory utilization for all memory areas.
     */
    interface MemoryProvider {
        /**
         * Get the current memory utilization information for all memory areas.
         * @return List of MemoryUtilization data or null if unavailable
         */
        List<MemoryUtilization> getMemoryUtilization();
    }
    
    /**
     * Interface for providing storage utilization for all storage areas.
     */
    interface StorageProvider {
        /**
         * Get the current storage utilization information for all storage areas.
         * @return List of StorageUtilization data or null if unavailable
         */
        List<StorageUtilization> getStorageUtilization();
    }
}
