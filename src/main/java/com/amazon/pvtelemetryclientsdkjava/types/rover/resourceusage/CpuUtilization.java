/*
 * Holds one immutable CPU reading: system and app load, an optional thermal state and the core
 * counts. Every constructor sets both core counts to a non-null value, using 1 when none is given,
 * so getTotalCores and getActiveCores never return null.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage;

/**
 * Rover CPU Utilization structure.
 */
public class CpuUtilization {
    private final Double system;
    private final Double app;
    private final ThermalState thermalState;
    private final Long totalCores;  // Number of total cores on Rover device
    private final Long activeCores;  // Number of cores available

    public CpuUtilization() {
        this.system = 0.0;
        this.app = 0.0;
        this.thermalState = null;
        this.totalCores = 1L;
        this.activeCores = 1L;
    }

    public CpuUtilization(double system, Double app, ThermalState thermalState, Long totalCores, Long activeCores) {
        this.system = system;
        this.app = app;
        this.thermalState = thermalState;
        // The primitive system argument is boxed, so getSystem is non-null here while app may
        // still be null. Example: (12.5, 3.0, null, null, 4L) gives totalCores 1 and activeCores
        // 4.
        this.totalCores = totalCores != null ? totalCores : 1L;
        this.activeCores = activeCores != null ? activeCores : 1L;
    }

    public CpuUtilization(double system, double app) {
        this.system = system;
        this.app = app;
        this.thermalState = null;
        this.totalCores = 1L;
        this.activeCores = 1L;
    }

    public Double getSystem() {
        return system;
    }

    public Double getApp() {
        return app;
    }

    public ThermalState getThermalState() {
        return thermalState;
    }

    public Long getTotalCores() {
        return totalCores;
    }

    public Long getActiveCores() {
        return activeCores;
    }
}
