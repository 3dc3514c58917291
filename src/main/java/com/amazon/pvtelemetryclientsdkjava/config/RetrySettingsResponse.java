/*
 * Read-only view of retry modifier, max and jitter values.
 */
package com.amazon.pvtelemetryclientsdkjava.config;

public interface RetrySettingsResponse {

    double getModifier();

    long getMax();

    long getJitter();

}
