/*
 * Names the playback events that can be recorded on a download; there is one, and its JSON string
 * equals its name. forValue returns it only for that exact string, returns null for any other, and
 * throws NullPointerException on null.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** 
 * Playback event on device to record on download 
 */
public enum PlaybackEvent implements NamedEnum {
    WATCHED_UNTIL_CREDITS("WATCHED_UNTIL_CREDITS");

    private final String strValue;

    PlaybackEvent(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }
    
    public static PlaybackEvent forValue(final String v) {
        Preconditions.checkNotNull(v);
        for (final PlaybackEvent e : values()) {
            if (e.strValue.equals(v)) {
                return e;
            }
        }
        return null;
    }
}
