/*
 * Same storage behavior as AndroidPlatform except that license files are rooted in the device's
 * external storage directory rather than the general files directory.
 */
package com.amazon.avod.media.framework.platform;

import android.os.Environment;

import java.io.File;

import javax.inject.Inject;

public class SharedLicenseStoreAndroidPlatform extends AndroidPlatform {

    @Inject
    public SharedLicenseStoreAndroidPlatform() { }

    @Override
    public File getLicenseStoreRootDir() {
        return Environment.getExternalStorageDirectory();
    }

}
