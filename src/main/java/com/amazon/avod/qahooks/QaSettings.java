package com.amazon.avod.qahooks;

import android.content.Context;
import android.content.pm.PackageManager;

import com.amazon.avod.core.Framework;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;

/**
 * Class that defines App mode related settings. 
 */
public class QaSettings {
    /**
     * QA mode needs a package named after this one plus this suffix, e.g. com.example.app and
     * com.example.app.test, signed with the same certificate.
     */
    private static final String TEST_APK_SUFFIX = ".test";
    
    /**
     * UNKNOWN until inferAppMode or setAppMode assigns a mode.
     */
    private AppMode mAppMode;

    /**
     * These are the run modes of the app.
     */
    public enum AppMode {
        /** Unknown app mode */
        UNKNOWN(false),
        /** Production mode */
        PROD(false),
        /** QA mode */
        QA(true),
        /** Debug mode */
        DEBUG(true);

        
        /**
         * Only QA and DEBUG allow hooks to be activated.
         */
        private final boolean mSupportsQa;
        
        AppMode(final boolean supportsQa) {
            mSupportsQa = supportsQa;
        }

        /**
         * Indicates whether or not the QA hooks are supported for this mode.
         *
         * @return whether or not the QA hooks can be activated for this mode
         */
        public boolean supportsQa() {
            return mSupportsQa;
        }
    }

    private QaSettings() {
        mAppMode = AppMode.UNKNOWN;
    }

    /**
     * Provides access to the singleton instances.
     * @return The singleton instance
     */
    public static QaSettings getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Get App Mode
     *
     * @return {@link AppMode} current app mode
     */
    @Nonnull
    public AppMode getAppMode() {
        return mAppMode;
    }

    /**
     * Infer the App mode based on the signature.
     * @param context the Application context
     */
    public void inferAppMode(final Context context) {
        // The App mode is only determined once. If it is already known, keep the
        // value determined previously.
        if (!AppMode.UNKNOWN.equals(mAppMode)) {
            DLog.logf("App mode is already set and known.");
            return;
        }

        final String pkgName = context.getPackageName();
        // If the test package is not installed, checkSignatures does not return SIGNATURE_MATCH,
        // so the mode becomes PROD.
        final String testPkgName = pkgName + TEST_APK_SUFFIX;

        // A debug configuration takes precedence over the signature check.
        if (Framework.isDebugConfigurationEnabled()) {
            setAppMode(AppMode.DEBUG);
        } else {
            // Check signatures with getPackageManager().checkSignatures(pkg1, pkg2)
            if (PackageManager.SIGNATURE_MATCH
                    == context.getPackageManager().checkSignatures(pkgName, testPkgName)) {
                setAppMode(AppMode.QA);
            } else {
                setAppMode(AppMode.PROD);
            }
        }
    }

    /**
     * Set the App mode.
     * @param appMode {@link AppMode}
     */
    @VisibleForTesting
    public void setAppMode(final AppMode appMode) {
        // Skips the once-only rule in inferAppMode. Setting UNKNOWN lets inference run again.
        mAppMode = appMode;
    }

    /**
     * Singleton idiom holder instance.
     */
    private static class SingletonHolder {
        private static final QaSettings INSTANCE = new QaSettings();
    }
}
