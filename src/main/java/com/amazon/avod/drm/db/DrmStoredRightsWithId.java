package com.amazon.avod.drm.db;

import javax.annotation.Nullable;

/**
 * Class that bundles together an eligibility state object and an offlineKeyId belonging to that state.
 */
public class DrmStoredRightsWithId {

    private final DrmStoredRights mDrmStoredRights;

    private final String mOfflineKeyId;

    /**
     * Neither argument is checked. Both may be null, and the key id is not checked against the
     * rights the way DrmRecord does.
     */
    public DrmStoredRightsWithId(@Nullable final DrmStoredRights drmStoredRights, @Nullable final String offlineKeyId) {
        mDrmStoredRights = drmStoredRights;
        mOfflineKeyId = offlineKeyId;
    }

    @Nullable
    public DrmStoredRights getDrmStoredRights() {
        return mDrmStoredRights;
    }

    @Nullable
    public String getOfflineKeyId() {
        return mOfflineKeyId;
    }

}
