package com.amazon.android.os;

import android.content.Context;

import com.amazon.avod.shadows.ShadowsSystemClass;

import java.io.File;

/**
 * Stand-in for the system {@code SharedAssetStorage} class. The system version of the class is expected to be
 * used at runtime; every method here throws {@link UnsupportedOperationException}.
 */
@ShadowsSystemClass
public class SharedAssetStorage {

    /**
     * @see com.amazon.avod.shadows.ShadowsSystemClass
     */
    public static boolean forceFixPermissions(final Context context) {
        // Declared boolean only so this method can return the helper's result; the helper always
        // throws, so nothing is returned.
        return aivImplementationUnsupported();
    }

    public static File getSecuredStorageDirectory(final Context context) {
        // The call always throws, so the null below is never returned; Java still requires a
        // return statement.
        aivImplementationUnsupported();
        return null;
    }

    public static boolean setGidForDirectory(final String path, final boolean option) {
        return aivImplementationUnsupported();
    }

    public static boolean shareFileOrDirectory(final String path, final boolean firstOption, final boolean secondOption, final boolean thirdOption) {
        return aivImplementationUnsupported();
    }

    /**
     * Typed as boolean so boolean methods can write "return aivImplementationUnsupported()". It
     * never returns normally.
     */
    private static boolean aivImplementationUnsupported() {
        throw new UnsupportedOperationException("Expected to use system version of class");
    }
}
