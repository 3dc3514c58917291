/*
 * Deletes all stored DRM licenses and resets licensing state, doing the work on the injected
 * executor instead of the caller's thread. Two triggers lead to the same reset. initialize fires
 * it when config allows and storage reports that app data was cleared at startup.
 * resetDrmIfNecessary fires it when config allows external resets and the user is the device
 * owner. Both paths end in synchronized resetDrm.
 */
package com.amazon.avod.drm;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.drm.playready.PlayReadyLicensingService;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.framework.config.LicensingConfig;
import com.amazon.avod.media.framework.platform.AndroidOwnerChecker;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Deletes all DRM licenses and resets the DRM state when the app data has been cleared on startup,
 * or when requested by an external caller on the device owner's account.
 */
@Singleton
public class DrmLicenseCleaner implements MediaComponent {
    private final BaseDrmSystem mDrmSystem;

    private final PlayReadyLicensingService mLicensingService;
    private final ExecutorService mExecutor;
    private final AndroidOwnerChecker mOwnerChecker;
    private final StorageHelper mStorageHelper;
    private final LicensingConfig mLicensingConfig;

    @Inject
    public DrmLicenseCleaner(@Nonnull final BaseDrmSystem drmSystem,
                             @Nonnull final PlayReadyLicensingService licensingService,
                             @Nonnull final ExecutorService executor) {
        mDrmSystem = Preconditions.checkNotNull(drmSystem, "drmSystem");
        mLicensingService = Preconditions.checkNotNull(licensingService, "licensingService");
        mExecutor = Preconditions.checkNotNull(executor, "executor");
        // These three collaborators are not constructor arguments, so injection supplies only the
        // first three.
        mOwnerChecker = new AndroidOwnerChecker();
        mStorageHelper = StorageHelper.getInstance();
        mLicensingConfig = LicensingConfig.getInstance();
    }

    @Override
    public synchronized void initialize() {
        if (mLicensingConfig.isResetDrmOnClearDataEnabled()) {
            // The cleared-data check itself runs on the executor, so initialize returns without
            // waiting for it or for any reset.
            mExecutor.submit(() -> {
                mStorageHelper.runIfClearedDataOnAppStartup(
                    () -> {
                        PlayerDLog.logf("App data has been cleared: deleting all DRM licenses and resetting DRM state");
                        resetDrm();
                    });
            });
        }
    }

    public void resetDrmIfNecessary() {
        // Both conditions must hold; a user who is not the device owner gets no reset even when
        // config enables it.
        if (mLicensingConfig.isResetDrmForExternalCallersEnabled() && (mOwnerChecker.isUserDeviceOwner())) {
            mExecutor.submit(() -> {
                PlayerDLog.logf("App clean up required; resetting DRM state");
                resetDrm();
            });
        }
    }

    /**
     * Holding this object's lock keeps one reset from overlapping another reset or a call to
     * initialize; licenses are deleted before the licensing service state is reset.
     */
    private synchronized void resetDrm() {
        mDrmSystem.deleteAllLicenses();
        mLicensingService.resetState();
    }

}
