/*
 * Single-constant platform enum whose string form is the constant name.
 */
package com.amazon.avod.qos.reporter;

public enum HeuristicPlatform {
    Miyagi;

    @Override
    public String toString() {
        return name();
    }
}
