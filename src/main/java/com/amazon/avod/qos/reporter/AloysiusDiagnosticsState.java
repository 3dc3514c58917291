/*
 * Two diagnostics modes whose string form is exactly the constant name.
 */
package com.amazon.avod.qos.reporter;

public enum AloysiusDiagnosticsState {
    Discrete,
    Continuous;

    @Override
    public String toString() {
        return name();
    }
}
