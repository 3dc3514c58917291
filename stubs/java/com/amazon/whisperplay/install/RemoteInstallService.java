// Stand-in for the device-discovery remote-install SDK (com.amazon.whisperplay.install), not served by Maven Central. No discovery service exists here, so discovery finds nothing.
package com.amazon.whisperplay.install;

/** An install service on a device found by discovery. */
public interface RemoteInstallService {
    String getName();

    String getUniqueIdentifier();
}
