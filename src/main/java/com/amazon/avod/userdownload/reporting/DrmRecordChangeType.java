package com.amazon.avod.userdownload.reporting;

import com.amazon.avod.drm.db.DrmRecord;
import com.amazon.avod.media.error.MediaErrorCode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Enum representing each possible change to an {@link DrmRecord}.
 */
public enum DrmRecordChangeType {
    RECORD_ADDED("RecordAdded"),
    RECORD_REMOVED("RecordRemoved"),
    DRM_SCHEME_CHANGE("DrmSchemeChange"),
    RENDERER_SCHEME_CHANGE("RendererSchemeChange"),
    LICENSE_ACQUIRED("LicenseAcquired"),
    LICENSE_LOST("LicenseLost"),
    LICENSE_TYPE_CHANGE("LicenseTypeChange"),
    ERROR_CODE_CHANGE("ErrorCodeChange"),;

    private final String mEventSubtype;

    DrmRecordChangeType(@Nonnull final String changeName) {
        // Example: LICENSE_LOST gives the subtype "DrmStateChange:LicenseLost".
        mEventSubtype = "DrmStateChange:" + changeName;
    }

    /**
     * @return The metrics event subtype for this change type.
     */
    @Nonnull
    public String getEventSubtype() {
        return mEventSubtype;
    }

    /**
     * Determines a key attribute of a change between two records.
     * @param first The first record to use in the diff check.
     * @param second The second record to use in the diff check.
     * @return A type of change, or null if there are none.
     */
    @Nullable
    public static DrmRecordChangeType determineChangeType(@Nullable final DrmRecord first, @Nullable final DrmRecord second) {
        // At most one change is reported, checked in this order: record presence, DRM scheme,
        // renderer scheme, license presence, then license type or error code. A null error code
        // counts as holding a license.
        if (first == null && second == null) {
            return null;
        } else if (first == null) {
            // A new record with no error reports LICENSE_ACQUIRED, not RECORD_ADDED.
            if (second.getErrorCode() == null) {
                return DrmRecordChangeType.LICENSE_ACQUIRED;
            }
            return DrmRecordChangeType.RECORD_ADDED;
        } else if (second == null) {
            return DrmRecordChangeType.RECORD_REMOVED;
        } else {
            // Scheme values are compared with !=, by reference.
            if (first.getDrmScheme() != second.getDrmScheme()) {
                return DrmRecordChangeType.DRM_SCHEME_CHANGE;
            } else if (first.getRendererSchemeType() != second.getRendererSchemeType()) {
                return DrmRecordChangeType.RENDERER_SCHEME_CHANGE;
            } else {
                final MediaErrorCode firstErrorCode = first.getErrorCode();
                final boolean firstHasLicense = firstErrorCode == null;
                final boolean secondHasLicense = second.getErrorCode() == null;
                if (firstHasLicense != secondHasLicense) {
                    if (secondHasLicense) {
                        return DrmRecordChangeType.LICENSE_ACQUIRED;
                    } else {
                        return DrmRecordChangeType.LICENSE_LOST;
                    }
                } else {
                    if (secondHasLicense) {
                        // License types are compared only when both records hold a license.
                        if (first.getDrmStoredRights().getLicenseType() != second.getDrmStoredRights().getLicenseType()) {
                            return DrmRecordChangeType.LICENSE_TYPE_CHANGE;
                        }
                    } else {
                        // When both records carry an error, the codes are compared by reference.
                        if (first.getErrorCode() != second.getErrorCode()) {
                            return DrmRecordChangeType.ERROR_CODE_CHANGE;
                        }
                    }
                }
            }
        }
        // Both records are null, or nothing checked above differs.
        return null;
    }
}
