/*
 * Builds a small APK zip that holds only an armeabi-v7a library and lists arm64-v8a as the first
 * supported ABI. It then checks that initialize returns false and records no library paths.
 */
package com.amazon.avod.media.framework.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Build;

import com.amazon.avod.playback.capability.DeviceIdentity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlaybackNativeLibrariesCopierTest {

    @Test
    public void aPackageWithoutLibrariesForThePreferredAbiInitializesNoPath() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // The zip is written to the cache directory, with one library entry whose content is only
        // four bytes.
        final File apk = new File(context.getCacheDir(), "app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/armeabi-v7a/libAIVDash.so"));
            zip.write(new byte[] {0x7f, 'E', 'L', 'F'});
            zip.closeEntry();
        }
        // Points the application's source APK at the test zip so the copier reads it.
        context.getApplicationInfo().sourceDir = apk.getPath();
        // The order matters: arm64-v8a comes first in the overwritten ABI list, and the zip has no
        // entry for it.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"arm64-v8a", "armeabi-v7a"});
        // The device identity answers false to every query.
        final DeviceIdentity phone = (DeviceIdentity) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DeviceIdentity.class}, (proxy, method, args) -> false);
        final PlaybackNativeLibrariesCopier copier = new PlaybackNativeLibrariesCopier(context);

        assertFalse(copier.initialize(phone));
        assertEquals(0, copier.getInitializedLibraryPaths().size());
    }
}
