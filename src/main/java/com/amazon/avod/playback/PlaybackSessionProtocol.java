package com.amazon.avod.playback;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.readytowatch.ReadyToWatch;
import com.amazon.avod.content.smoothstream.ImageDownloader;
import com.amazon.avod.content.smoothstream.SampleStreamState;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.util.AudioConfig;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.playback.sampling.SampleHolder;
import com.amazon.avod.playback.sampling.SampleReadResult;
import com.amazon.avod.playback.sampling.SampleType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The protocol that should be implemented by classes which wish to wrap a
 * content session.
 */
public interface PlaybackSessionProtocol {

    /**
     * Takes the session context, the content accessor and the ready-to-watch state that the
     * session works against.
     */
    void initialize(
            final ContentSessionContext contentSessionContext,
            final ContentAccessor mContentAccessor,
            final ReadyToWatch readyToWatch
    );

    /**
     * Starts playback at the provided start time. This is the first method called for a content session which includes the point to start playback.
     *
     * @param timeSpan The playback start time.
     * @return The start time of the first available media (because the requested position may not be available).
     * @throws ContentException Throws if unable to find a valid position to start playback at.
     */
    TimeSpan start(TimeSpan timeSpan) throws ContentException;

    /**
     * Declared non-null, so callers need no null check.
     */
    @Nonnull
    VideoConfig getVideoConfig();

    /**
     * May fail with MediaException, so callers must handle that case, unlike with getVideoConfig.
     */
    AudioConfig getAudioConfig() throws MediaException;
    
    /**
     * Gets the content length.
     *
     * @return The content duration.
     */
    TimeSpan getContentLength();

    /**
     * Gets the image downloader for trickplay.
     *
     * @return The image downloader for trickplay.
     */
    @Nullable
    ImageDownloader getImageDownloader();

    boolean isLiveStreaming();

    boolean isEncryptedContent();
    
    /**
     * Buffer limits are in milliseconds, while positions elsewhere in this interface are in
     * nanoseconds or TimeSpan. Convert before comparing, for example 2000 ms against 2,000,000,000
     * ns.
     */
    long getMaxBackBufferSizeInMillis();
    
    /**
     * Same units as the back buffer limit: milliseconds, not nanoseconds.
     */
    long getMaxFrontBufferSizeInMillis();
    
    void onBufferingStart();
    
    void onBufferingStop();

    /**
     * Stops the streams started by {@link #start(TimeSpan)}.
     */
    void stop();

    /**
     * Disposes session.
     */
    void dispose();

    /**
     * The SampleType selects which stream is read into the caller-supplied holder. This may throw
     * MediaException.
     */
    SampleReadResult getNextSample(final SampleType sampleType, final SampleHolder sampleHolder) throws MediaException;

    /**
     * Takes the same SampleType and SampleHolder types as getNextSample, keyed by the stream type.
     */
    void releaseFragment(final SampleType sampleType, final SampleHolder fragment);

    /**
     * Set's the player's current position.
     *
     * @param positionInNanos The playback position in nanoseconds.
     */
    void setPlayPositionInNanos(final long positionInNanos);

    /**
     * Seek to a position. Returns the actual position seeked to.
     *
     * @param seekTimeSpan The requested seek position.
     * @param allowAdditionalDataLoad {@code true} if this method is allowed to load more data for this seek. {@code false} otherwise.
     * @return The position actually seeked to
     * @throws ContentException Throws if unable to seek to the position.
     */
    TimeSpan seekTo(TimeSpan seekTimeSpan, boolean allowAdditionalDataLoad) throws ContentException;

    /**
     * Start a stream.
     *
     * @param streamType  The stream type.
     * @param positionInNanos The start position for the stream.
     * @param contentUrlSetId The requested url set id, or {@code null} if we should use current.
     * @param audioLanguage The audio language, if different from the current adaptation set, or {@code null} if we don't want to change the current language selection.
     */
    void startStream(@Nonnull StreamType streamType, long positionInNanos, @Nullable String contentUrlSetId, @Nullable String audioLanguage);

    /**
     * Stop a stream
     *
     * @param streamType The stream type.
     */
    void stopStream(@Nonnull StreamType streamType);

    /**
     * Method returning the {@link SampleStreamState} managed internally by the
     * {@code PlaybackSession}.
     *
     * @return a {@link SampleStreamState} instance
     */
    SampleStreamState getSampleStreamState();

    /**
     * Specifies whether or not the playback can be resumed from a given position.
     *
     * @param timeInNanos The time to check.
     * @return {@code true} if the provided position can be resumed, {@code false} otherwise.
     */
    boolean canResumeFromTimeInNanos(long timeInNanos);

    /**
     * Given a time, this check is done by indirection to the SampleStreamState to
     * effectively check:
     *
     * <ul>
     * <li>The status of the streams (if they are opened for decoding or not)
     * <li>It is downloading
     * <li>If there's enough data locally so we can start playback (given configuration on
     * higher level PlaybackWorkflow)
     * </ul>
     *
     * @param timeInNanos Position for which to check data availability
     * @return true when stream enabled and valid time span. false otherwise
     */
    boolean canStartWatchingFromTimeInNanos(long timeInNanos);

    /**
     * Returns the last available position for the given playback session.
     *
     * @param streamType Stream for which to return the position or {@code null} implying the overall stream.
     * @return last available position in nanoseconds.
     */
    long getLastAvailablePositionInNanos(@Nullable final StreamType streamType);

    /**
     * Returns the first available position for the given playback session.
     *
     * @param streamType Stream for which to return the position or {@code null} implying the overall stream.
     * @return first available position in nanoseconds.
     */
    long getFirstAvailablePositionInNanos(@Nullable final StreamType streamType);

    /**
     * @return whether the underlying source of data is a download
     */
    boolean isDownload();
    
    /**
     * @return the hex string usable as initialization parameter for the DRM decoder, for Widevine DRM.
     */
    String getEncodedEncryptionHeader() throws MediaException;

    /**
     * @return a {@code byte[]} to use to initialize the DRM decoder, for PlayReady DRM.
     */
    byte[] getEncryptionInitializationData() throws MediaException;

    /**
     * @return whether the available stream supports streaming subtitles.
     */
    boolean isStreamingSubtitlesSupported();

    /**
     * @return Content session description.
     */
    @Nonnull
    String getContentDebugInfo();
 
    /**
     * @return Session has updated data to be communicated to the {@code PlaybackSessionContentView}
     */
    boolean hasUpdatesForContentView();

    /**
     * @return Session has download errors for offline playback
     */
    boolean hasDownloadErrors();
}
