/*
 * Playback event recording a switch of audio track, holding the new track's ID, language code,
 * format and codec along with the consumption ID and the content type used for reporting; the
 * timestamp goes to the PlaybackEvent superclass.
 */
package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.amazon.avod.qos.reporter.ContentTypeForReporting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Event signaling that the audio track has been changed.
 */
public class AudioTrackChangeEvent extends PlaybackEvent  {
    @Nullable private final String mLanguageCode;
    @Nullable private final String mAudioTrackId;
    @Nullable private final String mConsumptionId;
    private final ContentTypeForReporting mContentType;
    private final AudioFormat mAudioFormat;
    private final String mAudioCodec;

    /**
     * The consumption ID comes before the audio track ID, unlike the field order, so these two
     * adjacent nullable strings are easy to swap at a call site.
     */
    public AudioTrackChangeEvent(@Nonnull final TimeSpan eventTimeStamp, @Nullable final String languageCode,
                                    @Nullable final String consumptionId, @Nullable final String audioTrackId,
                                    @Nonnull final ContentTypeForReporting contentType,
                                    @Nullable final AudioFormat audioFormat,
                                    @Nullable final String audioCodec) {
        super(eventTimeStamp);
        this.mLanguageCode = languageCode;
        this.mAudioTrackId = audioTrackId;
        this.mConsumptionId = consumptionId;
        // Content type is the only argument checked here, and a null one throws
        // NullPointerException; each of the other values after the timestamp is stored as given,
        // null included.
        this.mContentType = Preconditions.checkNotNull(contentType, "contentType");
        this.mAudioFormat = audioFormat;
        mAudioCodec = audioCodec;
    }

    @Nullable
    public String getAudioTrackId() {
        return mAudioTrackId;
    }

    @Nullable
    public String getLanguageCode() { return mLanguageCode; }

    /**
     * Overrides the superclass accessor and returns null when no consumption ID was supplied.
     */
    @Override
    @Nullable
    public String getConsumptionId() { return mConsumptionId; }

    @Nonnull
    public ContentTypeForReporting getContentType() {
        return mContentType;
    }

    @Nonnull
    public AudioFormat getAudioFormat() { return mAudioFormat; }
    @Nonnull
    public String getAudioCodec() { return mAudioCodec; }
}
