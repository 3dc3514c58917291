package com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage;

/**
 * Rover Charging Status enumeration.
 */
public enum ChargingStatus {
    Full,
    Charging,
    Discharging
}
