package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * An event announcing that metadata has been acquired, such as the DRM asset ID.
 */
public class ContentMetadataAcquiredEvent extends ContentEventBase {

    private final String mDrmAssetId;

    /**
     * 
     * @param content
     *            The content the event belongs to.
     * @param sessionType
     *            The type of session during which the event occurred.
     * @param drmAssetId
     *            The ID of the DRM asset for the content.
     */
    public ContentMetadataAcquiredEvent(final @Nonnull PlayableContent content, final @Nonnull ContentSessionType sessionType, final @Nonnull String drmAssetId) {
        super(content, sessionType);
        // The asset id is required. Content and sessionType go to the base unchecked.
        mDrmAssetId = Preconditions.checkNotNull(drmAssetId, "drmAssetId");
    }

    /**
     * @return The ID of the DRM asset for the content.
     */
    public String getDrmAssetId() {
        return mDrmAssetId;
    }
}
