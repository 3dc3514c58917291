/*
 * Four thermal levels; declaration order gives ordinal() the numbers shown below.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage;

/**
 * Rover Thermal State enumeration.
 */
public enum ThermalState {
    Nominal,    // 0
    Fair,       // 1
    Serious,    // 2
    Critical    // 3
}
