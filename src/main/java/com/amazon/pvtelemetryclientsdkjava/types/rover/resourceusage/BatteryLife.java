/*
 * Holds one immutable battery reading: the charging status, the charge percent and a low-power
 * flag. Status and flag may be null when not supplied. Percent is a primitive and reads 0 from the
 * no-argument constructor. When no battery provider answers, the collector substitutes its own
 * reading.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage;

/**
 * Rover Battery Life structure.
 */
public class BatteryLife {
    private final ChargingStatus chargingStatus;
    private final long percent;
    private final Boolean lowPowerMode;

    public BatteryLife() {
        this.chargingStatus = null;
        this.percent = 0L;
        this.lowPowerMode = null;
    }

    public BatteryLife(ChargingStatus chargingStatus, long percent, Boolean lowPowerMode) {
        this.chargingStatus = chargingStatus;
        this.percent = percent;
        this.lowPowerMode = lowPowerMode;
    }

    /**
     * Leaves lowPowerMode null rather than false, so callers can tell that no flag was reported.
     */
    public BatteryLife(ChargingStatus chargingStatus, long percent) {
        this.chargingStatus = chargingStatus;
        this.percent = percent;
        this.lowPowerMode = null;
    }

    public ChargingStatus getChargingStatus() {
        return chargingStatus;
    }

    public long getPercent() {
        return percent;
    }

    public Boolean getLowPowerMode() {
        return lowPowerMode;
    }
}
