package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Indicates that the manifest is considered stale.
 */
public class StaleManifestErrorEvent extends ContentEventErrorBase implements LiveManifestErrorEvent {
    /**
     * A duration rather than a timestamp; it is exposed as getElapsedTimeInNanos.
     */
    private final long mTimeElapsedSinceLastKnownGoodManifestNanos;
    private final int mConsecutiveStaleManifestCount;
    /**
     * Supplied by the caller rather than fixed, so this event may report a status other than
     * Stale.
     */
    private final LiveManifestStatus mLiveManifestStatus;

    /**
     * Constructs an instance of the class.
     *
     * @param playableContent        the {@link PlayableContent} this error is related to
     * @param contentSessionType     the {@link ContentSessionType} for the event
     * @param error                  the {@link ContentException} that caused this error
     * @param consecutiveStaleManifestCount the number of consecutive stale manifests
     * @param timeElapsedSinceLastKnownGoodManifestNanos the elapsed time in nanoseconds since the last good manifest was downloaded.
     * @param liveManifestStatus     the {@link LiveManifestStatus} of the manifest
     */
    public StaleManifestErrorEvent(final @Nonnull PlayableContent playableContent,
            final @Nonnull ContentSessionType contentSessionType,
            final @Nonnull ContentException error,
            final int consecutiveStaleManifestCount,
            final long timeElapsedSinceLastKnownGoodManifestNanos,
            final @Nonnull LiveManifestStatus liveManifestStatus) {

        // A manifest-level error has no URL, fragment or headers, so all three are null.
        super(Preconditions.checkNotNull(playableContent, "content"),
                Preconditions.checkNotNull(contentSessionType, "sessionType"),
                Preconditions.checkNotNull(error, "error"),
                null,
                null,
                null);
        // Count and elapsed time are stored unchecked. For example, three stale manifests in a row
        // give a count of 3.
        mTimeElapsedSinceLastKnownGoodManifestNanos = timeElapsedSinceLastKnownGoodManifestNanos;
        mConsecutiveStaleManifestCount = consecutiveStaleManifestCount;
        // Checked last, after the superclass call; a null status throws NullPointerException.
        mLiveManifestStatus = Preconditions.checkNotNull(liveManifestStatus, "liveManifestStatus");
    }

    public long getElapsedTimeInNanos() {
        return mTimeElapsedSinceLastKnownGoodManifestNanos;
    }

    public int getConsecutiveStaleManifestCount() {
        return mConsecutiveStaleManifestCount;
    }

    @Override
    public @Nonnull LiveManifestStatus getLiveManifestStatus() {
        return mLiveManifestStatus;
    }

    @Override
    public boolean isRetriable() {
        return true;
    }
}
