package com.amazon.avod.playback.iva;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the native ad markers that are used to creating tracking urls for events.
 * <p>
 * EVENTTYPE: The name of the event, in camel case, that occured
 * ATTIME: The "at time" time stamp for an event.
 * ERRORCODE: A error code that the tracker is reporting on.
 * CRV: The code release version of the client application.
 */
public enum IvaLiveEventTrackingUrlMarker {
    EVENTTYPE,
    ATTIME,
    ERRORCODE,
    CRV;

    public static List<String> getNames() {
        // The holder class is initialised on first call, and the JVM runs that initialisation
        // once, so the list is built lazily and only once.
        return NamesHolder.INSTANCE;
    }

    private static class NamesHolder {
        /**
         * Resolves to the holder's own private getNames, not the enclosing public one, so there is
         * no recursion.
         */
        private static final List<String> INSTANCE = getNames();

        private static List<String> getNames() {
            final List<String> names = new ArrayList<>();
            for (final IvaLiveEventTrackingUrlMarker ivaTrackingMacroMarker : IvaLiveEventTrackingUrlMarker.values()) {
                names.add(ivaTrackingMacroMarker.name());
            }
            // An immutable copy in declaration order: EVENTTYPE, ATTIME, ERRORCODE, CRV.
            return ImmutableList.copyOf(names);
        }
    }
}
