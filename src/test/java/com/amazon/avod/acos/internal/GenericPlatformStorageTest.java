/*
 * Checks that platform storage built from a context whose getExternalFilesDir returns null reports
 * a null emulated file root directory instead of failing.
 */
package com.amazon.avod.acos.internal;

import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GenericPlatformStorageTest {

    @Test
    public void emulatedRootDirIsNullWhenNoExternalFilesDirWasFound() {
        // Overrides only the external files lookup; every other call goes to the Robolectric
        // application.
        final Context noExternalStorage = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getExternalFilesDir(final String type) {
                return null;
            }
        };

        assertNull(GenericPlatformStorage.createPlatformStorage(noExternalStorage).getEmulatedFileRootDir());
    }
}
