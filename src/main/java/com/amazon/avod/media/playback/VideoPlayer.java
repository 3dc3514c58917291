package com.amazon.avod.media.playback;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.support.PlayerStatistics;
import com.amazon.avod.media.playback.support.RendererCapabilities;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.LiveAdEventListener;
import com.amazon.avod.playback.LiveAdMetadataListener;
import com.amazon.avod.playback.LiveEventStateListener;
import com.amazon.avod.playback.LiveTimeWindowEventListener;
import com.amazon.avod.playback.PlaybackAdStateChangeListener;
import com.amazon.avod.playback.PlaybackContentEventListener;
import com.amazon.avod.playback.PlaybackEventListener;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.PlaybackPerformanceEventListener;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;
import com.amazon.avod.playback.PlaybackRightsValidatedListener;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playback.PlaybackTimeDataEventListener;
import com.amazon.avod.playback.player.actions.SeekAction;
import com.amazon.avod.playback.player.actions.TimeCodePositionType;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidCreativeJSHandler;
import com.amazon.avod.playback.sye.trickplay.NoOpTrickplayManager;
import com.amazon.avod.playback.sye.trickplay.TrickplayManager;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface to call arbitrary media playback implementations. Provides an umbrella for activities beyond
 * video playback, such as content fetching and advertising.
 */
public interface VideoPlayer {
    /**
     * Enqueues a request to begin preparations such as downloading, caching and de-DRM. Once prepared,
     * follow-on seeks or {@link #start()} should work very quickly.
     *
     * @param videoSpecification specifies what content will be played. The {@code VideoSpecification#getMimeType()}
     * determines the particular implementation which will be used to retrieve or play the content specified. May not be {@code null}.
     * @param storagePath The location where downloaded files will be stored, may be {@code null} if the source
     * doesn't support downloading.
     */
    void prepareAsync(VideoSpecification videoSpecification, File storagePath) throws MediaException;

    /**
     * Begins playback of previously prepared content.
     */
    void start();

    /**
     * Pauses playback of content.
     */
    void pause();

    /**
     * Seeks to the specified position in the content's timeline. This will be the position that the
     * content would begin playing from.
     *
     * @param positionInMillis Indicates where in the content's timeline to seek. Starting value
     * should always be {@code 0}. In the case of prerecorded content, {@code positionInMillis} should
     * not be larger than {@link VideoPlayer#getDuration()}.
     */
    void seekTo(long positionInMillis);

    /**
     * Seek to the specified position. By default the {@code positionType} is ignored and
     * {@link #seekTo(long)} is called.
     *
     * @param positionInMillis Indicates where in the content's timeline to seek. Starting value
     * should always be {@code 0}. In the case of prerecorded content, {@code positionInMillis} should
     * not be larger than {@link VideoPlayer#getDuration()}.
     */
    default void seekTo(final long positionInMillis, @Nonnull final TimeCodePositionType positionType) {
        // The default drops positionType, so a player that does not override this treats every
        // position type as a plain timeline position.
        seekTo(positionInMillis);
    }

    /**
     * Seeks the player to the requested position in the manifest. Does nothing by default.
     *
     * @param seekTimeMillis
     *            Time (in milliseconds) to seek to (0 is start of the content's timeline).
     * @param seekCause
     *            Cause of seek
     */
    default void seekToManifestPosition(final long seekTimeMillis, final SeekAction.SeekCause seekCause) {

    };

    /**
     * Seeks to the specified absolute UTC position in the content's timeline.
     *
     * @param timestampUtcMs indicates the absolute UTC timestamp in milliseconds to seek to.
     * This value must be non-negative.
     */
    void seekToUTC(final long timestampUtcMs);

    /**
     * Seeks to the specified absolute UTC Encode time position in the content's timeline.
     * 
     * <p>Encode UTC timestamps are linked with the original utc timestamps of when the content was
     * encoded. <p> 
     * 
     * @param utcEncodeTimeMs indicates the absolute UTC timestamp in milliseconds to seek to.
     * This value must be non-negative.
     */
    void seekToUTCEncodeTime(long utcEncodeTimeMs);

    /**
     * Permanently terminates this media player, releasing any system resources.
     *
     * @param immediate Whether resources should be torn down as quickly as possible or any established connections
     * should be allowed to attempt cleanly disconnecting first.
     * @param errorReport Information about the error that occurred that caused playback to be torn down.
     */
    void terminate(boolean immediate, @Nullable MediaException errorReport);

    /**
     * Notifies a player to update its rendering according to the supplied {@code VideoRenderingSettings}.
     *
     * @param renderingSettings Defines how future renderings will be performed; may not be {@code null}.
     */
    void setRenderingSettings(@Nonnull VideoRenderingSettings renderingSettings);

    /**
     * Returns the type of content at the given timecode; the main content by default.
     *
     * @return The type of content that is being played back.
     */
    default com.amazon.avod.content.smoothstream.manifest.ContentType getContentType(long timeCodeMs) {
        // The default ignores timeCodeMs and reports every position as main content.
        return com.amazon.avod.content.smoothstream.manifest.ContentType.MAIN;
    }

    /**
     * Get the current position of the media.
     * Note that all positions are in milliseconds.
     *
     * @return The current position in milliseconds
     */
    long getCurrentPosition();

    /**
     * Retrieves from the playback engine the instantaneous absolute timestamp represented by the current playback position.
     *
     * @return instantaneous computed absolute timestamp.
     *
     * @see #getProjectedCurrentAbsolutePositionMillis(long)
     * @see #getCurrentEncodeTimeUTCMillis()
     * @see #getCurrentPosition()
     */
    long getCurrentAbsolutePosition();

    /**
     * Null by default, so callers must handle players that have no instance id.
     */
    @Nullable
    default String getPlayerInstanceId() { return null; }

    /**
     * Retrieves from the playback engine the current encode time, expressed in milliseconds since the Unix epoch.
     */
    long getCurrentEncodeTimeUTCMillis();

    /**
     * Retrieves from the playback engine the current playback position in absolute time
     * (expressed in milliseconds since the Unix epoch).
     */
    long getCurrentPositionUTC();

    /**
     * Retrieves from the playback engine the instantaneous absolute position relative to the specified seek offset.
     *
     * @param seekOffsetMillis offset of the current playback position that was originated by a seek request.
     * @return instantaneous computed absolute timestamp relative to the specified seek offset.
     *
     * @see #getCurrentAbsolutePosition()
     * @see #getCurrentEncodeTimeUTCMillis()
     * @see #getCurrentPositionUTC()
     */
    long getProjectedCurrentAbsolutePositionMillis(final long seekOffsetMillis);

    /**
     * Get the duration of the media.
     *
     * @return The duration in milliseconds.
     */
    long getDuration();

    /**
     * Get the current buffer percentage of the content being played.
     *
     * @return The buffering percentage of the media.
     * @deprecated Buffer percentage is being removed.
     */
    @Deprecated
    int getBufferPercentage();

    /**
     * Returns the current buffer position in millis, assuming that the position starts from 0, like
     * the getCurrentPosition()
     *
     * @return current buffer position in millis
     */
    long getBufferPosition();

    /**
     * @return the playerStatistics instance for the current player.
     */
    @Nonnull
    PlayerStatistics getPlayerStatistics();

    /**
     * Notifies the player that the user launched playback.
     */
    void notifyUserLaunchedPlayback();

    /**
     * @return a player will return a {@code ContentSession} object where this object
     * expose session meta data of video play back.
     */
    ContentSession getContentSession();

    /**
     * Adds a listener to the player.
     *
     * @param listener The listener to be added.
     */
    void addListener(PlaybackPerformanceEventListener listener);

    /**
     * Removes a listener from the player.
     *
     * @param listener The listener to be removed.
     */
    void removeListener(PlaybackPerformanceEventListener listener);

    /**
     * Adds a listener to the player.
     *
     * @param listener listener to be added
     */
    void addListener(PlaybackQualityChangedEventListener listener);

    /**
     * Removes a listener from the player.
     *
     * @param listener listener to be removed
     */
    void removeListener(PlaybackQualityChangedEventListener listener);

    /**
     * Adds a listener to the player.
     *
     * @param listener listener to be added
     */
    void addListener(@Nonnull PlaybackRightsValidatedListener listener);

    /**
     * Removes a listener from the player.
     *
     * @param listener listener to be removed
     */
    void removeListener(@Nonnull PlaybackRightsValidatedListener listener);

    /**
     * Adds a listener to the player.
     *
     * @param listener listener to be added
     */
    void addListener(@Nonnull PlaybackAdStateChangeListener listener);

    /**
     * Removes a listener from the player.
     *
     * @param listener listener to be removed
     */
    void removeListener(@Nonnull PlaybackAdStateChangeListener listener);

    /**
     * Adds a listener to the player.
     *
     * @param listener listener to be added
     */
    void addListener(@Nonnull LiveAdMetadataListener listener);

    /**
     * Removes a listener from the player.
     *
     * @param listener listener to be removed
     */
    void removeListener(@Nonnull LiveAdMetadataListener listener);

    /**
     * Adds a listener to the player.
     *
     * @param listener listener to be added
     */
    void addListener(@Nonnull LiveAdEventListener listener);

    /**
     * Removes a listener from the player.
     *
     * @param listener listener to be removed
     */
    void removeListener(@Nonnull LiveAdEventListener listener);

    /**
     * Adds a listener to the player.
     *
     * @param listener listener to be added
     */
    void addListener(@Nonnull LiveEventStateListener listener);

    /**
     * Removes a listener from the player.
     *
     * @param listener listener to be removed
     */
    void removeListener(@Nonnull LiveEventStateListener listener);

    /**
     * Adds a listener to the player.
     *
     * @param listener listener to be added
     */
    void addListener(PlaybackContentEventListener listener);

    /**
     * Removes a listener from the player.
     *
     * @param listener listener to be removed
     */
    void removeListener(PlaybackContentEventListener listener);

    /**
     * Adds a listener to the player.
     *
     * @param listener listener to be added
     */
    void addListener(PlaybackEventListener listener);

    /**
     * Removes a listener from the player.
     *
     * @param listener listener to be removed
     */
    void removeListener(PlaybackEventListener listener);

    /**
     * Adds a listener to the player.
     *
     * @param listener listener to be added
     */
    void addListener(PlaybackSessionBufferEventListener listener);

    /**
     * Removes a listener from the player.
     *
     * @param listener listener to be removed
     */
    void removeListener(PlaybackSessionBufferEventListener listener);

    /**
     * Adds a listener to the player.
     *
     * @param listener listener to be added
     */
    void addListener(PlaybackStateEventListener listener);

    /**
     * Adds a listener to the player.
     *
     * @param listener listener to be added
     */
    void addListener(PlaybackTimeDataEventListener listener);

    /**
     * Removes a listener from the player.
     *
     * @param listener listener to be removed
     */
    void removeListener(PlaybackStateEventListener listener);

    /**
     * Removes a listener from the player.
     *
     * @param listener listener to be removed
     */
    void removeListener(PlaybackTimeDataEventListener listener);

    /**
     * Adds a listener to the player.
     *
     * @param listener listener to be added
     */
    void addListener(LiveTimeWindowEventListener listener);

    /**
     * Removes a listener from the player.
     *
     * @param listener listener to be removed
     */
    void removeListener(LiveTimeWindowEventListener listener);

    /**
     * Adds a listener to the player.
     *
     * @param listener listener to be added
     */
    void addListener(AudioTrackChangeListener listener);

    /**
     * Removes a listener from the player.
     *
     * @param listener listener to be removed
     */
    void removeListener(AudioTrackChangeListener listener);

    /**
     * Remove all listeners associated with the VideoPlayer.
     */
    void clearAllListeners();

    /**
     * @return The playback experience controller for this player.
     */
    @Nonnull
    PlaybackExperienceController getPlaybackExperienceController();

    /**
     * Gets the total number of millis the auxiliary content has been played so far.
     *
     * @return the duration of the elapsed positions included in auxiliary stretches.
     */
    long getElapsedAuxDuration();

    /**
     * Returns the elapsed aux duration for an arbitrary position type; {@code 0} by default.
     *
     * @param timeCodeMillis The timecode for which to compute the elapsed aux duration.
     * @param positionType   The position type to interpret the timecode with.
     * @return the duration of the elapsed positions included in auxiliary stretches based on the current position reported for the
     *         positionType specified.
     */
    default long getElapsedAuxDuration(final long timeCodeMillis, @Nonnull final TimeCodePositionType positionType) {
        // The default ignores both arguments and reports no elapsed auxiliary time, in line with
        // the default getContentType reporting all positions as main content.
        return 0L;
    }

    /**
     * Gets the total content duration minus time spent on auxiliary content.
     *
     * @return the duration of the content excluding gaps / auxiliary content if they're present.
     */
    long getAuxContentDuration();

    /**
     * @return The Trickplay Manager for this player.
     */
    @Nonnull
    default TrickplayManager getTrickplayManager() {
        // Returns a new no-op manager on every call, so repeated calls on a player that keeps this
        // default give distinct objects.
        return new NoOpTrickplayManager();
    }

    /**
     * @return Returns {@link AdClipSimidCreativeJSHandler} if this is Adclip implementation, else returns {@code null}.
     */
    @Nullable
    default AdClipSimidCreativeJSHandler getAdClipSimidCreativeJSHandler() {
        // Null for every player that does not override this, so callers must check before use.
        return null;
    }

    /**
     * Cancel the surface creation for this player
     */
    void cancelSurfaceCreation();

    /**
     * @return Returns the renderer capabilities for the {@link VideoPlayer}
     */
    @Nonnull
    default RendererCapabilities getRendererCapabilities() {
        // The default reports no renderer capabilities.
        return RendererCapabilities.NONE;
    }
}
