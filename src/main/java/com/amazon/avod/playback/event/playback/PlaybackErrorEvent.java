package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for all playback error events.
 */
public abstract class PlaybackErrorEvent extends PlaybackEvent {
    private final MediaException mPlaybackException;
    /**
     * Package-private rather than private, so classes in this package can read it directly.
     */
    final String mNote;
    private final int mHttpErrorCode;

    /**
     * Base class for all playback error events.
     *
     * @param creationTime      The time when the event was created.
     * @param playbackException The exception indicating what went wrong.
     * @param note              Note that's passed with the playback exception (can be NULL).
     * @param httpErrorCode     HTTP error that caused this event.
     */
    PlaybackErrorEvent(
            @Nonnull final TimeSpan creationTime,
            @Nonnull final MediaException playbackException,
            @Nullable final String note,
            final int httpErrorCode) {
        // Delegates with a null consumption ID, which equals() treats as matching only another
        // null ID.
        this(creationTime, playbackException, note, httpErrorCode, null);
    }

    /**
     * Base class for all playback error events.
     *
     * @param creationTime      The time when the event was created.
     * @param playbackException The exception indicating what went wrong.
     * @param note              Note that's passed with the playback exception (can be NULL).
     * @param httpErrorCode     HTTP error that caused this event.
     * @param consumptionId     The consumption ID for which this event refers.
     */
    PlaybackErrorEvent(
            @Nonnull final TimeSpan creationTime,
            @Nonnull final MediaException playbackException,
            @Nullable final String note,
            final int httpErrorCode,
            @Nullable final String consumptionId) {
        super(creationTime, consumptionId);
        mPlaybackException = playbackException;
        mNote = note;
        mHttpErrorCode = httpErrorCode;
    }

    /**
     * The represented exception.
     */
    public MediaException getPlaybackException() {
        return mPlaybackException;
    }

    /**
     * The note that's passed along with the exception.
     */
    public @Nullable String getNote() {
        return mNote;
    }

    /**
     * @return Http error code that caused this event.
     */
    public int getHttpErrorCode() {
        return mHttpErrorCode;
    }

    /**
     * This events describes a retriable failure.
     */
    public abstract boolean isRetriable();

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) {
            return true;
        }

        // instanceof also rejects null, so equals(null) returns false.
        if (!(obj instanceof PlaybackErrorEvent)) {
            return false;
        }

        final PlaybackErrorEvent that = (PlaybackErrorEvent) obj;

        // Equality ignores creation time and concrete subclass: error events of different
        // subclasses with the same code, exception, note and consumption ID compare equal.
        return mHttpErrorCode == that.mHttpErrorCode
                && mPlaybackException.equals(that.mPlaybackException)
                && (mNote != null ? mNote.equals(that.mNote) : that.mNote == null)
                && (getConsumptionId() != null ? getConsumptionId().equals(that.getConsumptionId()) : that.getConsumptionId() == null);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields compared in equals(), keeping the hashCode contract; add a
        // field to both or to neither.
        return Objects.hashCode(mPlaybackException, mNote, mHttpErrorCode, getConsumptionId());
    }
}
