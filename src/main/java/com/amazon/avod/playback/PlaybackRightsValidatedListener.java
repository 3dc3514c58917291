package com.amazon.avod.playback;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The new contentId is never null; previousContentId may be null.
 */
public interface PlaybackRightsValidatedListener {
    /**
     * Listener called every time the playback rights have been validated and the session has been changed.
     *
     * @param contentId The new contentId
     * @param previousContentId The previous contentId
     */
    void onPlaybackRightsValidated(@Nonnull String contentId, @Nullable String previousContentId);
}
