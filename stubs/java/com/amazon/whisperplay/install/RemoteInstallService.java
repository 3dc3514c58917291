// Stand-in for the device-discovery remote-install SDK (com.amazon.whisperplay.install), not served by Maven Central. No discovery service exists here, so discovery finds nothing.
package com.amazon.whisperplay.install;

/** An install service on a device found by discovery. */
public interface RemoteInstallService {
    /** Asks the device to install the app with this store id; done when the install has started. */
    java.util.concurrent.Future<Void> installByASIN(String asin);

    String getName();

    String getUniqueIdentifier();
}
