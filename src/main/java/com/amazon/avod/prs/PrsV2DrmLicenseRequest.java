package com.amazon.avod.prs;

import com.amazon.avod.media.playback.ContentType;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains the parameters to perform a DRM license request.
 */
public interface PrsV2DrmLicenseRequest {

    /**
     * @return PRS V2 specific params to be included in the request.
     */
    @Nonnull
    ResourceParams getParams();

    /**
     * @return the session context of the request.
     */
    @Nonnull
    Map<String, String> getSessionContext();

    /**
     * @return the listener that provides a notification callback on completion of a request.
     */
    @Nullable
    PlaybackResourcesResponseListener getResponseListener();

    /**
     * @return title id of the request.
     */
    @Nonnull
    String getTitleId();

    /**
     * @return content type of the title.
     */
    @Nonnull
    ContentType getContentType();
}
