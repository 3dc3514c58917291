package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Indicates that manifest was slow to download.
 */
public class SlowManifestErrorEvent extends ContentEventErrorBase implements LiveManifestErrorEvent {

    /**
     * Constructs an instance of the class.
     *
     * @param playableContent        the {@link PlayableContent} this error is related to
     * @param contentSessionType     the {@link ContentSessionType} for the event
     * @param error                  the {@link ContentException} that caused this error
     */
    public SlowManifestErrorEvent(final @Nonnull PlayableContent playableContent,
            final @Nonnull ContentSessionType contentSessionType,
            final @Nonnull ContentException error) {

        // A slow manifest has no URL, fragment or headers, so all three are null. Each required
        // argument throws NullPointerException if it is null.
        super(Preconditions.checkNotNull(playableContent, "content"),
                Preconditions.checkNotNull(contentSessionType, "sessionType"),
                Preconditions.checkNotNull(error, "error"),
                null,
                null,
                null);
    }

    /**
     * Fixed to Slow, whereas StaleManifestErrorEvent reports whatever status it was given.
     */
    @Override
    public @Nonnull LiveManifestStatus getLiveManifestStatus() {
        return LiveManifestStatus.Slow;
    }

    @Override
    public boolean isRetriable() {
        return true;
    }
}
