/*
 * Track kinds for QoS reporting; Audio is the only constant.
 */
package com.amazon.avod.qos.reporter;

public enum TrackType {
    Audio;

    @Override
    public String toString() {
        return this.name();
    }
}
