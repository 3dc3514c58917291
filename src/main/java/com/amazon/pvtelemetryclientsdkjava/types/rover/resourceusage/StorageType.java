package com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage;

/**
 * Rover Storage Type enumeration.
 */
public enum StorageType {
    Internal,
    ExternalSD,
    ExternalUSB,
    Unknown
}
