// Stand-in for the Kochava tracker SDK (com.kochava.tracker), not served by Maven Central.
package com.kochava.tracker;

public interface DeeplinkApi {
    /** The destination the smart link resolves to; the path itself when it is not a smart link. */
    String getDestination();

    String getRaw();
}
