/*
 * Holds one flag that is set when the object is built and read through isInstalled, so a new
 * status replaces an old one rather than changing it.
 */
package tv.belsario.repackaged;

/**
 * The last known answer of a device to the app-installed query.
 */
public class AppInstallStatus {
    private final boolean installed;

    public AppInstallStatus(boolean installed) {
        this.installed = installed;
    }

    public boolean isInstalled() {
        return installed;
    }
}
