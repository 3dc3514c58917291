/*
 * Holds either stored DRM rights or a license error, never both, because each constructor makes
 * exactly one side non-null. Callers check hasError first, then read the error and message or the
 * rights.
 */
package com.amazon.avod.drm;

import com.amazon.avod.drm.db.DrmStoredRights;
import com.amazon.avod.media.framework.error.LicenseError;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DrmStoredRightsOrError {
    private final DrmStoredRights mDrmStoredRights;
    @Nullable private final LicenseError mLicenseError;
    private final String mErrorMessage;

    public DrmStoredRightsOrError(
            @Nonnull final LicenseError licenseError,
            @Nullable final String errorMessage) {
        mDrmStoredRights = null;
        mLicenseError = Preconditions.checkNotNull(licenseError, "licenseError");
        // A null message becomes empty, so getErrorMessage never returns null.
        mErrorMessage = errorMessage == null ? "" : errorMessage;
    }

    public DrmStoredRightsOrError(@Nonnull final DrmStoredRights drmStoredRights) {
        mDrmStoredRights = Preconditions.checkNotNull(drmStoredRights, "drmStoredRights");
        mLicenseError = null;
        // On success the message is empty and getLicenseError returns null.
        mErrorMessage = "";
    }

    public boolean hasError() {
        return mLicenseError != null;
    }

    @Nullable
    public LicenseError getLicenseError() {
        return mLicenseError;
    }

    @Nonnull
    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Nullable
    public DrmStoredRights getDrmStoredRights() {
        return mDrmStoredRights;
    }
}
